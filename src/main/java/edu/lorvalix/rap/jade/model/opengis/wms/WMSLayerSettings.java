/*
 * A WMS layer name and style pair that is written to and read from an XML element named
 * WMSLayerSettings. Both values start as empty strings. Equality compares both fields, and clone
 * builds a new instance from the same two values.
 */
package edu.lorvalix.rap.jade.model.opengis.wms;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class WMSLayerSettings extends JadeXMLizableImpl implements Cloneable
{
    public static final String WMS_LAYER_SETTINGS_ELEMENT = "WMSLayerSettings";
    public static final String LAYER_NAME_XML_ATTR = "name";
    public static final String LAYER_STYLE_XML_ATTR = "style";

    private String _name;
    private String _style;

    public WMSLayerSettings ()
    {
        this("", "");
    }

    public WMSLayerSettings (String name, String style)
    {
        _name = name;
        _style = style;
    }
    
    public Object clone ()
    {
        return new WMSLayerSettings(getName(), getStyle());
    }

    /**
     * Two settings objects are equal only when both name and style match exactly, including case.
     */
    public boolean equals (Object obj)
    {
        if (obj instanceof WMSLayerSettings)
        {
            WMSLayerSettings layer = (WMSLayerSettings)obj;
            if (getName().equals(layer.getName()) &&
                getStyle().equals(layer.getStyle()))
            {
                return true;
            }
        }
        return false;
    }

    public String getName ()
    {
        return _name;
    }

    public String getStyle ()
    {
        return _style;
    }

    public String getXMLElementName ()
    {
        return WMS_LAYER_SETTINGS_ELEMENT;
    }

    /**
     * Both attributes are fetched through getReqdAttribute before either setter runs, so a failure
     * on style leaves the name unchanged.
     */
    public void resolveXMLObjectRefs (Element element, Map bucket)
    throws Exception
    {
        super.resolveXMLObjectRefs(element, bucket);

        Attribute layerNameAttr =
            JadeXMLUtils.getReqdAttribute(element, LAYER_NAME_XML_ATTR);
        Attribute layerStyleAttr =
            JadeXMLUtils.getReqdAttribute(element, LAYER_STYLE_XML_ATTR);

        setName(layerNameAttr.getValue());
        setStyle(layerStyleAttr.getValue());
    }

    public Element toXML (Map bucket)
    {
        Element element = super.toXML(bucket);
        if (null == element)
        {
            return null;
        }
        // A null name or style is omitted from the element rather than written as an attribute.
        if (null != getName())
        {
            element.setAttribute(LAYER_NAME_XML_ATTR, getName());
        }
        if (null != getStyle())
        {
            element.setAttribute(LAYER_STYLE_XML_ATTR, getStyle());
        }
        return element;
    }

    public void setName (String name)
    {
        _name = name;
    }

    public void setStyle (String style)
    {
        _style = style;
    }
}
