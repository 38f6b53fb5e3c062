package edu.lorvalix.rap.util.misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A simple Map that allows nested key-value relationships.
 */
public class NestedMap extends OrderedMap {

	/**
	 * Maps an entry key to the NestedMap holding that entry's children. A key may be registered
	 * here without being an entry of this map.
	 */
	protected Map _keys2ChildMaps = new HashMap();
	
	private static final String ROOT_MAP_ID = "rootMapId";

    // overridden to allow a key nested at any level to be checked
	public boolean containsKey(Object key) {
	    // Searches this level, then every child map depth-first, so the cost grows with the whole
	    // tree.
	    return NestedMap.hasKey(this, key);
	}
	
    private static boolean hasKey(NestedMap nestedMap, Object targetKey) {
        if (nestedMap == null)
            return false;
        // Resolves to the one-argument instance overload, which checks only this level through
        // super.containsKey. That avoids re-entering the overridden containsKey.
        if (nestedMap.hasKey(targetKey))
            return true;
        Map.Entry entry = null;
        for (Iterator iter=nestedMap.entrySet().iterator(); iter.hasNext(); ) { 
            entry = (Map.Entry)iter.next();
            Object thisKey = entry.getKey();
            // getChildMap also searches deeper levels. Keys repeated at different depths can
            // therefore lead into a child map that is not this entry's own.
            boolean childHasKey = hasKey(nestedMap.getChildMap(thisKey), targetKey);
            if (childHasKey)
                return childHasKey;
        }
        return false;
    }

    // checks the regular map only
	private boolean hasKey(Object targetKey) {
		return super.containsKey(targetKey);
	}
    
	protected final Map getChildTree() {
		return _keys2ChildMaps;
	}
	
	// gets a value nested at any level
	public Object getNestedValue(Object key) {
		return getNestedValue(this, key);
	}
    
	private static Object getNestedValue(NestedMap nestedMap, Object key) {
        if (nestedMap == null)
            return null;
	    // get cannot tell a missing key from one mapped to null. Either way the children are then
	    // searched.
	    Object value = nestedMap.get(key);
		if (value != null) 
		    return value;
		Map.Entry entry = null;
		for (Iterator iter=nestedMap.entrySet().iterator(); iter.hasNext(); ) {	        
			entry = (Map.Entry)iter.next();
			Object thisKey = entry.getKey();
			value = getNestedValue(nestedMap.getChildMap(thisKey), key);				
			if(value != null) {
			    return value;
			}
		}
		return null;
	}
    
    // try and find the node id by its property chain or 'value' chain, if required
    public Object getNodeIdByValue(Object[] nestedValues) {
        // nestedValues[i] is matched against entry values at depth i. For example, {a→"x"}, where
        // a's child is {b→"y"}, and ["x", "y"] give b.
        if (nestedValues == null || nestedValues.length < 1)
            return null;
        return getNodeId(nestedValues, this, 0);
    }

    private static Object getNodeId(Object[] nestedValues, NestedMap nestedMap, int level) {
        if (nestedMap == null)
            return null;
        Map.Entry entry = null;
        for (Iterator iter=nestedMap.entrySet().iterator(); iter.hasNext(); ) { 
            entry = (Map.Entry)iter.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (value != null && value.equals(nestedValues[level])) {
                if (level == (nestedValues.length - 1))
                    return key;                
                // If this branch fails, the loop goes on to siblings with the same value, so
                // matching backtracks.
                key = getNodeId(nestedValues, nestedMap.getChildMap(key), level + 1);
                if (key != null)
                    return key;
            }
        }
        return null;
    }

    public List getNestedKeys(Object parentKey) {
		return getNestedKeys(this, parentKey);
	}
	
	/**
	 * Returns every descendant key in depth-first pre-order, not including parentKey. An empty
	 * list means no child map was found.
	 */
	private static List getNestedKeys(NestedMap nestedMap, Object parentKey) {
        List childKeys = new ArrayList();
        NestedMap childMap = nestedMap.getChildMap(parentKey);
        if (childMap == null)
            return childKeys;
        for (Iterator i=childMap.keySet().iterator(); i.hasNext(); ) {
            Object thisChildKey = i.next();
            childKeys.add(thisChildKey);
            List grandChildKeys = getNestedKeys(childMap, thisChildKey);
            if (!grandChildKeys.isEmpty())
                childKeys.addAll(grandChildKeys);
        }
        return childKeys;
	}	
	
