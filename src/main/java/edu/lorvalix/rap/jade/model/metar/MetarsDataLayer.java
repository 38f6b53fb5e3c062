/*
 * Holds the settings of a metar map layer and turns them into retrieval constraints and XML.
 * Station names set through setStationConstraints are copied and trigger a value-object
 * revalidation, and getConstraints adds them under MetarsRetriever.STATION_NAMES_CONSTRAINT_NAME
 * after the optional progressive disclosure manager has adjusted the map. A station spacing value
 * lives on the data filter, but only when that filter is a ProgDisclosureMetarsDensityFilter.
 * toXML writes the spacing, the station names and the manager, and resolveXMLObjectRefs reads the
 * same three back.
 */
package edu.lorvalix.rap.jade.model.metar;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.model.ProgressiveDisclosureMgr;
import edu.lorvalix.rap.jade.model.SpatioTemporalDataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.DataFilter;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A <I>MetarsDataLayer</I> represents an interface to a set of metar observations. 
 **/

public class MetarsDataLayer extends SpatioTemporalDataLayer implements Copyable, ZoomWorldVisitable {
    
    public static final String STATIONS_XML_ELEMENT = "Stations";           
    
    public static final String STATION_XML_ELEMENT = "Station";             
    
    public static final String STATION_NAME_XML_ATTR = "name";
    
    public static final String SPACING_FACTOR_ATTR = "spacingFactor";
    
    public static final String DEFAULT_DISPLAY_NAME= "Metars";              
    
    
    // Member data
    private ProgressiveDisclosureMgr _progressiveDisclosureMgr;
    
    /**
     * Value that setDataFilter writes onto the density filter; nothing in this class assigns it
     * after initialization, so that spacing is 0.0.
     */
    private float _spacingFactor = 0.0f;
    /**
     * Raw list of station-name Strings; toXML casts each element to String.
     */
    private List _stationNames = new ArrayList();
    
    private static final Logger _log = Logger.getLogger(MetarsDataLayer.class.getName());
    
    // Constructors
    
    public MetarsDataLayer() {
        setDisplayName(DEFAULT_DISPLAY_NAME);
    }
    
    protected MetarsDataLayer(MetarsDataLayer layer, CopySettings settings) throws Exception {
        super(layer, settings);
        setStationConstraints(layer.getStationConstraints());
        // The manager reference is shared with the source layer, not copied.
        _progressiveDisclosureMgr =  layer.getProgressiveDisclosureMgr();
        // setDataFilter also writes _spacingFactor onto the filter, so the spacing reported by the
        // source layer is applied after it rather than before.
        setDataFilter(layer.getDataFilter());
        setSpacingOnFilter(layer.getSpacingFromFilter());
    }
    
    
    // ========================
    
    public Object copy(CopySettings settings) throws TransferException {
        MetarsDataLayer copy = null;
        try {
            copy = new MetarsDataLayer(this, settings);
            // With key_GenerateJamId true, the copy is registered through
            // JadeXMLUtils.initInBucket under this layer's JAM id; null settings skip this step.
            if(null != settings && settings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
            return copy;
        } catch (Exception e) {
            throw new TransferException("MetarsDataLayer " + getId() + " could not be copied: " + e);
        }
    }
    
    protected Map getConstraints() {
        Map constraints = super.getConstraints();
        // The manager may return a different map, so its result replaces the local reference
        // before the station entry is added.
        if(null != _progressiveDisclosureMgr) {
            constraints = _progressiveDisclosureMgr.getConstraints(constraints);
        }
        // Put last, so the station list overrides any value the superclass or manager placed under
        // the same key; the list itself is stored, not a copy.
        constraints.put(MetarsRetriever.STATION_NAMES_CONSTRAINT_NAME, getStationConstraints());
        return constraints;
    }
    
    /**
     * Return the MetarsVO managed by the retriever
     * associated with the encapsulating layer.
     */
    public MetarsVO getMetarsVO() {
        return (MetarsVO) getValueObject();
    }
    
    /**
     * Returns the list of station names used as retrieval constraints.
     */
    public List getStationConstraints() {
        // Returns the internal list itself, so callers see the names that later constraints use
        // and can change them.
        return _stationNames;
    }
    
    // ============================================================
    // JADEXMLOBJECT INTERFACE METHODS
    
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        // The ignore-load flag stays raised while state is restored, including during the
        // revalidation that setStationConstraints triggers.
        setIgnoreLoad(true);
        super.resolveXMLObjectRefs(element, bucket);
        List stationNames =  new ArrayList();
        Element stationNamesElem = element.getChild(STATIONS_XML_ELEMENT);
        if(stationNamesElem != null) {
            List stationElems = stationNamesElem.getChildren(STATION_XML_ELEMENT);
            for(Object stationElem : stationElems) {
                Element curElem = (Element) stationElem;
                Attribute nameAttr = JadeXMLUtils.getReqdAttribute(curElem, STATION_NAME_XML_ATTR);
                stationNames.add(nameAttr.getValue());
            }
        }
        // Runs even when there is no Stations element, so a missing element clears any earlier
        // station list.
        setStationConstraints(stationNames);
        Attribute spacingAttr = element.getAttribute(SPACING_FACTOR_ATTR);
        // The spacing is applied only if a ProgDisclosureMetarsDensityFilter is already set; a
        // non-numeric value makes Float.parseFloat throw NumberFormatException.
        if ( spacingAttr != null) {
            String spacingStr =  spacingAttr.getValue();
            setSpacingOnFilter(Float.parseFloat(spacingStr));
        }
        // look for and load the progressive disclosure manager, if it exists
        ProgressiveDisclosureMgr progDiscMgr = 
            (ProgressiveDisclosureMgr) ReferencedObjectUtils.resolveReferencedObject(element, "progDiscMgr", bucket);
        if(null != progDiscMgr ) {
            setProgressiveDisclosureMgr(progDiscMgr );
        }
        setIgnoreLoad(false);
        
    }
    
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if(null == element) {
            return null;
        }
        // NaN means the filter is not a density filter, and the attribute is then left out; a
        // spacing of 0.5 is written as "0.5", which resolveXMLObjectRefs parses back.
        if (!Float.isNaN(getSpacingFromFilter())) {
            
            element.setAttribute(SPACING_FACTOR_ATTR, getSpacingFromFilter() + "");    
            
        }
        List stationNames = getStationConstraints();
        // No Stations element is written for an empty list, and resolveXMLObjectRefs reads that
        // absence back as an empty list.
        if(!stationNames.isEmpty()) {
            Element stations = new Element(STATIONS_XML_ELEMENT);
            for(Object stationName : stationNames) {
                Element thisStationElmt = new Element(STATION_XML_ELEMENT);
                thisStationElmt.setAttribute(STATION_NAME_XML_ATTR, (String)stationName);
                stations.addContent(thisStationElmt);
            }
            element.addContent(stations);
        }
        // Add the PDM
        ProgressiveDisclosureMgr progDiscMgr = getProgressiveDisclosureMgr();
        if(null != progDiscMgr ) {
            
            element.addContent(progDiscMgr.toXML(bucket));
        }
        
