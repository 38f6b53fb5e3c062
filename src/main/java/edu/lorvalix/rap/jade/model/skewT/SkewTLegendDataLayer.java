/*
 * Ties a legend layer to one DLContainer and turns relevant changes there into data-changed events
 * of its own. setDLContainer moves listener registrations from the old container and its layers to
 * the new ones. dataLayerAdded and dataLayerRemoved keep those registrations in step as layers
 * come and go. Data and visibility changes on any watched layer are re-fired from this layer, and
 * the container is saved in XML as a reference attribute that resolveXMLObjectRefs restores.
 */
package edu.lorvalix.rap.jade.model.skewT;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.model.DLContainerEvent;
import edu.lorvalix.rap.jade.model.DLContainerListener;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.SimpleDataLayer;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

public class SkewTLegendDataLayer
    extends SimpleDataLayer
    implements DLContainerListener, DataLayerListener, Copyable
{
    private static final Logger _log = Logger
        .getLogger(SkewTLegendDataLayer.class.getName());

    public static final String DEFAULT_DISPLAY_NAME = "SkewT Legend";

    /**
     * Attribute name that toXML writes the container reference under and resolveXMLObjectRefs
     * looks it up by.
     */
    public static final String DLCONTAINER_ID_ATTRIBUTE = "dlContainerId";

    /**
     * While non-null, this layer is registered as a listener on the container and on each of its
     * other layers.
     */
    private DLContainer _dlContainer = null;

    public SkewTLegendDataLayer() {
        setDisplayName(DEFAULT_DISPLAY_NAME);
    }

    protected SkewTLegendDataLayer(
            final SkewTLegendDataLayer layer,
            final CopySettings settings)
        throws Exception 
    {
        // The copy attaches to the same container, registering its own listeners, so both layers
        // receive that container's events.
        super(layer, settings);
        setDLContainer(layer.getDLContainer());
    }

    public Object copy(CopySettings settings)
        throws TransferException
    {
        SkewTLegendDataLayer copy = null;
        try {
            copy = new SkewTLegendDataLayer(this, settings);
            if (null != settings
                    && settings
                            .isValueTrue("key_GenerateJamId")) 
            {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
            return copy;
        }
        catch (Exception e) {
            throw new TransferException("SkewTLegendDataLayer "
                    + getId() + " could not be copied: " +e);
        }
    }

    public DLContainer getDLContainer() {
        return _dlContainer;
    }

    /**
     * The referenced container must already be in bucket. A missing reference raises
     * InvalidXMLException; a found one is attached through setDLContainer so the listeners get
     * registered.
     */
    public void resolveXMLObjectRefs(final Element element,
                final Map bucket) 
        throws Exception 
    {
        super.resolveXMLObjectRefs(element, bucket);
        DLContainer dlc = (DLContainer)
            ReferencedObjectUtils.resolveReferencedObject(element, 
                DLCONTAINER_ID_ATTRIBUTE, bucket);
        if (null == dlc) {
            throw new InvalidXMLException("No DLContainer available for "
                    + "SkewTLegendDataLayer " + getId());        
        }
        setDLContainer(dlc);
    }

    /**
     * Returns null when the superclass produces no element. A detached legend writes no container
     * reference, and reading such XML back through resolveXMLObjectRefs throws
     * InvalidXMLException.
     */
    public Element toXML(final Map bucket)
    {
        Element element = super.toXML(bucket);
        if (null == element) {
            return null;
        }

        if (null != getDLContainer()) {
            element = JadeXMLUtils.setAttributeOrContent(
                element, getDLContainer(),
                DLCONTAINER_ID_ATTRIBUTE, getJAMId());
        }
        return element;
    }

    public void setDLContainer( final DLContainer dlc )
    {
        // The old container and its other layers are unregistered before the field is replaced;
        // otherwise those layers would keep sending events here.
        if (_dlContainer != null) {
            _dlContainer.removeDLContainerListener(this);
            for (Iterator oldIter = _dlContainer.getDataLayers().iterator();
                    oldIter.hasNext();) 
            {
                DataLayer oldLayer = (DataLayer)oldIter.next();
                // This layer is skipped because dataChanged re-fires from itself, so listening to
                // its own events would loop back endlessly.
                if( oldLayer != this ) {
                    oldLayer.removeDataLayerListener( this );
                }
            }
        }
        _dlContainer = dlc;
        if (_dlContainer != null) {
            _dlContainer.addDLContainerListener(this);
            for (Iterator layerIter = _dlContainer.getDataLayers().iterator();
                    layerIter.hasNext();) 
            {
                DataLayer layer = (DataLayer)layerIter.next();
                if( layer != this ) {
                    layer.addDataLayerListener( this );      
                }
            }
        }

        // Fired on every call, even when the same container is set again, so listeners are
        // notified once per call.
        fireDataChangedEvent( new DataLayerEvent(this) );
    }

    /**
     * A newly added layer is watched unless it is this legend. The event fires either way, because
     * the set of listed layers changed.
     */
    public void dataLayerAdded(final DLContainerEvent e) {
        if( e.getDataLayer() != null && e.getDataLayer() != this) {
            e.getDataLayer().addDataLayerListener( this );
        }
        fireDataChangedEvent( new DataLayerEvent(this) );
    }

    /**
     * Mirrors dataLayerAdded: the removed layer stops being watched, and listeners still hear of
     * the change.
     */
    public void dataLayerRemoved(final DLContainerEvent e) {
        if( e.getDataLayer() != null && e.getDataLayer() != this) {
            e.getDataLayer().removeDataLayerListener( this );
        }
        fireDataChangedEvent( new DataLayerEvent(this) );
    }
    
    /**
     * Changes to available or current data descriptions and to status are ignored; only data and
     * visibility changes are passed on.
     */
    public void availDataDescsChanged(DataLayerEvent e) { }

    public void currentDataDescChanged(DataLayerEvent e) { }

    public void dataChanged(DataLayerEvent e) {
        fireDataChangedEvent( new DataLayerEvent(this) );
    }

    public void dataLayerVisibilityChanged(DataLayerEvent e) {
        fireDataChangedEvent( new DataLayerEvent(this) );
    }

    public void statusChanged(DataLayerEvent e) { }

}
