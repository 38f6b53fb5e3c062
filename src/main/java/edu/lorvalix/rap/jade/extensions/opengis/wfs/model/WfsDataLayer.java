package edu.lorvalix.rap.jade.extensions.opengis.wfs.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess.WfsDataDesc;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * A data layer that asks a WFS service for features inside the current view rectangle.
 */
public class WfsDataLayer extends DataLayer implements Copyable, ZoomWorldVisitable {
    public final static Logger _log = Logger.getLogger(WfsDataLayer.class.getName());

    /**
    * The view rectangle
    */
    private OrientedLonLatArea _viewRect;

    /** Empty constructor.
     */
    public WfsDataLayer() {

    }

    /** Copy Constructor.
     *  @see #copy
     */
    private WfsDataLayer(WfsDataLayer absWmsDL, CopySettings cpSet) throws Exception {
        super(absWmsDL, cpSet);
    }

    /**
     * {@inheritDoc}
     *
     * @see edu.lorvalix.rap.util.transfer.Copyable for more information.
     */
    public Object copy(CopySettings cpdSettings) throws TransferException {
        WfsDataLayer cpObj = null;
        try {
            cpObj = new WfsDataLayer(this, cpdSettings);
            if (null != cpdSettings &&
                    cpdSettings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(cpObj, this.getJAMId());
            }
        } catch (Exception ex) {
            throw new TransferException("WMSDataLayer " + getId() + " could not be copied: " + ex);
        }
        return cpObj;
    }    

    /**
     * @return the map of name/value pairs to be used in query string/map of the
     *         datadesc.
     */
    @SuppressWarnings("unchecked")
    protected Map getConstraints() {
        HashMap constraints = new HashMap();
        // Get current desc and see if it is a WFS desc
        DataDesc desc = getCurrentDataDesc();
        if (!(desc instanceof WfsDataDesc)) {
            _log.warning("Layer \"" + this.getDisplayName() + "\" attempting to set constraints from " +
                    desc.getClass() + " DataDesc! Expecting " + WfsDataDesc.class);
            return constraints;
        }
        // The area is keyed by the OrientedLonLatArea class name.
        constraints.put(OrientedLonLatArea.class.getName(), _viewRect.getBounded());

        return constraints;
    }

    /** 
     * Stores the given bounding box as the view rectangle and re-validates
     * the layer's data when it has changed.
     */
    public void setCurrentZoom(OrientedLonLatArea boundingBox) {
        // A null box is ignored, and the previous view rectangle stays in effect.
        if (boundingBox == null) {
            _log.warning("WMSDataLayer zoom set with an empty LatLonArea rectangle box!");
            return;
        }

        // If a new box has been set then re-validate data layer
        if (!boundingBox.equals(_viewRect)) {
            // Set the new view rect
            _viewRect = boundingBox;

            try {
                // Re-validate data layer
                revalidateValueObject();
            } catch (RetrieverException ex) {
                // The new rectangle is kept even when revalidation fails.
                LoggerUtils.logStackTrace(_log, ex);
            }
        }
    }

    /** 
     * {@inheritDoc}
     * @see edu.lorvalix.rap.util.transfer.RelationalXMLBuilder
     */
    public void resolveXMLObjectRefs(Element elem, Map bucket)
            throws Exception {
        super.resolveXMLObjectRefs(elem, bucket);
    }
    
    /** 
     * {@inheritDoc}
     * @see edu.lorvalix.rap.util.transfer.RelationalXMLBuilder
     */
    public Element toXML(Map bucket) {
        // The view rectangle is not written out, so it must be set again after restoring from XML.
        Element elem = super.toXML(bucket);

        return elem;
    }
}
