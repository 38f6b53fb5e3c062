package edu.lorvalix.rap.jade.appcore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * A Map that can be written to and read from XML in two-pass mode.
 *  JadeXMLizableMap maps String keys to one or more String values.
 */
public class JadeXMLizableMap extends JadeXMLizableImpl implements Map {

    private static final Logger _log = 
        Logger.getLogger(JadeXMLizableMap.class.getName());

    public static final String JADE_XMLIZABLE_MAP_ELEMENT = "JadeXMLizableMap";
    public static final String MAP_ENTRY_ELEMENT = "MapEntry";
    public static final String KEY_STRING_ELEMENT = "KeyString";
    public static final String VALUE_STRING_ELEMENT = "ValueString";

    /**
     * Keys are Strings and each value is a List of Strings; put builds and extends these lists one
     * value at a time.
     */
    private Map _internalMap = new HashMap();

    /**
     * Returns the name of this object's XML element.
     * @return A string containing the name of the XML element, or null if
     *   this object is not represented in XML format
     */
    public String getXMLElementName() {
        return JADE_XMLIZABLE_MAP_ELEMENT;
    }

    /**
     * Removes the specified value from the specified JadeXMLizableMap key.
     *  If the key is part of an existing map entry, the value is removed from this
     *  key's value list, if it is present. 
     *  If the value being removed is the last value in the value list, the map
     *  entry itself is removed.
     * @param keyString - The key whose value the user wishes to remove
     * @param valueString - The value in the key's value list, if present, that
     *  the user wishes to remove.
     * @return - a boolean indicating the result of the removal action.
     */
    public boolean removeValue(String keyString, String valueString) {
        // A key that was never added has no list, so there is nothing to remove and the result is
        // false.
        List values = (List) _internalMap.get(keyString);
        if (values == null) {
            return false;
        }
        // List.remove drops only the first equal entry; put never checks for duplicates, so
        // another copy of the same value can stay.
        boolean removed = values.remove(valueString);
        // Dropping the key once its list is empty means no key is left mapped to an empty list by
        // this method.
        if (values.isEmpty()) {
            remove(keyString);
        }
        return removed;
    }

    /**
     * Resolves object component cross-references with keys on the specified Map.
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        // The superclass resolves its own part of the element before the map entries are read.
        super.resolveXMLObjectRefs(element, bucket);
        List mapEntryElmts = element.getChildren(MAP_ENTRY_ELEMENT);
        Iterator mapEntryIterator = mapEntryElmts.iterator();
        while (mapEntryIterator.hasNext()) {
            Element mapEntryElmt = (Element) mapEntryIterator.next();
            String keyString 
                = JadeXMLUtils.getReqdChildElement(mapEntryElmt, KEY_STRING_ELEMENT).getText();
            List values 
                = JadeXMLUtils.getReqdChildrenElements(mapEntryElmt, VALUE_STRING_ELEMENT);
            Iterator valueIterator = values.iterator();
            while (valueIterator.hasNext()) {
                // Each ValueString goes through put, so values are appended to any the key already
                // holds rather than replacing them. For example, if "k" maps to ["x"] and the XML
                // lists "y", "k" ends up as ["x", "y"].
                put(keyString, ((Element) valueIterator.next()).getText());
            }
        }   
    }

 
    /**
     * Constructs and returns an XML Element representing this object.
     * @return An Element object representing this object; null is returned if
     * the JadeXMLizableMap is not XMLizable.
     */

    public Element toXML(Map bucket) {
        //
        // Note: The JadeXMLizableMap Element provided by the superclass is 
        // returned by this method.
        //
        Element element = super.toXML(bucket);
        // A null from the superclass means this object has no XML form, so no MapEntry children
        // are built.
        if (null == element) {
            return null;
        }
        Element mapEntryElmt, keyElmt, xmlizableElmt;
        List values;  // list of values for a given JadeXMLizableMap entry
        Iterator valueIterator;
        Map.Entry entry = null;
        // MapEntry elements follow HashMap iteration order, which is not insertion order. Values
        // inside one entry keep their list order.
        Iterator entryIterator = entrySet().iterator();
        while (entryIterator.hasNext()) {
            mapEntryElmt = new Element(MAP_ENTRY_ELEMENT);
            entry = (Map.Entry) entryIterator.next();

            // Add key element
            keyElmt = new Element(KEY_STRING_ELEMENT);
            // The casts rely on keys being Strings and values being Lists. Put enforces this, but
            // putAll and the live views do not.
            keyElmt.setText((String) entry.getKey());
            mapEntryElmt.addContent(keyElmt);
            
            // Add value element(s)
            values = (List) entry.getValue();
            valueIterator = values.iterator();
            while (valueIterator.hasNext()) {
                // Add a value string element for each value in this
                //  JadeXMLizableMap entry.
                xmlizableElmt = new Element(VALUE_STRING_ELEMENT);
                xmlizableElmt.setText((String) valueIterator.next());
                mapEntryElmt.addContent(xmlizableElmt);
            }             
            
            // Add new map entry element to main element
            element.addContent(mapEntryElmt);
        }
        return element;        
    }
    
    ///////////////  JADEXMLIZABLEMAP IMPLEMENTS MAP INTERFACE  ///////////////
    
