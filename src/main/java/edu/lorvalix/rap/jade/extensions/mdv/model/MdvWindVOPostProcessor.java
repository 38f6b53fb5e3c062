package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.model.dataaccess.VOPostProcessor;
import edu.lorvalix.rap.jade.util.WindUtils;

import java.util.Map;

import org.jdom.Element;

/**
 * OK, this class is just going to do one and exactly one thing:
 * it normalizes values of the wind direction field.
 */
public class MdvWindVOPostProcessor extends JadeXMLizableImpl implements VOPostProcessor
{
    /**
     * Null until set by the constructor or resolveXMLObjectRefs. While null, no field name
     * matches, so values pass through unchanged.
     */
    private String _windDirFieldName;
    
    public MdvWindVOPostProcessor ()
    {
        // As always, an empty one for XML
    }
    
    public MdvWindVOPostProcessor (String windDirFieldName)
    {
        _windDirFieldName = windDirFieldName;
    }
    
    /**
     * Normalizes the value if it belongs to the wind direction field.
     * 
     * @see edu.lorvalix.rap.jade.model.dataaccess.VOPostProcessor#applyPostProcessing(Object, double)
     */
    public double applyPostProcessing(Object processingParam, double value)
    {
        // The parameter must be the value's field name as a String. A null fails the instanceof
        // test and then throws NullPointerException from getClass while the message is built.
        if (!(processingParam instanceof String))
        {
            throw new RuntimeException("MdvWindVOPostProcessor"
                   + ".applyPostProcessing expects a 'String' processingParam "
                   + "which defines the value's Mdv Field name; received a "
                   + processingParam.getClass().getName());
        }        
        String fieldName = (String)processingParam;
        
        // Our ONE AND ONLY PURPOSE OF EXISTENCE
        if (fieldName.equals( _windDirFieldName ))
        {
            // Values of any other field are returned unchanged.
            value = WindUtils.normalizeDirection(value);
        }
        
        return value;
    }

    /**
     * Name of XML Element used to represent this object within
     * a JAM file.
     * @return static name, <code>"VOPostProcessor"</code>
     */
    public String getXMLElementName()
    {
    	return "VOPostProcessor";
    }
    
    /**
     * Uses bucket to resolve object references to other in such objects this object
     * may contain.
     * 
     * @param element JDOM element describing this object
     * @param bucket Map containing the deserialized XML objects.
     * @throws Exception
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception 
    {
        super.resolveXMLObjectRefs(element, bucket);
        // Uses the wind layer's direction attribute name, matching what toXML writes.
        _windDirFieldName = 
            JadeXMLUtils.getReqdAttribute(
                element, MdvWindDataLayer.DIR_MDV_FIELDNAME_ATTRIBUTE
            ).getValue();
    }
    
    public Element toXML(Map bucket)
    {
        Element element = super.toXML(bucket);
        if(null == element) return null;
        
        element.setAttribute(
            MdvWindDataLayer.DIR_MDV_FIELDNAME_ATTRIBUTE, 
            _windDirFieldName
        );
        
        return element;
    }
}
