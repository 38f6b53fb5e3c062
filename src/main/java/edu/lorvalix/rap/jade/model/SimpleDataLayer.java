package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A DataLayer that cannot be retrieved from anywhere, it just has the status
 * STATIC_DATA, for "static data".
 */
public class SimpleDataLayer extends DataLayer
{

    /**
     * Used for the developer warnings logged when a setter gets a non-null argument.
     */
    private static final Logger _log =
        Logger.getLogger( SimpleDataLayer.class.getName() );


    // -----------------------------------------------------------
    // constructors

    /**
     * Constructs an empty SimpleDataLayer.
     */
    public SimpleDataLayer()
    {
        // Sets no display name here; the name comes from XML or from a setter.
        super();
    }

    /**
     * Constructs a copy of a SimpleDataLayer
     */
    public SimpleDataLayer( SimpleDataLayer layer, CopySettings settings )
        throws Exception
    {
        // No fields of its own to copy; the superclass copies everything.
        super( layer, settings );
    }


    // -----------------------------------------------------------
    // public methods - overrides ModelElement

    /**
     * <b>Override:</b><br>
     * This method is overridden to construct a SimpleDataLayer with copy() and
     * return it.
     * <p>
     * @param settings The copying settings to be used during the copy process.
     * @return A SimpleDataLayer that is a copy of this DataLayer.
     * @exception TransferException This exception is thrown when a problem
     * occurs during the copying process.
     */
    public Object copy( CopySettings settings ) throws TransferException
    {
        // Declared outside the try block so the copy can be assigned and returned inside it.
        SimpleDataLayer copy = null;
        try
        {
            // JAMId handling depends on the "key_GenerateJamId" setting below.
            copy = new SimpleDataLayer( this, settings );
            // generate a new JAMId in the bucket only when the
            // settings tell us to do so; otherwise the copy keeps its JAMId
            if ( null != settings &&
                 settings.isValueTrue( "key_GenerateJamId" ) )
                JadeXMLUtils.initInBucket( copy, getJAMId() );
            // With null settings no new JAMId is generated.
            return copy;
        }
        catch ( Exception e )
        {
            // Any failure, including one from initInBucket, is wrapped so callers only deal with
            // TransferException.
            throw new
                TransferException( "SimpleDataLayer " + getId() + " could not be copied: " + e );
        }
    }

    // -----------------------------------------------------------
    // public methods

    /**
     * <b>Override:</b><br>
     * This overrides the superclass in order to always return a status with
     * the StatusCode OK and the description STATIC_DATA to distinguish
     * SimpleDataLayer from DataLayer, which can have the StatusCode OK in normal
     * cases.
     * <p>
     * @return The status.
     */
    public Status getStatus()
    {
        // clear the Status
        Status status = super.getStatus();
        // This clears the object returned by the superclass, so earlier messages on it are dropped
        // on every call.
        status.clear();

        // discard the current Status, and create a new Status
        // with the Status code and description that explicitly identifies
        // this layer as static in contrast to normal generic DataLayers, which
        // can be used for watching retrieval status, etc.
        status.addStatusMessage( new StatusMessage( ResourcePool.STATIC_DATA,
            "", "", StatusCode.OK ) );
        // Always holds exactly one STATIC_DATA message with StatusCode OK.
        return status;
    }

    /**
     * Returns the superclass's value object.
     *
     * @return The value object
     */
    public ValueObject getValueObject()
    {
        // Only the superclass value is returned; setValueObject below never passes a value on to
        // it.
        return super.getValueObject();
    }


    // -----------------------------------------------------------
    // JadeXMLizable methods

    /**
     * @inheritDoc
     */
    public void resolveXMLObjectRefs( Element element, Map bucket ) throws Exception
    {
        // Superclass references are resolved first, so the attributes read below take effect last.
        super.resolveXMLObjectRefs( element, bucket );

        Attribute displayNameAttr =
            element.getAttribute( "displayName" );
        // A missing attribute keeps the current display name.
        if ( displayNameAttr != null )
            setDisplayName( displayNameAttr.getValue() );

        Attribute selectAttr =
            element.getAttribute( "selectable" );
        // A missing attribute keeps the current flag. A value that JDOM cannot read as a boolean
        // throws, and resolution fails.
        if ( selectAttr != null )
            setSelectable( selectAttr.getBooleanValue() );
    }

