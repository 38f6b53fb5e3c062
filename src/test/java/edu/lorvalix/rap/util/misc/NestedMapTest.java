/*
 * Checks that NestedMap.serialize keeps a child map stored under a key that is not a String.
 */
package edu.lorvalix.rap.util.misc;

import static org.junit.Assert.assertArrayEquals;

import java.util.List;

import org.junit.Test;

public class NestedMapTest
{
    @Test
    public void serializeKeepsChildrenOfNonStringKeys()
    {
        NestedMap child = new NestedMap();
        child.put(Integer.valueOf(2), "b");
        NestedMap root = new NestedMap();
        // Stores value "a" under Integer key 1, with child as the nested map for that entry.
        root.put(Integer.valueOf(1), "a", child);
        List serialized = root.serialize();
        // The expected rows pair the root marker with the key 1, then list the keys along the
        // path, 1 then 2, as strings, then their values "a" and "b" in the same order.
        assertArrayEquals(new String[] { "rootMapId", "1" }, (String[]) serialized.get(0));
        assertArrayEquals(new String[] { "1", "2" }, (String[]) serialized.get(1));
        assertArrayEquals(new String[] { "a", "b" }, (String[]) serialized.get(2));
    }
}
