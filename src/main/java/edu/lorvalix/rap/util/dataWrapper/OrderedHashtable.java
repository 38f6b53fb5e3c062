package edu.lorvalix.rap.util.dataWrapper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**  
 * A Hashtable that will maintain elements in order of insertion.
 * The behavior of this object can otherwise be expected to be that of a Hashtable.
 */

public class OrderedHashtable
{
    /**  Underlying hashtable */
    private Hashtable h;
    /**  Vector used to maintain order */
    private Vector v;

    /**  Constructor
     */
    public OrderedHashtable()
    {
        // h holds the mappings and v holds the keys in insertion order. Every mutator must update
        // both. Hashtable rejects null keys and values.
        h = new Hashtable();
        v = new Vector();
    }

    public OrderedHashtable(int initialCapacity)
    {
        h = new Hashtable(initialCapacity);
        v = new Vector(initialCapacity);
    }

    public OrderedHashtable(OrderedHashtable oh)
    {
        this();
        Enumeration e = oh.keys();
        while (e.hasMoreElements())
        {
            Object key = e.nextElement();
            Object value = oh.get(key);
            put(key, value);
        }
    }

    /**  Puts the specified element into the Hashtable, using the
     *  specified key. Duplicate elements will be stored only once by key.
     */
    public Object put(Object key, Object value)
    {
        // Returns the previous value or null. Re-putting an existing key keeps its original
        // position.
        Object o = get(key);
        h.put(key, value);
        // Vector.contains is a linear scan, so each put is O(n) in the number of keys.
        if (!v.contains(key))
        {
            v.add(key);
        }
        return o;
    }

    /**  Puts the specified element into the Hashtable, using the
     *  specified key and try to put it into the specified index.
     */
    public Object put(int index, Object key, Object value)
    {
        Object o = get(key);
        h.put(key, value);
        // The index is used only for a new key. An existing key keeps its position.
        if (!v.contains(key))
        {
            v.add(index, key);
        }
        return o;
    }

    /**  Returns the value for the specified key
     */
    public Object get(Object key)
    {
        return h.get(key);
    }

    /**  Returns the value at the specified index in insertion order. Note that zero-bases array
     *  indexing will be used.
     */
    public Object get(int index)
    {
        // The index is a position in insertion order, not a key.
        return h.get(v.get(index));
    }

    /**
     * Allows access to the keys in order of insertion.
     */
    public Enumeration keys()
    {
        return v.elements();
    }

    /**
     * Allows access to the data elements in order of insertion
     */
    public Enumeration elements()
    {
        return new Enum(this);
    }

    /**  Allows putting other OrderedHashtables into this table by FIFO.
     */
    public void putAll(OrderedHashtable oh)
    {
        Enumeration e = oh.keys();
        while (e.hasMoreElements())
        {
            Object key = e.nextElement();
            Object value = oh.get(key);
            put(key, value);
        }
    }

    /**
     * Removes the specified key from the table
     */
    public Object remove(Object key)
    {
        // Returns null when the key is absent.
        Object o = h.get(key);
        h.remove(key);
        v.remove(key);
        return o;
    }

    // ////////////// not ordered ////////////////////

    /**
     * Clears the table
     */
    public void clear()
    {
        h.clear();
        v.clear();
    }

    /**
     * Returns a boolean indicating whether the given value
     * exists in the OrderedHashtable
     */
    public boolean contains(Object value)
    {
        // Checks values, not keys, as Hashtable.contains does. This is the same test as
        // containsValue.
        return h.contains(value);
    }

    /**
     * Returns a boolean indicating whether the given key
     * exists in the OrderedHashtable
     */
    public boolean containsKey(Object key)
    {
        return v.contains(key);
    }

    /**
     * Returns a boolean indicating whether the given value
     * exists in the OrderedHashtable
     */
    public boolean containsValue(Object value)
    {
        return h.contains(value);
    }

    /**
     * Returns a boolean indicating whether the OrderedHashtable
     * is totally empty.
     */
    public boolean isEmpty()
    {
        return v.isEmpty();
    }

    /**
     * Returns the total size of this OrderedHashtable
     */
    public int size()
    {
        return v.size();
    }

    /**
     * Utility
     */
    public String toString()
    {
        // Prints in Hashtable order, not insertion order.
        return h.toString();
    }

    /**
     * Utility
     */
    public Object clone()
    {
        // Shallow: the copy shares the same key and value objects.
        return new OrderedHashtable(this);
    }


    class Enum implements Enumeration
    {
        OrderedHashtable oh;
        private int n, c;

        public Enum(OrderedHashtable oh)
        {
            this.oh = oh;
            // The size is fixed when the enumeration is created.
            n = oh.size();
            c = 0;
        }

        public boolean hasMoreElements()
        {
            return c < n;
        }

        public Object nextElement()
        {
            return oh.get(c++);
        }
    }
}
