package edu.lorvalix.rap.jade.model.opengis.wms;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.WMSCapabilities;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.WMSLayerCapabilities;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.WMSLayerStyleCapability;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * URL data description for a WMS. It holds the server capabilities and the current request
 * settings.
 */
public class WMSDataDesc extends UrlDataDescImpl {

    /** logger */
    private static final Logger _log = Logger.getLogger(WMSDataDesc.class.getName());

    /** XML name for the service attributes */
    public static final String SERVICE_ATTRIBUTES_NAME = "serviceAttributes";

    public static final String MAP_ATTRIBUTES_NAME = "mapAttributes";

    /** holder variables for use with the XMLable */
    private String _serviceAttributes = null;

    private String _mapAttributes = null;

    /** field name attribute */
    private static final String FIELD_NAME_ATTRIBUTE = "fieldName";

    // long field name attribute
    private static final String LONG_FIELD_NAME_ATTRIBUTE = "longFieldName";

    /** default values for the title and short title attributes */
    private String _defaultFieldNameAttribute = "shortFieldName";

    private String _defaultLongFieldNameAttribute = "longFieldName";

    /** values for the title and short title attributes */
    private String _fieldNameAttribute = null;

    private String _longFieldNameAttribute = null;

    WMSCapabilities _capabilities = null;

    WMSSettings _curSettings = new WMSSettings();

    /**
     * Default constructor.
     */
    public WMSDataDesc() {
    }

    /**
     * Creates a new WMS data desc with the passed capabilities
     */
    public WMSDataDesc(String urlString, WMSCapabilities capabilities) {
        super(urlString, urlString);
        // This is assigned directly, not through setCapabilities, so the settings are not reset to
        // defaults here.
        _capabilities = capabilities;
    }

    /**
     * Copy .ctor.
     * 
     * @param other
     *            The other WMSDataDesc to copy.
     */
    private WMSDataDesc(WMSDataDesc other) {
        super(other);
        // The clone shares the same capabilities and WMSSettings objects with the original.
        // Changes made inside the settings show in both until setSettings replaces one.
        _capabilities = other.getCapabilities();
        _curSettings = other.getSettings();
        _serviceAttributes = other.getServiceAttributes();
        _mapAttributes = other.getMapAttributes();
        _fieldNameAttribute = other.getFieldNameAttribute();
        _longFieldNameAttribute = other.getLongFieldNameAttribute();
    }

    public Object clone() {
        return new WMSDataDesc(this);
    }

    /**
     * @return capabilities
     */
    public WMSCapabilities getCapabilities() {
        return _capabilities;
    }

    /**
     * @return serviceAttributes
     */
    public String getServiceAttributes() {
        return _serviceAttributes;
    }

    /**
     * @return the mapAttributes
     */
    public String getMapAttributes() {
        return _mapAttributes;
    }

    /**
     * Builds the default settings for this WMSDataDesc
     * 
     * @return the default settings
     */
    private WMSSettings getDefaultSettings(WMSCapabilities caps) {
        // Null capabilities give an empty WMSSettings with no layers.
        WMSSettings settings = new WMSSettings();
        if (caps == null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Could not get default settings in WMSDataDesc.getDefaultSettings() because the capabilities are null.");
            return settings;
        }

        // The format, height & width.
        String curImageFormat = getSettings().getImageFormat();
        // These values are read from the current settings before validateSettings replaces them,
        // so the image size always carries over.
        int curImageHeight = getSettings().getImageHeight();
        int curImageWidth = getSettings().getImageWidth();

        // Set the height & width.
        settings.setImageHeight(curImageHeight);
        settings.setImageWidth(curImageWidth);

        // Keep the current image format if the WMS offers it; otherwise use the first one offered.
        _log.log(RapLogLevel.METHOD_DETAIL, "getMapRequestType() = " + caps.getMapRequestType());
        _log.log(RapLogLevel.METHOD_DETAIL, "getMapRequestType().getFormats() = "
                + caps.getMapRequestType().getFormats());
        if (caps.getMapRequestType().getFormats().contains(curImageFormat)) {
            settings.setImageFormat(curImageFormat);
        } else {
            _log.log(RapLogLevel.METHOD_DETAIL, "Map request has " + caps.getMapRequestType().getFormats().size());
            // This assumes the server offers at least one format. An empty list throws
            // IndexOutOfBoundsException.
            String firstFormat = (String) caps.getMapRequestType().getFormats().get(0);
            settings.setImageFormat(firstFormat);
        }

        // Init the layers.
        List capabLayers = caps.getLayerCapabilities();
        for (Iterator capabIter = capabLayers.iterator(); capabIter.hasNext();) {
            // Get the current layer capability.
            WMSLayerCapabilities curLayerCapab = (WMSLayerCapabilities) capabIter.next();

            // Init and add the layer to the current settings. If there are multiple
            // styles it should just select the first.  
            WMSLayerSettings wmsLayer;
            // Every offered layer is added in capabilities order, with its first style, or "" when
            // it has none.
            if (!curLayerCapab.getStyles().isEmpty()) {
                // the layer has styles offered
                WMSLayerStyleCapability firstStyle = (WMSLayerStyleCapability) curLayerCapab.getStyles().get(0);
                wmsLayer = new WMSLayerSettings(curLayerCapab.getName(), firstStyle.getName());
            } else {
                // layer dosen't need a style
                wmsLayer = new WMSLayerSettings(curLayerCapab.getName(), "");
            }

            // Add the layer.
            settings.addWMSLayer(wmsLayer);
        }

        // Return them.
        return settings;
    }

