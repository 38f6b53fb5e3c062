/*
 * Writes a nested map to a JDOM element tree and rebuilds one from it. toXML() emits one MapEntry
 * element per entry. It then emits one nested NestedMap element per child map, tagged with the key
 * under which that child hangs. initFromXML() reads the same layout back, recursing into each
 * child element. Keys and values are stored as their String.valueOf text, so all of them read back
 * as Strings.
 */
package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.misc.NestedMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/*
** A NestedMap which is XMLizable.
*/
public class XMLNestedMap extends NestedMap implements XMLizable {
    //~ Static fields/initializers -------------------------------------------------------------------

    /** The tag name of XMLNestedMap elements. */
    public static final String XML_ELMT_NAME = "NestedMap";

    /** The tag name of MapEntry elements. */
    public static final String MAP_ENTRY_ELMT = "MapEntry";

    /** The attribute carrying the key of a map entry. */
    public static final String KEY_ATTRIB = "entryKey";

    /** The attribute carrying the value of a map entry. */
    public static final String VALUE_ATTRIB = "entryValue";

    /** The attribute carrying the parent key of a child map. */
    public static final String PARENT_KEY_ATTRIB = "parentKey";

    /** Reserved String for saving null values. */
    public static final String XML_NULL = "NESTED_MAP_NULL";
    //~ Methods --------------------------------------------------------------------------------------

    public Element toXML() {
        return toXML(null);
    }

    protected Element toXML(String parentKey) {
        Element element = new Element(XML_ELMT_NAME);

        Map.Entry entry = null;
        Iterator entryIter = entrySet().iterator();

        while (entryIter.hasNext()) {
            entry = (Map.Entry) entryIter.next();

            Element mapEntryElmt = new Element(MAP_ENTRY_ELMT);
            mapEntryElmt.setAttribute(KEY_ATTRIB,
                    String.valueOf(entry.getKey()));

            // A null value is written as the XML_NULL marker. On reading, any value equal to that
            // marker becomes null, even a real string with that text.
            String valueStr = (entry.getValue() != null) ? String.valueOf(entry
                    .getValue()) : XML_NULL;
            mapEntryElmt.setAttribute(VALUE_ATTRIB, valueStr);

            element.addContent(mapEntryElmt);
        }

        // Only child maps carry parentKey. The top-level element, written with a null key, has
        // none.
        if (parentKey != null) {
            element.setAttribute(PARENT_KEY_ATTRIB, parentKey);
        }

        if (!_keys2ChildMaps.isEmpty()) {
            Iterator childMapIter = _keys2ChildMaps.entrySet().iterator();
            XMLNestedMap childMap = null;

            while (childMapIter.hasNext()) {
                entry = (Map.Entry) childMapIter.next();
                // Child keys are cast to String and child maps to XMLNestedMap, so a child of
                // another type, or one under a non-String key, throws ClassCastException here.
                // Each child recurses with its own key and produces the same layout at every
                // depth.
                parentKey = (String) entry.getKey();
                childMap = (XMLNestedMap) entry.getValue();

                element.addContent(childMap.toXML(parentKey));
            }
        }

        return element;
    }

    /**
     * Nothing is cleared first, so entries and child maps are added to whatever this map already
     * holds.
     */
    public void initFromXML(Element element) throws Exception {
        List mapEntryElmts = element.getChildren(MAP_ENTRY_ELMT);
        Iterator entryIter = mapEntryElmts.iterator();

        while (entryIter.hasNext()) {
            Element entryElmt = (Element) entryIter.next();
            String key = entryElmt.getAttributeValue(KEY_ATTRIB);
            String value = entryElmt.getAttributeValue(VALUE_ATTRIB);

            if (value.equals(XML_NULL)) {
                value = null;
            }

            put(key, value);
        }

        // getChildren matches only direct children. Each level therefore reads its own child maps
        // and leaves deeper maps to the recursive call.
        List childMapElmts = element.getChildren(XML_ELMT_NAME);
        Iterator childIter = childMapElmts.iterator();
        XMLNestedMap childMap = null;

        while (childIter.hasNext()) {
            Element childMapElmt = (Element) childIter.next();
            Attribute parentKeyAttrib = childMapElmt.getAttribute(PARENT_KEY_ATTRIB);
            childMap = new XMLNestedMap();
            childMap.initFromXML(childMapElmt);
            addChildMap(parentKeyAttrib.getValue(), childMap);
        }
    }
}
