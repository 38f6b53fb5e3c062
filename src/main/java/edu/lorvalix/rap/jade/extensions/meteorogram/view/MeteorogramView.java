package edu.lorvalix.rap.jade.extensions.meteorogram.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.xml.InvalidXMLException;

import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Defines the interface that all Meteorogram views must implement.  All of the
 * eventing logic surrounding obtaining data and the creating/removing of a
 * component in dataChanged() has already been taken care of.
 */
public abstract class MeteorogramView extends JadeXMLizableImpl implements
        DataLayerListener
{
    /**
     * <code>_log</code> is the static <code>Logger</code> of this class.
     */
    public static final Logger _log = Logger.getLogger( MeteorogramView.class
            .getName( ) );
    
    /**
     * <code>METEOROGRAM_VIEW_ELEM</code> is the string constant representing
     * the name of <code><![CDATA[<MeteorogramView>]]></code> elements in a
     * Jade DOM XML Interface document.
     */
    public static final String METEOROGRAM_VIEW_ELEM = "MeteorogramView";
    
    /**
     * <code>DISPLAY_NAME_ATTR</code> is the string constant representing the
     * name of the <code>displayName</code> attribute of a
     * <code><![CDATA[<MeteorogramView>]]></code> elements in a Jade DOM XML
     * Interface document.
     */
    public static final String DISPLAY_NAME_ATTR = "displayName";
    
    /**
     * <code>DATALAYER_ID_ATTR</code> is the string constant representing the
     * name of the <code>dataLayerId</code> attribute of a
     * <code><![CDATA[<MeteorogramView>]]></code> elements in a Jade DOM XML
     * Interface document.
     */
    public static final String DATALAYER_ID_ATTR = "dataLayerId";
    
    /**
     * Set from the displayName attribute or by setDisplayName; null until one of them runs.
     */
    private String _displayName;
    
    protected MeteorogramVO _meteorogramVO;
    protected TimeController _timeController;
    
    /**
     * Returns <code><![CDATA["MeteorogramView"]]></code>.
     * @return The string name of the elements that need to be contained within
     *         a <code><![CDATA[<ViewsConfiguration>]]></code> element.
     */
    public final String getXMLElementName()
    {
        // Final, so every subclass serializes under the same element name, <MeteorogramView>.
        return METEOROGRAM_VIEW_ELEM;
    }
    
    /**
     * Overridden because this class references other JadeXMLizable
     * objects and requires the <code>displayName</code> to be defined.
     * 
     * @param elem The <code><![CDATA[<MeteorogramView>]]></code> element that
     *        defines <code>this</code>.
     * 
     * @param refMap The <code>Map</code> that will contain this object and all
     *        other <code>JadeXMLizable</code> objects referenced in the Jade
     *        DOM XML Interface document referenced by <code>refMap</code>.
     */
    public void resolveXMLObjectRefs(final Element elem, final Map refMap)
            throws Exception
    {
        super.resolveXMLObjectRefs(elem, refMap);
        // Resolve the <code>dataLayerId</code> reference in the XML as long as
        // the object referenced by the reference exists. 
        final JadeXMLizable refObj = ReferencedObjectUtils.resolveReferencedObject(
                elem, DATALAYER_ID_ATTR, refMap);
        // Check to see that the referenced object is a valid <code>DataLayer
        // </code>
        if ( refObj != null && refObj instanceof DataLayer )
        {
            // Resolve the display name attribute for this object, or throw an
            // exception if the <code>displayName</code> is not defined in the XML.
            final DataLayer dl;
            // Reached only for a non-null DataLayer. instanceof is already false for null, so an
            // absent or unresolved dataLayerId falls to the else branch and throws.
            dl = ( DataLayer ) refObj;
            // Set the dataLayer from the refernecing DOM XML Interface document
            addDataLayer( dl );
            // Parse and resolve the display name of the reference
            final Attribute dispNameAttr = elem.getAttribute( DISPLAY_NAME_ATTR );
            // The view is already registered as a listener of dl at this point, so throwing here
            // leaves that registration in place.
            if ( dispNameAttr == null )
            {
                throw ( new InvalidXMLException( METEOROGRAM_VIEW_ELEM
                        + ", " + getId( ) + ", does not have a valid \""
                        + DISPLAY_NAME_ATTR + "\" attribute!" ) );
            }
            // An empty attribute value is accepted; only an absent attribute is rejected.
            _displayName = dispNameAttr.getValue( );
        }
        else
        {
            // If the <code>dataLayerId</code> attribute is not present or the
            // referenced object is not a valid <code>DataLayer</code> then
            // throw an <code>InvalidXMLException</code>.
            throw ( new InvalidXMLException( METEOROGRAM_VIEW_ELEM
                    + ", " + getId( ) + ", does not reference a "
                    + "valid  DataLayer in its \"" + DATALAYER_ID_ATTR
                    + "\" attribute!" ) );
        }
    }
    
    /**
     * Adds a {@code DataLayer} to this view by registering this view as a
     * listener of the layer.
     * <p>
     * 
     * @param dl a {@link edu.lorvalix.rap.jade.model.DataLayer DataLayer}
     */
    public void addDataLayer(final DataLayer dl)
    {
        // Nothing here checks for repeats; calling this twice for one layer passes this view to
        // addDataLayerListener twice.
        dl.addDataLayerListener(this);
    }
    
    /**
     * Gets the <code>JComponent</code> encapsulated by <code>this</code>.
     * @return The encapsulated component.
     */
    public abstract JComponent getComponent( );
    
    /**
     * <code>update</code> does the work of actually creating the components
     * and notifying listeners that the component has been updated.
     */
    abstract void update( );
    
    /**
     * Retrieves the name that will be used as an identifier in the GUI
     * representation of this view
     * 
     * @return The display name for this view
     */
    public String getDisplayName( )
    {
        // Null until resolveXMLObjectRefs succeeds or setDisplayName is called.
        return _displayName;
    }
    
    /**
     * Set the display name for this view as it appears in the GUI.
     * 
     * @param name The name to use for this view
     */
    public void setDisplayName( final String name )
    {
        // Replaces any name read from the displayName attribute; a null name is stored as given.
        _displayName = name;
    }
    
    /**
     * Reacts to a change in the data by updating this meteorogram view.
     * @param event The data layer event fired that warranted a call to
     *        <code>dataChanged</code>.
     */
    public void dataChanged(DataLayerEvent event)
    {
        final ValueObject vo;
        // The value object is read from the layer when the event arrives, not taken from the event
        // itself.
        vo = event.getDataLayer( ).getValueObject( );
        if ( vo instanceof MeteorogramVO )
        {
            // The cached value object changes only here and only to a MeteorogramVO. For any other
            // value the previous one is kept and update() is not called.
            _meteorogramVO = ( MeteorogramVO ) vo;
            // The field is set before update() runs, so subclasses can read _meteorogramVO from
            // within update().
            update( );
        }
        else
        {
            // A null value object also lands in this branch, because instanceof is false for null.
            if ( vo != null )
            {
                _log.warning( "MeteorogramView with id=" + getId( )
                        + " obtained a ValueObject from " + event.getDataLayer( )
                        + " which is not a MeteorogramVO, but a "
                        + vo.getClass( ) );
            }
            else
            {
                _log.warning( "MeteorogramView with id=" + getId( )
                        + " obtained a null ValueObject from "
                        + event.getDataLayer( ) + "." );
            }
        }
    }
    
    /**
     * Unused {@link edu.lorvalix.rap.jade.model.DataLayerListener} method.
     */
    public void statusChanged(DataLayerEvent event)
    {
    }
    
    /**
     * Unused {@link edu.lorvalix.rap.jade.model.DataLayerListener} method.
     */
    public void dataLayerVisibilityChanged(DataLayerEvent event)
    {
    }
    
    /**
     * Unused {@link edu.lorvalix.rap.jade.model.DataLayerListener} method.
     */
    public void availDataDescsChanged(DataLayerEvent event)
    {
    }
    
    /**
     * Unused {@link edu.lorvalix.rap.jade.model.DataLayerListener} method.
     */
    public void currentDataDescChanged(DataLayerEvent event)
    {
    }
    
    public void setTimeController(TimeController tc)
    {
    	// Stored without a null check; subclasses read it through the protected field.
    	_timeController = tc;
    }

}