    /**
     * Removes all mappings from this map (optional operation).
     */
    public void clear() {
        _internalMap.clear();
    }

    /**
     * Returns true if this Map contains a mapping for the specified key.
     * @param key - key whose presence in this class's internal map is to be tested.
     * @return - true if this map contains a mapping for the specified key.
     */
    public boolean containsKey(Object key) {
        return _internalMap.containsKey(key);
    }
    
    /**
     * This operation is not implemented and will throw an 
     *  UnsupportedOperationException if called.  
     * Explanation:
     * JadeXMLizableMap values are Lists of string values.  Because an individual string
     *  value may appear in multiple lists, checking this method's parameter
     *  against all of the map's strings cannot give a meaningful result.
     * @param value - value whose presence in this map is to be tested.
     * @return - never returns normally.
     * @throws UnsupportedOperationException - because this operation is not implemented.
     */
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException("JadeXMLizableMap values are Lists of "
            + "Strings.  Because a given value String may be in multiple Lists, this "
            + "operation cannot guarantee a meaningful result.");
    }
    
    /**
     * Returns a collection view of the mappings contained in this map. 
     * @return - a collection view of the mappings contained in this map.
     */
    public Set entrySet() {
        // This is the backing map's live view, and each entry's value is the stored List. Changes
        // made through it change this map.
        return _internalMap.entrySet();
    }

    /**
     * Returns the value to which this map maps the specified key. 
     * @param key - key whose associated value is to be returned.
     * @return - value to which this map maps the specified key, or null 
     *  if the map contains no mapping for this key.
     */
    public Object get(Object key) {
        // The returned List is the stored one, so modifying it changes this map's values for the
        // key.
        return _internalMap.get(key);
    }

    /**
     * Returns hashcode of this Map.
     */
    public int hashCode() {
        return _internalMap.hashCode();
    }

    /**
     * Returns true if this map contains no key-value mappings.
     * @return - true if this map contains no key-value mappings. 
     */
    public boolean isEmpty() {
        return _internalMap.isEmpty();
    }

    /**
     * Returns a set view of the keys contained in this map.  
     */
    public Set keySet() {
        return _internalMap.keySet();
    }

    /**
     * Associates the specified value with the specified key in this map.   
     * Adding a second or subsequent value to an existing String key
     *  amounts to adding the value to the list of values for that key.
     * Note: The return value is the List of all values on this map for the
     *  specified key, not only the value that this method adds.
     * @param key - key with which the specified value is to be associated.
     * @param value - value to be associated with the specified key.
     * @return - The previous List of values associated with specified key, 
     *  with a null being returned if there was no mapping for key.
     */
    public Object put(Object key, Object value) {
        // A null key or value is ignored without error. The null returned is the same as for a new
        // key, so callers cannot tell the two cases apart.
        if (value == null || key == null) {
            return null;
        }
        if (!(key instanceof String) || !(value instanceof String)) {
            throw new UnsupportedOperationException("JadeXMLizableMap.put expects "
                + "a String and a String; received a "
                + key.getClass().getName()
                 + " and a " + value.getClass().getName());
        }
        // A new list is made only for a key not yet present. Otherwise the existing list is
        // extended in place.
        List values = new ArrayList();
        if (_internalMap.containsKey(key)) {
            values = (List) _internalMap.get(key);
        }
        values.add(value);
        // Because the existing list is reused, the "previous" value returned already holds the new
        // value. For example, put("k","a") returns null, and then put("k","b") returns ["a","b"].
        return _internalMap.put((String) key, values);
    }

    /**
     * Copies all of the mappings from the specified map to this map.  
     *  The specified map must be a JadeXMLizableMap.
     * @param map - Mappings to be stored in this map
     */
    public void putAll(Map map) {
        // A null map also ends up throwing, with a NullPointerException from getClass.
        if (!(map instanceof JadeXMLizableMap)) {
            throw new UnsupportedOperationException("JadeXMLizableMap.putAll expects "
                + "a JadeXMLizableMap; received a "
                + map.getClass().getName());
        } 
        Map.Entry entry = null;
        Iterator entryIterator = map.entrySet().iterator();
        while (entryIterator.hasNext()) {
            entry = (Map.Entry) entryIterator.next();
            // A key already present gets the source's list in place of its own; the two lists are
            // not merged. The source's List objects are stored directly, so later put or
            // removeValue calls on either map change the values seen by both.
            _internalMap.put((String) entry.getKey(), (List) entry.getValue());
        }
    }

    /**
     * Removes mapping for this key from this map if present.
     * @param key - key whose mapping is to be removed from the map
     * @return - previous value associated with specified key, or null
     *  if there was no mapping for key.
     */
    public Object remove(Object key) {
        // Removes the key together with all of its values.
        return _internalMap.remove(key);
    }

    /**
     * Returns the number of keys in this Map.
     */
    public int size() {
        // Counts keys, not the individual values in their lists.
        return _internalMap.size();
    }

    /**
     * Returns a collection view of the values contained in this map. 
     * @return - a collection view of the values contained in this map.
     */
    public Collection values() {
        // Each element is one key's List of Strings, not a single String.
        return _internalMap.values();
    }
    
}
