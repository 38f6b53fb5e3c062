/*
 * Keeps map entries in insertion order by storing keys and values in two parallel lists, where the
 * value at each index belongs to the key at that same index. Lookups, puts and removals find the
 * key's index by scanning the key list, then change both lists at that index while holding both
 * list locks, keys first. The entry set, its iterator and its entries are live views that read the
 * lists by position rather than copying them.
 */
package edu.lorvalix.rap.util.misc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Maybe should subclass {@link ArrayList} and set the keys to be even-numbered
 * indices and values to be odd-numbered indices?
 */
public class OrderedMap implements Map, Serializable {

	/**
	 * Must stay the same length as _orderedValues; every method here that changes one list changes
	 * the other at the same index.
	 */
	private List _orderedKeys = new ArrayList();
	private List _orderedValues = new ArrayList();
    
    public void clear() {
        _orderedKeys.clear();
        _orderedValues.clear();
    }

    public boolean containsKey(Object key) {
        return _orderedKeys.contains(key);
    }

    public boolean containsValue(Object value) {
        return _orderedValues.contains(value);
    }

    public Set entrySet() {
        return new OrderedMapEntrySet();
    }

    public Object[] getEntryAt(int i) {
        // On an empty map any index gives a pair of nulls; otherwise an index outside 0..size-1
        // throws from the list.
        if (_orderedKeys.isEmpty())
            return new Object[] { null, null };
        return new Object[] { _orderedKeys.get(i), _orderedValues.get(i)};
    }
    
    public Object get(Object key) {
        Object ret = null;
        

        // synchronize these
        synchronized(_orderedKeys) {
            synchronized(_orderedValues) {
                // A missing key gives null, the same as a key mapped to null.
                if (_orderedKeys.contains(key)) {
                    int index = _orderedKeys.indexOf(key);
                    ret = _orderedValues.get(index);
                }
            }
        }
        
        
        return ret;
    }

    public int hashCode() {
        // Sums the two list hashes, which depend on order, so the same entries in another order
        // can hash differently.
        return _orderedKeys.hashCode() + _orderedValues.hashCode();
    }
    
    public int indexOf(Object key) {
        return _orderedKeys.indexOf(key);
    }
	
    public boolean isEmpty() {
        return _orderedKeys.isEmpty();
    }

    public Set keySet() {
        // Returns a new set copied from the key list in order; changes to it do not reach this
        // map.
        return new LinkedHashSet(_orderedKeys);
    }

    /**
     * Adds the specified key-value pair to this OrderedMap, returning the previous value
     * associated with the key, if specified, or null if there was no mapping for the key.
     * If a new key is put in, it will be added to the end of the ordered-list of keys.
     * @param key
     * @param value
     * @return
     */
    public Object put(Object key, Object value) {
        Object ret = null;
        // Defaults to appending at the end, which is where a new key goes.
        int index = size();

        synchronized(_orderedKeys) {
            synchronized(_orderedValues) {
                // An existing key is taken out and put back at its old index, so its position is
                // kept. With keys [a,b,c], put(b,x) removes index 1 and adds b again at 1, leaving
                // [a,b,c] and returning b's old value.
                if (_orderedKeys.contains(key)) {
                    index = _orderedKeys.indexOf(key);
                    _orderedKeys.remove(index);
                    ret = _orderedValues.remove(index);
                }
                _orderedKeys.add(index, key);
                _orderedValues.add(index, value);

            }
        }


        return ret;
    }