    /**
     * Adds the display name and the selectable flag to the superclass's element.
     * @param bucket The <code>Map</code> of ids to <code>Filterable</code>
     * objects.  This <code>Map</code> is passed in from <code>TransferData</code>.
     * This is so the children can add themselves to the Map.
     */
    public Element toXML( Map bucket )
    {
        // Null from the superclass is passed on without adding attributes.
        Element element = super.toXML( bucket );
        if ( null == element )
            return null;
        // A null or blank name is left out of the XML, so resolving it back keeps the default
        // name.
        if ( null != getDisplayName() &&
             getDisplayName().trim().length() > 0 )
            element.setAttribute( "displayName",
                getDisplayName() );
        // Always written, so resolveXMLObjectRefs always restores the flag.
        element.setAttribute( "selectable", Boolean.toString( isSelectable() ) );
        return element;
    }


    // -----------------------------------------------------------
    // overridden protected methods

    /**
     * Overridden because SimpleDataLayer doesn't load using a Retriever.
     *
     * @param desc
     */
    protected void loadValueObject( DataDesc desc )
    {
        // nothing to load
    }

    /**
     * Warns the programmer if desc is not <code>null</code> in which case it
     * returns <code>false</code>, because SimpleDataLayer doesn't use DataDescs.
     *
     * @param desc
     * @return false if desc is not <code>null</code>, true otherwise
     */
    public boolean setCurrentDataDesc( DataDesc desc )
        throws RetrieverException, NullPointerException
    {
        // A null descriptor is accepted but never stored; the superclass is not called in either
        // case.
        if ( desc != null )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                "Since the layer " + getDisplayName() + " with id " +
                getId() + " is a SimpleDataLayer, it cannot have DataDescs, in SimpleDataLayer.setCurrentDataDesc(). " );
            // Rejects the descriptor; the current descriptor is unchanged.
            return false;
        }
        return true;
    }


    /**
     * Overrides the superclass in order to log a warning if
     * finder is not null, since a SimpleDataLayer will not have a finder.
     *
     * @param finder
     */
    public void setDataDescFinder( DataDescFinder finder )
    {
        // The superclass is never called, so a null finder is also just ignored.
        if ( finder != null )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                "Since the layer " + getDisplayName() + " with id " +
                getId() + " is a SimpleDataLayer, it cannot have a" +
                " DataDescFinder, in SimpleDataLayer.setDataDescFinder(). " );
            return;
        }
    }

    /**
     * Overrides the superclass in order to log a warning if
     * retriever is not null, since a SimpleDataLayer will not have a
     * Retriever.
     *
     * @param retriever
     */
    public void setRetriever( Retriever retriever )
    {
        // The superclass is never called, so the layer never gets a Retriever.
        if ( retriever != null )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                "Since the layer " + getDisplayName() + " with id " +
                getId() + " is a SimpleDataLayer, it cannot have a" +
                " Retriever, in SimpleDataLayer.setRetriever(). " );
            return;
        }
    }

    /**
     * Overridden in order to log a warning if o is not null, since
     * SimpleDataLayer doesn't load using a Retriever.
     *
     * @param o The value object
     */
    public void setValueObject( ValueObject o )
    {
        // The superclass is never called, so setting null does not clear the current value object
        // either.
        if ( o != null )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                "Since the layer " + getDisplayName() + " with id " +
                getId() + " is a SimpleDataLayer, it cannot have a" +
                " ValueObject, in SimpleDataLayer.setValueObject(). " );
            return;
        }
    }

    /**
     * Overrides superclass implementation because there is nothing to update;
     * only notifies the listeners.
     */
    protected void updateValueObject()
    {
        // No data is fetched, but listeners still get a data-changed event so views redraw.
        fireDataChangedEvent( new DataLayerEvent( this ) );
    }
}
