/*
 * Three-way comparison helpers that order nulls before or after every non-null value, as the
 * nullFirst flag says, and otherwise use natural String or Comparable order. Both public methods
 * hand any case with a null to compareNullValues.
 */
package edu.lorvalix.rap.util.misc;

public class CompareUtil {

    public static final int BEFORE = -1;
    public static final int AFTER = 1;
    public static final int SAME = 0;

    public static int nullCompare(String str1, String str2, boolean caseSensitive, 
            boolean nullFirst) {
        boolean null1 = str1 == null;
        boolean null2 = str2 == null;
        if (null1 || null2) {
            return compareNullValues(null1, null2, nullFirst);
        } else {
            if (caseSensitive) {
                return str1.compareTo(str2);
            } else {
                // CASE_INSENSITIVE_ORDER compares character by character with case folded, so
                // "abc" and "ABC" compare as 0.
                return String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
            }
        }
    }

    public static int nullCompare(Comparable obj1, Comparable obj2, boolean nullFirst) {
        boolean null1 = obj1 == null;
        boolean null2 = obj2 == null;
        if (null1 || null2) {
            return compareNullValues(null1, null2, nullFirst);
        } else {
            return obj1.compareTo(obj2);
        }
    }

    protected static int compareNullValues(boolean firstValueNull, boolean secondValueNull, 
            boolean nullFirst) {
        // Two nulls compare equal. With nullFirst true, a null first argument against "x" gives
        // BEFORE (-1); with it false, the same call gives AFTER (1).
        if (firstValueNull && secondValueNull) return SAME;
        if (firstValueNull) {
            if (nullFirst) return BEFORE;
            else return AFTER;
        }
        if (secondValueNull) {
            if (nullFirst) return AFTER;
            else return BEFORE;
        }
        throw new RuntimeException("Neither value is null");
    }

}