	public NestedMap getChildMap(Object key) {
		return getChildMap(this, key); 
	}
	
	/**
	 * Looks for a direct child first. Failing that, it returns the first match among descendants,
	 * in the iteration order of the HashMap.
	 */
	public static NestedMap getChildMap(NestedMap nestedMap, Object key) {
	    if (nestedMap == null)
	        return null;
	    Map keys2ChildMaps = nestedMap._keys2ChildMaps;
        NestedMap targetChildMap = (NestedMap)keys2ChildMaps.get(key);
        if (targetChildMap == null) {
            Map.Entry entry = null;
            for (Iterator iter=keys2ChildMaps.entrySet().iterator(); iter.hasNext(); ) {
                entry = (Map.Entry)iter.next();
                NestedMap thisChildMap = (NestedMap)entry.getValue();
                targetChildMap = getChildMap(thisChildMap, key);
                if (targetChildMap != null)
                    break;
            }
        }
	    return targetChildMap;
	}
    
    /**
     * An empty list keeps nothing.
     */
    public void filter(List filterNodeKeys) {
        if (filterNodeKeys.isEmpty())
            clear();
        else NestedMap.filter(this, filterNodeKeys);        
	}
    
    private static void filter(NestedMap nestedMap, List filterNodeKeys) {
        if (nestedMap == null)
            return;
        List nodeKeysToRemove = new ArrayList();
        Map.Entry entry = null;
        for (Iterator iter=nestedMap.entrySet().iterator(); iter.hasNext(); ) {
            entry = (Map.Entry)iter.next();
            Object nodeKey = entry.getKey();
            List childKeys = nestedMap.getNestedKeys(nodeKey);
            // childKeys is a fresh list, so removeAll only serves as a test for whether any
            // descendant key is in filterNodeKeys. An entry is kept if it or a descendant is
            // listed.
            if (filterNodeKeys.contains(nodeKey) || childKeys.removeAll(filterNodeKeys))
                filter(nestedMap.getChildMap(nodeKey), filterNodeKeys);
            else nodeKeysToRemove.add(nodeKey);
        }
        // Removals are applied after the loop. The entry iterator works by index, so removing
        // inside it would shift later entries.
        for (Iterator nodeKeysToRemoveIter=nodeKeysToRemove.iterator(); nodeKeysToRemoveIter.hasNext(); ) 
            nestedMap.remove(nodeKeysToRemoveIter.next());
        // clean out any now empty child maps
        for (Iterator childIter=nestedMap.getChildTree().entrySet().iterator(); childIter.hasNext(); ) {
            Map.Entry childMapEntry = (Map.Entry)childIter.next();
            NestedMap childMap = (NestedMap)childMapEntry.getValue();
            if (childMap != null && childMap.isEmpty())
                childIter.remove();
        }
	}
	
	public void clear() {
	    // must clear out the child map references before calling super
        _keys2ChildMaps.clear();
	    super.clear();
	}
	
	public void addChildMap(Object key, NestedMap childMap) {
	    // synchronize these
	    synchronized(_keys2ChildMaps) {
		    _keys2ChildMaps.put(key, childMap);
		}
	}
	
    /** 
     * @param key
     * @param value
     * @param childMap
     * 
     * @return
     *          The previous value associated with specified key, or null if there was no mapping
     *          for the key.
     */
    public Object put(Object key, Object value, NestedMap childMap) {
        // A null childMap is stored as well. Lookups then treat the key as having no direct child
        // and search deeper.
        addChildMap(key, childMap);
        return super.put(key, value);
    }
    