        return element;
    }
    
    // ============================================================
    // FILTERABLE INTERFACE METHODS (re-implemented from SpatioTemporalDL)
    
    // overridden so we can set the spacing, in case this filter wasn't
    // null.
    public void setDataFilter(DataFilter filter) {
        super.setDataFilter(filter);
        // Reapplies the spacing factor to the new filter; a filter of another type, or null, is
        // left untouched.
        setSpacingOnFilter(_spacingFactor);
    }
    
    // ============================================================
    // DISCLOSEABLE INTERFACE METHODS
    
    public void setProgressiveDisclosureMgr(ProgressiveDisclosureMgr manager) {
        _progressiveDisclosureMgr = manager;
    }
    public ProgressiveDisclosureMgr getProgressiveDisclosureMgr() {
        return _progressiveDisclosureMgr;
    }
    
    // ============================================================
    // ZOOMABLE INTERFACE METHOD
    
    public void setCurrentZoom(OrientedLonLatArea bounds) {
        // The manager receives the new bounds before the superclass handles the zoom.
        if (null != _progressiveDisclosureMgr) {
            _progressiveDisclosureMgr.updateCurrentLonLatArea(bounds);
        }
        super.setCurrentZoom(bounds);
    }
    
    // ============================================================
    // METHODS
    
    private void setSpacingOnFilter(float density) {
        // Other filter types have no degree spacing, so the value is dropped for them.
        if (getDataFilter() != null && getDataFilter() instanceof ProgDisclosureMetarsDensityFilter) {
            ((ProgDisclosureMetarsDensityFilter) getDataFilter()).setDegreeSpacing(density);
        }
    }
    
    private float getSpacingFromFilter() {
        if (getDataFilter() != null && getDataFilter() instanceof ProgDisclosureMetarsDensityFilter) {
            return (float) ((ProgDisclosureMetarsDensityFilter) getDataFilter()).getDegreeSpacing();
        }
        return Float.NaN;
    }
    
    // override to be public
    public void setDataDescFinder(DataDescFinder finder) throws InvalidFinderException {
        super.setDataDescFinder(finder);
    }
    
    
    public void revalidateValueObject() {
        try {
            // A RetrieverException from the superclass is logged with its stack trace and not
            // rethrown, so callers such as setStationConstraints never see it.
            super.revalidateValueObject();
        }
        catch(RetrieverException re) {
            LoggerUtils.logStackTrace(_log, re);
        }
    }
    
    
    /**
     * sets the station constraint and refreshes the VO.
     */
    public void setStationConstraints(List stationNames) throws RetrieverException {
        // Copies the names into a fresh list, so later changes to the caller's list have no
        // effect; a null argument throws NullPointerException from addAll.
        _stationNames = new ArrayList();
        _stationNames.addAll(stationNames);
        revalidateValueObject();
    }
    
    // ============================================================
    // PROTECTED METHODS
    
    protected boolean validateDataDesc(DataDesc desc) throws InvalidDataDescException, NullPointerException {
        super.validateDataDesc(desc); // call in case super adds other criteria
        // A null desc reaches desc.getClass() below and throws NullPointerException, unless the
        // superclass rejects it first.
        if(!(desc instanceof TemporalDataDesc)) {
            throw new InvalidDataDescException(TemporalDataDesc.class, desc.getClass());
        }
        return true;
    }
    
} // end class MetarsDataLayer
