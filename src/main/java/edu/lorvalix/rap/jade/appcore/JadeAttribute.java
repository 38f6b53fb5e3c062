/*
 * Holds one string value that is written to and read from the required "value" attribute of an
 * Attribute element, with typed getters that parse it on demand.
 */
package edu.lorvalix.rap.jade.appcore;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class JadeAttribute extends JadeXMLizableImpl
{
    public static final String ATTRIBUTE_ELEMENT = "Attribute";
    public static final String ATTRIBUTE_VALUE_ATTR = "value";

    /**
     * Never null: it starts empty and setValue rejects null, so the getters always have a string
     * to parse.
     */
    private String _value = "";
    
    public JadeAttribute() {}
    
    public JadeAttribute( String value )
    {
        setValue( value );
    }
    
    /**
     * True only for "true" in any letter case; any other text, including the empty default, gives
     * false. The numeric getters instead throw NumberFormatException on such text.
     */
    public boolean getBooleanValue()
    {
        return Boolean.parseBoolean( _value );
    }
    public float getFloatValue()
    {
        return Float.parseFloat( _value );
    }
    public int getIntValue()
    {
        return Integer.parseInt( _value );
    }
    public String getValue()
    {
        return _value;
    }

    public void setValue( String value )
    {
        if( value == null )
            throw new NullPointerException();
            
        _value = value;
    }
    
    /**
     * @return "Attribute"
     */
    public String getXMLElementName()
    {
        return ATTRIBUTE_ELEMENT;
    }

    public void resolveXMLObjectRefs( Element element, Map bucket ) throws Exception
    {
        super.resolveXMLObjectRefs( element, bucket );
    
        // A missing value attribute makes this throw InvalidXMLException, leaving _value
        // unchanged.
        Attribute valueAttr = 
            JadeXMLUtils.getReqdAttribute( element, ATTRIBUTE_VALUE_ATTR );
        _value = valueAttr.getValue();
    }
    
    public Element toXML( Map bucket )
    {
        Element element = super.toXML( bucket );
        if( null == element )
            return null;
        
        // The value is always written, untrimmed, so that reading the element back finds it.
        if( null != _value )
            element.setAttribute( ATTRIBUTE_VALUE_ATTR, _value );
                    
        return element;
    }
}