    public void putAll(Map map) {
        /*
         * for each call to put within this loop, it, too, is synchronized, but four minds
         * are better than one, so you can't be too safe
         */
        synchronized(_orderedKeys) {
            // put takes these same two locks again. Java monitors are reentrant, so holding them
            // here keeps the whole copy from interleaving with other puts or removals on this map.
            synchronized(_orderedValues) {
                Map.Entry entry = null;
                for (Iterator iter=map.entrySet().iterator(); iter.hasNext(); ) {
                    entry = (Map.Entry)iter.next();
                    this.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    public Object remove(Object key) {
        Object ret = null;
        
        // synchronize these
        synchronized(_orderedKeys) {
            synchronized(_orderedValues) {
                if (_orderedKeys.contains(key)) {
                    int index = _orderedKeys.indexOf(key);
                    // Both lists shift later elements down by one. The entry and iterator index
                    // arithmetic below depends on this.
                    _orderedKeys.remove(index);
                    ret = _orderedValues.remove(index);
                }
            }
        }
        
        
        return ret;
    }

    public int size() {
        return _orderedKeys.size();
    }

    public Collection values() {
        // Copies the values into a LinkedHashSet, keeping their order; the result is detached from
        // this map.
        return new LinkedHashSet(_orderedValues);
    }

    /**
     * A Set view backed by the live lists. Only iteration, size, isEmpty, contains, equals and
     * hashCode work; contains is answered by looking up a key.
     */
    private class OrderedMapEntrySet implements Set {

        public Iterator iterator() {
            return new OrderedMapIterator();
        }

        public int size() {
            return OrderedMap.this.size();
        }

        public boolean isEmpty() {
            return OrderedMap.this.isEmpty();
        }

        public boolean contains(Object obj) {
            return OrderedMap.this.containsKey(obj);
        }

        public boolean equals(Object o) {
            if (!(o instanceof OrderedMapEntrySet)) return false;
            OrderedMap other = ((OrderedMapEntrySet) o).map();
            // Two entry sets are equal when their maps hold equal key lists and equal value lists,
            // order included.
            return _orderedKeys.equals(other._orderedKeys) && _orderedValues.equals(other._orderedValues);
        }

        private OrderedMap map() {
            return OrderedMap.this;
        }

        public int hashCode() {
            return OrderedMap.this.hashCode();
        }

        // unsupported implemented methods
        public Object[] toArray() {
            throw new UnsupportedOperationException();
        }

        public Object[] toArray(Object[] a) {
            throw new UnsupportedOperationException();
        }

        public boolean add(Object obj) {
            throw new UnsupportedOperationException();
        }

        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }
        
        public boolean containsAll(Collection c) {
            throw new UnsupportedOperationException();
        }

        public boolean addAll(Collection c) {
            throw new UnsupportedOperationException();
        }

        public boolean retainAll(Collection c) {
            throw new UnsupportedOperationException();
        }

        public boolean removeAll(Collection c) {
            throw new UnsupportedOperationException();
        }

        public void clear() {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Refers to its entry by index rather than by key. After a removal shifts the lists, it reads
     * whatever entry now sits at that index.
     */
    private class OrderedMapEntry implements Map.Entry {

        private int _entryIndex = 0;

        protected OrderedMapEntry(int entryIndex) {
            _entryIndex = entryIndex;
        }

        public Object getKey() {
            Object ret = null;
            try {
                ret = _orderedKeys.get(_entryIndex);
            } catch (IndexOutOfBoundsException e) {
                // do nothing, leave ret set to null
            }
            return ret;
        }

        public Object getValue() {
            Object ret = null;
            try {
                ret = _orderedValues.get(_entryIndex);
            } catch (IndexOutOfBoundsException e) {
                // do nothing, leave ret set to null
            }
            return ret;
        }

        public int hashCode() {
            Object key = getKey();
            Object value = getValue();
            return (key == null ? 0 : key.hashCode()) + (value == null ? 0 : value.hashCode());
        }

        /**
        This is how an entry may reset its own value.
         */
        public Object setValue(Object value) {
            Object oldValue = getValue();
            // Writes through put with the current key, which keeps the entry at its index.
            OrderedMap.this.put(getKey(), value);
            return oldValue;
        }	
    }

    private class OrderedMapIterator implements java.util.Iterator {

        private int _index = 0;
        private int _lastRemovalIndex = -1;

        public boolean hasNext() {
            // Rereads size on every call, so keys appended during iteration are still visited.
            return _index < OrderedMap.this.size();
        }

        // entries are created on demand from the current index
        public Object next() {
            OrderedMapEntry entry = new OrderedMapEntry(_index);
            _index++;
            return entry;
        }

        public void remove() {
            if (_index < 1) 
                throw new IllegalStateException("Cannot remove element " +
                "before calling iterator.next()");
            // Blocks a second remove until next has been called again.
            if (_lastRemovalIndex == (_index - 1)) 
                throw new IllegalStateException("Cannot remove element if " + 
                        "remove() has already been called after the last call " +
                "to the next() method");
            _lastRemovalIndex = _index - 1;
            OrderedMapEntry prevEntry = new OrderedMapEntry(_lastRemovalIndex);
            Object removalKey = prevEntry.getKey();
            if (removalKey == null) return;
            OrderedMap.this.remove(removalKey);
            // later entries shifted down by one, so step back to visit the next one
            _index--;
            // Trace with keys [a,b,c]: two next calls leave _index at 2. remove deletes b and
            // _index drops to 1, so the next call returns c. _lastRemovalIndex is now 0, which
            // equals _index-1, so an immediate second remove throws.
            _lastRemovalIndex = _index - 1;
        }
    }
}