    public String getFieldNameAttribute() {
        return _fieldNameAttribute;
    }

    public String getLongFieldNameAttribute() {
        return _longFieldNameAttribute;
    }

    /**
     * fill from jdom element
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        super.resolveXMLObjectRefs(element, bucket);

        // Resolve the referenced settings.
        WMSSettings settings = (WMSSettings) ReferencedObjectUtils.resolveReferencedObject(element, "WMSSettings",
                bucket);
        // A missing settings reference keeps the current settings, because setSettings rejects
        // null.
        if (null != settings)
            setSettings(settings);

        String field = element.getAttributeValue(FIELD_NAME_ATTRIBUTE);
        // A missing attribute falls back to "shortFieldName". The long name below falls back to
        // "longFieldName".
        if (field == null) {
            setFieldNameAttribute(_defaultFieldNameAttribute);
        } else {
            setFieldNameAttribute(field);
        }

        String longField = element.getAttributeValue(LONG_FIELD_NAME_ATTRIBUTE);
        if (longField == null) {
            setLongFieldNameAttribute(_defaultLongFieldNameAttribute);
        } else {
            setLongFieldNameAttribute(longField);
        }

        // Get the service attributes.
        setServiceAttributeName(element.getAttributeValue(SERVICE_ATTRIBUTES_NAME));
        // Absent attributes come back as null from JDOM and clear any earlier value.
        setMapAttributes(element.getAttributeValue(MAP_ATTRIBUTES_NAME));
    }

    /**
     * @param serviceAttributes
     */
    public void setServiceAttributeName(String serviceAttributes) {
        _serviceAttributes = serviceAttributes;
    }

    public void setMapAttributes(String mapAttributes) {
        _mapAttributes = mapAttributes;
    }

    /**
     * @param fieldName
     */
    public void setFieldNameAttribute(String fieldName) {
        _fieldNameAttribute = fieldName;
    }

    /**
     * @param longFieldName
     */
    public void setLongFieldNameAttribute(String longFieldName) {
        _longFieldNameAttribute = longFieldName;
    }

    /**
     * To Jdom Element.
     * 
     * @return the Element representing this Object.
     */
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        // If the superclass yields no element, nothing is added.
        if (null == element)
            return null;

        // Set the current settings.
        element = JadeXMLUtils.setAttributeOrContent(element, _curSettings, "WMSSettings", getJAMId());

        // Save the service attributes.
        String serviceAttributes = getServiceAttributes();
        // The service attributes are written only when they are set.
        if (serviceAttributes != null) {
            element.setAttribute(SERVICE_ATTRIBUTES_NAME, serviceAttributes);
        }

        // Save the map attributes.
        String mapAttributes = getMapAttributes();
        if (mapAttributes != null) {
            element.setAttribute(MAP_ATTRIBUTES_NAME, mapAttributes);
        }

        return element;
    }

    /**
     * Sets the capabilities of this WMSDataDesc.
     * 
     * @param caps
     */
    public void setCapabilities(WMSCapabilities caps) {
        // This replaces the current settings with defaults from caps. Layer and style choices are
        // rebuilt, while the image size and an offered format are kept.
        _capabilities = caps;
        validateSettings(_capabilities);
    }

    /**
     * @return WMSSettings of this WMSDataDesc.
     */
    public WMSSettings getSettings() {
        return _curSettings;
    }

    /**
     * Sets the WMSSettings.
     * 
     * @param settings
     * @throws NullPointerException
     *             if settings is null.
     */
    public void setSettings(WMSSettings settings) {
        // The settings must never be null, because getDefaultSettings and toXML read them without
        // a check.
        if (settings == null)
            throw new NullPointerException("Cannot set null WMSSettings on a WMSDataDesc");
        _curSettings = settings;
    }

    public String toString() {
        return getUrlString();
    }

    /**
     * Re-sets the current settings to the default values for the given
     * capabilities.
     * 
     * @return always false.
     */
    private boolean validateSettings(WMSCapabilities caps) {
        // getDefaultSettings reads the old settings, so it must run before they are replaced.
        setSettings(getDefaultSettings(caps));
        return false;
    }

    /**
     * @return true iff o instanceof WMSDataDesc and the super implementation
     *         considers o equal to this; false otherwise.
     */
    public boolean equals(Object o) {
        // This rejects other types before delegating, so the superclass comparison only ever sees
        // a WMSDataDesc.
        if (!(o instanceof WMSDataDesc))
            return false;
        return super.equals(o);
    }
}
