/*
 * Extends a time-height data layer so that it also records the ids of the fields for temperature,
 * dewpoint, wind direction, wind speed, geopotential height, vertical velocity and equivalent
 * potential temperature, and exposes them through the BufkitDataLayer getters. Only the copy
 * constructor and resolveXMLObjectRefs assign these ids; toXML writes them back under the same
 * attribute names. copy builds the duplicate through the copy constructor and may then register it
 * with JadeXMLUtils.initInBucket. The base class state is always handled first, so the ids are
 * layered on top of it.
 */
package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class BufkitTimeHeightDataLayer extends TimeHeightDataLayer 
        implements BufkitDataLayer {

    private final static Logger _log = Logger.getLogger(BufkitTimeHeightDataLayer.class
            .getName());

    /**
     * These attribute names are shared by resolveXMLObjectRefs and toXML. Renaming one would stop
     * saved elements from restoring that id.
     */
    private static final String TMPC_FIELD_ID_ATTRIB = "tempFieldId";
    private static final String DWPC_FIELD_ID_ATTRIB = "dewptFieldId";
    private static final String DRCT_FIELD_ID_ATTRIB = "windDirFieldId";
    private static final String SPED_FIELD_ID_ATTRIB = "windSpeedFieldId";
    private static final String HGHT_FIELD_ID_ATTRIB = "geoptHeightFieldId";
    private static final String VERT_VEL_FIELD_ID_ATTRIB = "vertVelFieldId";
    private static final String EQUIV_POT_TEMP_FIELD_ID_ATTRIB = "equivPotTempFieldId";
    
    /**
     * All seven ids stay null after the no-argument constructor until resolveXMLObjectRefs or the
     * copy constructor sets them. No setters are shown.
     */
    private String _tempFieldId;
    private String _dewptFieldId;
    private String _winddirFieldId;
    private String _windspeedFieldId;
    private String _geoptHeightFieldId;
    private String _vertvelFieldId;
    private String _equivPotTempFieldId;
    
    public BufkitTimeHeightDataLayer() {
        super();
    }

    /**
     * Creates a deep copy of the passed in Layer
     * 
     * @param layer
     * @param settings
     * @throws Exception
     */
    protected BufkitTimeHeightDataLayer(BufkitTimeHeightDataLayer layer, CopySettings settings) throws Exception {
        // The base copy runs first. The seven ids are then taken through the getters, so the copy
        // holds the same String values as the source.
        super(layer, settings);
        _tempFieldId = layer.getTempFieldId();
        _dewptFieldId = layer.getDewpointFieldId();
        _winddirFieldId = layer.getWindDirFieldId();
        _windspeedFieldId = layer.getWindSpeedFieldId();
        _geoptHeightFieldId = layer.getGeoptHeightFieldId();
        _vertvelFieldId = layer.getVertVelocityFieldId();
        _equivPotTempFieldId = layer.getEquivPotTempFieldId();
    }

    /**
     * @see edu.lorvalix.rap.jade.extensions.plot.model.BufkitDataLayer#getTempFieldId()
     */
    @Override
    public String getTempFieldId() {
        return _tempFieldId;
    }
    
    /**
     * @see edu.lorvalix.rap.jade.extensions.plot.model.BufkitDataLayer#getDewpointFieldId()
     */
    @Override
    public String getDewpointFieldId() {
        return _dewptFieldId;
    }
    
    /**
     * @see edu.lorvalix.rap.jade.extensions.plot.model.BufkitDataLayer#getWindDirFieldId()
     */
    @Override
    public String getWindDirFieldId() {
        return _winddirFieldId;
    }
    
    /**
     * @see edu.lorvalix.rap.jade.extensions.plot.model.BufkitDataLayer#getWindSpeedFieldId()
     */
    @Override
    public String getWindSpeedFieldId() {
        return _windspeedFieldId;
    }
    
    /**
     * @see edu.lorvalix.rap.jade.extensions.plot.model.BufkitDataLayer#getGeoptHeightFieldId()
     */
    @Override
    public String getGeoptHeightFieldId() {
        return _geoptHeightFieldId;
    }
    
    /**
     * @see edu.lorvalix.rap.jade.extensions.plot.model.BufkitDataLayer#getVertVelocityFieldId()
     */
    @Override
    public String getVertVelocityFieldId() {
        return _vertvelFieldId;
    }
    
    /**
     * @see edu.lorvalix.rap.jade.extensions.plot.model.BufkitDataLayer#getEquivPotTempFieldId()
     */
    @Override
    public String getEquivPotTempFieldId() {
        return _equivPotTempFieldId;
    }
    
    /**
     * @see edu.lorvalix.rap.jade.model.DataLayer#resolveXMLObjectRefs(Element, Map)
     */
    @Override
    public void resolveXMLObjectRefs (Element element, Map bucket) throws Exception {
        // Base layer state is restored before the ids are read, which keeps the same order toXML
        // uses when writing.
        super.resolveXMLObjectRefs(element, bucket);
        
        // Temperature, dewpoint, geopotential height and equivalent potential
        // temperature ids are required; the others are optional.
        _tempFieldId = JadeXMLUtils .getReqdAttribute(element, TMPC_FIELD_ID_ATTRIB).getValue();
        _dewptFieldId = JadeXMLUtils.getReqdAttribute(element, DWPC_FIELD_ID_ATTRIB).getValue();
        _geoptHeightFieldId = JadeXMLUtils.getReqdAttribute(element, HGHT_FIELD_ID_ATTRIB).getValue();
        _equivPotTempFieldId = JadeXMLUtils.getReqdAttribute(element, EQUIV_POT_TEMP_FIELD_ID_ATTRIB).getValue();
        
        // An optional attribute that is absent leaves its field unchanged rather than clearing it.
        // A layer that already holds a wind direction id keeps it when restored from an element
        // without one.
        Attribute windDirAttrib = element.getAttribute(DRCT_FIELD_ID_ATTRIB);
        if (windDirAttrib != null) {
            _winddirFieldId = windDirAttrib.getValue();            
        }
        Attribute windSpeedAttrib = element.getAttribute(SPED_FIELD_ID_ATTRIB);
        if (windSpeedAttrib != null) {
            _windspeedFieldId = windSpeedAttrib.getValue();            
        }
        Attribute vertVelAttrib = element.getAttribute(VERT_VEL_FIELD_ID_ATTRIB);
        if (vertVelAttrib != null) {
            _vertvelFieldId = vertVelAttrib.getValue();
        }
    }
    
    /**
     * @see edu.lorvalix.rap.jade.model.DataLayer#toXML(Map)
     */
    @Override
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if (null == element)
            return null;
        
        // The four required ids are written unconditionally, matching the four required reads in
        // resolveXMLObjectRefs. The optional three are written only when non-null. A layer without
        // wind or vertical velocity ids therefore round-trips without those attributes, and they
        // stay null after restore.
        element.setAttribute(TMPC_FIELD_ID_ATTRIB, _tempFieldId);
        element.setAttribute(DWPC_FIELD_ID_ATTRIB, _dewptFieldId);
        element.setAttribute(HGHT_FIELD_ID_ATTRIB, _geoptHeightFieldId);
        element.setAttribute(EQUIV_POT_TEMP_FIELD_ID_ATTRIB, _equivPotTempFieldId);
        if (_winddirFieldId != null) {
            element.setAttribute(DRCT_FIELD_ID_ATTRIB, _winddirFieldId);
        }
        if (_windspeedFieldId != null) {
            element.setAttribute(SPED_FIELD_ID_ATTRIB, _windspeedFieldId);
        }
        if (_vertvelFieldId != null) {
            element.setAttribute(VERT_VEL_FIELD_ID_ATTRIB, _vertvelFieldId);
        }
        
        return element;
    }
    
    /**
     * @see edu.lorvalix.rap.jade.model.DataLayer#copy(CopySettings)
     */
    @Override
    public Object copy(CopySettings settings) throws TransferException {
        BufkitTimeHeightDataLayer copy = null;
        try {
            copy = new BufkitTimeHeightDataLayer(this, settings);
            // Registration with the bucket happens only when settings is non-null and its
            // "key_GenerateJamId" value is true. In that case the copy is passed to initInBucket
            // together with this layer's getJAMId(). With null settings the copy is returned
            // without that step.
            if (null != settings && settings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }

            return copy;
        } catch (Exception e) {
            // Any exception from the copy constructor chain, including the base class copy, is
            // reported as a TransferException. Its message holds this layer's id and the
            // exception's text.
            throw new TransferException("BufkitTimeHeightDataLayer " + this.getId() +
                    " could not be copied: " + e);
        }
    }  
  
}
