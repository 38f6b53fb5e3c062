package edu.lorvalix.rap.jade.appcore;

import edu.lorvalix.rap.xml.TwoPassXMLUtils;
import edu.lorvalix.rap.xml.TwoPassXMLizable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/** 
 *  Convenience methods for simple use of the TwoPassXMLizable interface
 *  to resolve object references within XML.
 */
public class ReferencedObjectUtils {

    private static final Logger _log = 
        Logger.getLogger(ReferencedObjectUtils.class.getName());

    /**
     * Gets a single referenced object from a bucket 
     * @param parentObjElmt - Element within which XML representation of referenced object
     *  is assumed to occur. If one of its attributes is a reference to an 
     *  element with a matching id it is taken to contain that element. 
     *  This element must contain the specified reference attribute.
     * @param refAttributeName - name of reference attribute on parentObj-
     *  Elmt whose value is a referenced element's id.  This attribute
     *  must be reference to a single id; use resolveReferencedObjects if
     *  the attribute can reference multiple object Ids.
     * @param bucket - In-memory Map to which the parent element's attributes 
     *  refer.  
     * @return - referenced JadeXMLizable object
     */
    public static JadeXMLizable resolveReferencedObject(
            Element parentObjElmt, 
            String refAttributeName,
            Map bucket) throws InvalidXMLException
    {
        try {
            // If the resolved object is not a JadeXMLizable, the cast throws ClassCastException.
            // The catch below turns it into InvalidXMLException.
            JadeXMLizable thing = (JadeXMLizable)
                TwoPassXMLUtils.resolveReferencedObject(parentObjElmt, refAttributeName, bucket);
            return thing;
        } catch (Exception ex) {
            // Only the message text is passed on here.
            throw new InvalidXMLException(ex.getMessage());
        }
    }
    
    /**
     * Gets one or more referenced objects from a bucket
     * @param parentObjElmt - Element within which XML representation of referenced 
     *  object or objects is assumed to occur. If one of its attributes is a
     *  reference to an element with a matching id it is taken to contain that 
     *  element. 
     *  This element must contain the specified reference attribute.
     * @param refAttributeName - name of XML USES attribute on the element, whose value
     *  is a list of IDs of referenced elements.
     * @param bucket - In-memory Map to which the parent element's attributes 
     *  refer.  
     * @return - referenced JadeXMLizable objects
     */
    public static List<JadeXMLizable> resolveReferencedObjects(
            Element parentObjElmt,
            String refAttributeName,
            Map bucket) throws InvalidXMLException
    {
        try {
            List<TwoPassXMLizable> things = 
                TwoPassXMLUtils.resolveReferencedObjects(parentObjElmt, refAttributeName, bucket);
            // The new list is sized to the result count and keeps the resolved objects in their
            // original order.
            List<JadeXMLizable> jadeThings = new ArrayList<JadeXMLizable>(things.size());
            for (TwoPassXMLizable thing : things) {
                // One object that is not a JadeXMLizable makes the whole call fail, and no partial
                // list is returned.
                jadeThings.add((JadeXMLizable) thing);
            }
            return jadeThings;
        } catch (Exception ex) {
            // Here the whole exception is passed on, unlike resolveReferencedObject, which keeps
            // only its message.
            throw new InvalidXMLException(ex);
        }        
    }
}