    /**
     * Loads a NestedMap from a serialized NestedMap.
     * @param serialized
     *          The serialized form of the NestedMap, as returned by the serialize method.
     * @return
     *          The NestedMap generated from the serialized version.
     */
    public static NestedMap deserialize(List serialized) {
        // Three parallel arrays of equal length. Row i holds the key of the entry owning that
        // row's map, or ROOT_MAP_ID for the top level, followed by the key and the value. Each
        // parent must come before its children, as serialize emits them.
        String[] mapIds = (String[])serialized.get(0);
        String[] keys = (String[])serialized.get(1);
        String[] values = (String[])serialized.get(2);
        
        NestedMap rootMap = new NestedMap();

        NestedMap previousMap = rootMap;
        String previousMapId = ROOT_MAP_ID;

        for (int i=0; i < mapIds.length; i++) {
            // Root rows always go back to the root, whatever map came before.
            if (mapIds[i].equals(ROOT_MAP_ID)) {
                previousMap = rootMap;
            } else if (!mapIds[i].equals(previousMapId)) {
                // this is a key on a different map, so create that map and populate it
                NestedMap childMap = rootMap.getChildMap(mapIds[i]);
                if (childMap == null) {
                    // if we have the mapId here, it has already been added as the first entry
                    // in a child map, by the previous block of code
                    childMap = new NestedMap();
                    // A new child is attached to the most recent map. In pre-order, the row just
                    // before a child's first row is its owning entry, and that row was put into
                    // this map.
                    previousMap.addChildMap(mapIds[i], childMap);            
                }
                previousMap = childMap;
            }
            // Every key and value comes back as a String, because serialize stored toString forms.
            previousMap.put(keys[i], values[i]);
            previousMapId = mapIds[i];
        }    
        return rootMap;
    }
    
    /**
     * @return
     *          A List containing three Strings[], representing all,
     *          in order, of all the Map entries' map ids, keys and
     *          values. 
     * @see #deserialize(List)
     */
    public List serialize() {
        List mapIds = new ArrayList();
        List keys = new ArrayList();
        List values = new ArrayList();
        // Pre-order: each entry is followed at once by the rows of its children. For example, root
        // {a→1}, where a's child is {b→2}, gives map ids [rootMapId, a], keys [a, b] and values
        // [1, 2].
        buildSerialized(this, ROOT_MAP_ID, mapIds, keys, values);
        List ret = new ArrayList();
        ret.add((String[])mapIds.toArray(new String[0]));
        ret.add((String[])keys.toArray(new String[0]));
        ret.add((String[])values.toArray(new String[0]));
        return ret;
    }
    
    // appends each entry's map id, key and value, recursing into child maps
    protected static void buildSerialized(
            NestedMap nestedMap, String mapId, List mapIds, List keys, List values) {
        if (nestedMap == null)
            return;
        Map.Entry entry = null;
        String thisKey = null;
        for (Iterator iter=nestedMap.entrySet().iterator(); iter.hasNext(); ) {
            entry = (Map.Entry)iter.next();
            // Keys and values are written as toString forms. The child lookup below uses the
            // entry's own key.
            thisKey = entry.getKey().toString();
            mapIds.add(mapId);
            keys.add(thisKey);
            values.add(entry.getValue().toString());
            NestedMap childMap = nestedMap.getChildMap(entry.getKey());
            buildSerialized(childMap, thisKey, mapIds, keys, values);
        }
    }
    
    public Object remove(Object key) {
        // we must clear our the child map reference before calling super
        synchronized(_keys2ChildMaps) {
            _keys2ChildMaps.remove(key);
        }
        return super.remove(key);
    }		
	
    public void print(int indent) {
		System.out.println(toString(indent));
	}

	public String toString() {
	    return toString(0);
	}
	
	/**
	 * Each level is indented two spaces more than its parent. Each entry prints a key line and a
	 * val line, then its child map.
	 */
	private String toString(int indent) {
		StringBuffer printBuf = new StringBuffer();
        int thisIndent = indent + 2;
        StringBuffer indentBuf = new StringBuffer();
        for (int i=0; i < indent; i++) {
            indentBuf.append(" ");
        }
        String indentStr = indentBuf.toString();
        
        StringBuffer buf = new StringBuffer();
        Map.Entry entry = null;
        Object key = null;
        for (Iterator iter=entrySet().iterator(); iter.hasNext(); ) {
            entry = (Map.Entry)iter.next();
            key = entry.getKey();
            buf.append(indentStr + "key=" + key + "\n");
            buf.append(indentStr + "val=" + entry.getValue() + "\n");
            printBuf.append(buf);
            buf = new StringBuffer();
            NestedMap childMap = getChildMap(key);
            if (childMap != null)
                printBuf.append(childMap.toString(thisIndent));
        }
        return printBuf.toString();
	}
}
