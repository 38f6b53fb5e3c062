package edu.lorvalix.rap.util.misc;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class consists exclusively of static methods that operate on or return
 * equality checks.  It is mostly included for convenience and brevity. For
 * example, some methods have trivial implementations which aren't necessarily
 * documented by those methods.
 * 
 */
public class EqualsUtil {

    /**
     * Since {@link Object}.equals() does not handle null objects, this method
     * allows for this case to be compared so that nulls in objects can be
     * handled rather than thrown as {@link NullPointerException}s.
     * 
     * @param x
     *          Object to compare to y.
     * @param y
     *          Object to compare to x.
     * @return {@code true} if both x and y pass null checks and
     *          {@code x.equals(y)} is true.  {@code true} if both x and y are
     *          null.  {@code false} otherwise.
     */
    public static boolean nullEquals(Object x, Object y) {
        // Both null gives true; exactly one null gives false.
        if (null == x || null == y) {
            return null == x && null == y;
        }
        return x.equals(y);
    }

    /**
     * Compares the contents of the elements in two collections, ignoring the
     * order that the collections contain the elements in.
     * 
     * @param col1
     *          Collection to compare to col2.
     * @param col2
     *          Collection to compare to col1.
     * @return {@code true} if both collections have the same size and every
     *          element of col1 is contained in col2, {@code false} otherwise.
     */
    public static boolean unorderedEquals(Collection col1, Collection col2) {
        // Only membership is checked after the size test, not how often each element occurs. [a,
        // a, b] and [a, b, b] compare equal.
        if (col1.size() != col2.size())
            return false;
        // Two empty collections are equal.
        if (col1.size() == 0)
            return true;
        Iterator i = col1.iterator();
        while (i.hasNext()) 
            if (!col2.contains(i.next())) 
                return false;            
        return true;
    }
    
    /**
     * Arrays.asList wraps the arrays, so the same membership-only rule applies. A null array
     * throws NullPointerException.
     */
    public static boolean unorderedEquals(Object[] array1, Object[] array2) {
        return EqualsUtil.unorderedEquals(Arrays.asList(array1), 
                Arrays.asList(array2));
    }
    
}
