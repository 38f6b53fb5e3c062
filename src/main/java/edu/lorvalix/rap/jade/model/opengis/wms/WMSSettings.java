/*
 * Holds the image format, pixel width and height, and an ordered list of WMSLayerSettings for a
 * WMS request, and reads and writes them as a WMSSettings XML element. resolveXMLObjectRefs fills
 * the fields from optional attributes and appends one layer per WMSLayerSettings child. toXML
 * writes the same attributes and renames each layer element to WMSLayerSettings, so a written
 * element can be read back. The setters reject negative sizes and a null format, so every value
 * reaching the fields has passed those checks.
 */
package edu.lorvalix.rap.jade.model.opengis.wms;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class WMSSettings extends JadeXMLizableImpl implements Cloneable {
    public static final String WMS_SETTINGS_ELEMENT = "WMSSettings";

    public static final String IMAGE_FORMAT_XML_ATTR = "imageFormat";

    public static final String IMAGE_WIDTH_XML_ATTR = "imageWidth";

    public static final String IMAGE_HEIGHT_XML_ATTR = "imageHeight";

    public static final int VIEW_SIZE = 0;

    /**
     * Zero is allowed here. When width and height are both zero, WMSUrlRetrieverImpl.retrieve
     * takes the image size from its constraints instead.
     */
    private int _imageWidth = 0;

    private int _imageHeight = 0;

    private String _imageFormat = "PNG";

    /**
     * Every reader casts the elements to WMSLayerSettings, so adding anything else through the
     * list returned by getWMSLayers makes those readers throw ClassCastException.
     */
    private List _layers = new ArrayList();

    public void addWMSLayer(WMSLayerSettings wmsLayer) {
        _layers.add(wmsLayer);
    }

    public Object clone() {
        // Builds the copy through the setters, so the same range checks apply. The copy gets its
        // own list holding each layer's clone() result rather than the shared layer objects.
        WMSSettings settings = new WMSSettings();
        settings.setImageFormat(this.getImageFormat());
        settings.setImageHeight(this.getImageHeight());
        settings.setImageWidth(this.getImageWidth());
        
        List layers = getWMSLayers();

        for (Iterator iter = layers.iterator(); iter.hasNext();) {
            WMSLayerSettings layer = (WMSLayerSettings) iter.next();
            settings.addWMSLayer((WMSLayerSettings) layer.clone());
        }
        
        return settings;
    }

    /**
     * @return the image format
     */
    public String getImageFormat() {
        return _imageFormat;
    }

    /**
     * @return the image height
     */
    public int getImageHeight() {
        return _imageHeight;
    }
    
    /**
     * @return the image width
     */
    public int getImageWidth() {
        return _imageWidth;
    }

    /**
     * Linear search by exact, case-sensitive name. The first match wins if names repeat, and null
     * means no layer has that name.
     */
    public WMSLayerSettings getWMSLayer(String name) {
        Iterator layerIter = _layers.iterator();

        while (layerIter.hasNext()) {
            WMSLayerSettings curLayer = (WMSLayerSettings) layerIter.next();

            if (curLayer.getName().equals(name)) {
                return curLayer;
            }
        }

        return null;
    }

    /**
     * Returns the backing list itself, so adding to or removing from it changes this object.
     */
    public List getWMSLayers() {
        return _layers;
    }

    /**
     * Returns the name of this XML element
     * 
     * @return the name of this XML element
     */
    public String getXMLElementName() {
        return WMS_SETTINGS_ELEMENT;
    }

    /**
     * Resolve references in xml element
     * 
     * @param element
     *            xml element
     * @param bucket
     *            map of objects already resolved
     * @exception Exception
     *                if a problem occurs
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        super.resolveXMLObjectRefs(element, bucket);

        // image type
        Attribute imageTypeAttr = element.getAttribute(IMAGE_FORMAT_XML_ATTR);

        // Each attribute is optional, and an absent one leaves the current value or default in
        // place.
        if (imageTypeAttr != null) {
            setImageFormat(imageTypeAttr.getValue());
        }

        // image width
        Attribute imageWidthAttr = element.getAttribute(IMAGE_WIDTH_XML_ATTR);
        if (imageWidthAttr != null) {
            // getIntValue throws if the text is not an integer, and a negative number makes the
            // setter throw. Either one aborts the rest of the load, including the layers.
            setImageWidth(imageWidthAttr.getIntValue());
        }
        
        // image height
        Attribute imageHeightAttr = element.getAttribute(IMAGE_HEIGHT_XML_ATTR);
        if (imageHeightAttr != null) {
            setImageHeight(imageHeightAttr.getIntValue());
        }

        // layers
        List layerElemList = element.getChildren("WMSLayerSettings");
        Iterator layerElemIter = layerElemList.iterator();

        while (layerElemIter.hasNext()) {
            Element layerElem = (Element) layerElemIter.next();
            WMSLayerSettings settings = (WMSLayerSettings) JadeXMLUtils.getObjectOfClass(layerElem,
                    bucket, WMSLayerSettings.class, element);

            addWMSLayer(settings);
        }
    }

    /**
     * @return an XML Element representing this object
     */
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);

        if (null == element) {
            return null;
        }

        if (null != getImageFormat()) {
            element.setAttribute(IMAGE_FORMAT_XML_ATTR, getImageFormat());
        }
        
        // Width and height are always written, zero included, so a round trip keeps the "size from
        // constraints" meaning of two zeros.
        element.setAttribute(IMAGE_WIDTH_XML_ATTR, Integer.toString(getImageWidth()));
        element.setAttribute(IMAGE_HEIGHT_XML_ATTR, Integer.toString(getImageHeight()));
        
        List layers = getWMSLayers();
        for (Iterator i = layers.iterator(); i.hasNext();) {
            Element layerElmt = ((WMSLayerSettings) i.next()).toXML(bucket);
            if (null != layerElmt) {
                // Renaming makes the child match the name resolveXMLObjectRefs looks for, whatever
                // name the layer's own toXML produced. A layer returning null is left out.
                layerElmt.setName("WMSLayerSettings");
                element.addContent(layerElmt);
            }
        }

        return element;
    }

    public boolean removeWMSLayer(WMSLayerSettings layer) {
        // Removes the first element equal to the argument under its equals method, and reports
        // false when none matched.
        boolean removed = _layers.remove(layer);

        return removed;
    }
    
    /**
     * @param height the height
     */
    public void setImageHeight(int height) {
        // Zero passes; only negative values are refused.
        if (height < 0) {
            throw new IllegalArgumentException(
                    "Height may not be less than 0");
        }
        
        _imageHeight = height;
    }
    
    /**
     * @param width the width
     */
    public void setImageWidth(int width) {
        if (width < 0) {
            throw new IllegalArgumentException(
                    "Width may not be less than 0");
        }
        
        _imageWidth = width;
    }

    /**
     * @param imageFormat
     *            the image format
     */
    public void setImageFormat(String imageFormat) {
        if (imageFormat == null) {
            throw new NullPointerException();
        }

        _imageFormat = imageFormat;
    }
}
