package edu.lorvalix.rap.util.data;

import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Utility to deal with long[] of data values, axis values or
 * null values that indicate the extent of {@link NDimDataSet}
 */

public class LongsManager extends ValuesManager {
    
    private static final Logger _log = 
      Logger.getLogger(LongsManager.class.getName());

    @Override
    public boolean valueEquals(final Object other, final Object valuesArray,
                               final int index) {
        // A non-Number never matches a long entry; only Numbers go on to the base comparison.
        if (! (other instanceof Number)) {
            return false;
        }
        return super.valueEquals(other, valuesArray, index);
    }

    @Override
    public Object castValue(final Object value) {
        // Non-Number values pass through unchanged. Numbers are truncated toward zero, e.g. 2.9
        // becomes 2.
        if (! (value instanceof Number)) {
            return value;
        }
        final long f = ((Number) value).longValue();
        return f;
    }

    @Override
    public Object sort(final Object valuesArray) throws Exception {
        // Sorts the caller's array in place and returns that same array.
        Arrays.sort((long[]) valuesArray);
        return valuesArray;
    }

    @Override
    public Object createArray(final int arraySize) {
        return new long[arraySize];
    }

    @Override
    public Object createArray(final int arraySize, final Object value) {
        final long[] data = (long[]) createArray(arraySize);
        // value must be a Number and is truncated to long.
        Arrays.fill(data, ((Number) value).longValue());
        return data;
    }

    @Override
    public int getArraySize(final Object values) {
        return ((long[]) values).length;
    }

    @Override
    public Object convertValues(final Object values, 
                                final UnitConverter converter)
        throws ConversionException {
        final long[] longValues = (long[]) values;
        for (int i=0; i < longValues.length; i++) {
            // Converts in place. Each value passes through a double, so longs above 2^53 lose
            // precision. Rounded results outside the long range clamp to Long.MIN_VALUE or
            // Long.MAX_VALUE, and NaN becomes 0.
            longValues[i] = Math.round(converter.convert(longValues[i]));
        }
        return longValues;
    }
    
    @Override
    public Object convertValue(Object value, 
                               final UnitConverter converter)
        throws ConversionException {
        long[] array = new long[] {((Number) value).longValue()};
        array = (long[]) convertValues(array, converter);
        return new Long(array[0]);
    }


    @Override
    public Object getValue(final Object valuesArray, final int index) {
        final long[] values = (long[]) valuesArray;
        // A null array or an index past the end logs a warning and yields null instead of
        // throwing.
        if (null == values || index > values.length-1) {
            final String msg = 
              (null == values) ? "values are null" : ("index " + index + 
                                                        " is out of bounds");
            _log.warning("LongsManager.getValue: " + msg);
            return null;
        }
        return new Long(values[index]);
    }

    /**
     * @arg axisValues array of axis values
     * @returns array containing two values of the min and max for the
     * axis.  If the axis array has no valid values, 0 is returned
     * for both min and max.
     */
    @Override
    public Object getAxisMinMax(final Object axisValues) {
        final long[] data = (long[]) axisValues;
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (int i=0; i < data.length; i++) {
            // A long widened to double is never NaN, so every entry takes part.
            if (! Double.isNaN(data[i])) {
            if (data[i] < min) {
                min = data[i];
            }
            if (data[i] > max) {
                max = data[i];
            }
	    }
        }
        // An empty axis gives {0, 0} rather than NaN, the same pair as an axis whose only value is
        // 0.
        if (min > max) {
            min = 0;
            max = 0;
        }
        return new long[] {min, max};
    }

    @Override
    public Object getCellMinMax(final Object cellValues,
                                final double badValue,
                                final double missingValue) {
        final long[] data = (long[]) cellValues;
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (int i=0; i < data.length; i++) {
            // Bad and missing values are truncated to long before comparing, e.g. a bad value of
            // -9999.5 excludes entries of -9999.
            if (data[i] < min
                && !matchesFlag(data[i], missingValue)
                && !matchesFlag(data[i], badValue)) {
                min = data[i];
            }
            if (data[i] > max
                  && !matchesFlag(data[i], missingValue)
                  && !matchesFlag(data[i], badValue)) {
                max = data[i];
            }
        }
        // No usable cell values gives null here, whereas the axis version gives {0, 0}.
        if (min > max || min == Long.MAX_VALUE || max == Long.MIN_VALUE) {
            return null;
        }
        return new long[] {min, max};
    }

    @Override
    public double getMax(final Object minMaxArray) {
        // The pair is laid out as {min, max}. Longs above 2^53 lose precision as doubles.
        long max = ((long[]) minMaxArray)[1];
        return (double) max;
    }

    @Override
    public double getMin(final Object minMaxArray) {
        long min = ((long[]) minMaxArray)[0];
        return (double) min;
    }

    /**
     * Examines the object to determine if any of the values in the
     * array are valid values.  Useful for rejecting grids that have
     * no valid data values.
     * @param values An array of values stored as an object since we
     * do not know the type beforehand.
     * @return true if any of the values are not NaN, bad data or missing.
     * @see NDimDataSet
     */

    @Override
    public boolean hasValidData(final Object values, final double badValue, 
                                final double missingValue) {
        final long[] longsArray = (long[]) values;
        for (int i=0; i < longsArray.length; i++) {
            // Returns on the first entry that is neither bad nor missing. An empty array gives
            // false.
            if (! Double.isNaN(longsArray[i])
                && !matchesFlag(longsArray[i], badValue)
                && !matchesFlag(longsArray[i], missingValue)) {
                return true;
            }
        }
        return false;
    }

    /** A NaN flag means no flag is defined and matches nothing. */
    private static boolean matchesFlag(final long value, final double flag) {
        return !Double.isNaN(flag) && value == (long) flag;
    }

    @Override
    public void setValue(int valueIndex, Object values, Object value) 
      throws Exception {
        final long[] data = (long[]) values;
        // The value is converted before the index check, so a non-Number fails with a
        // ClassCastException first.
        final long longValue = ((Number) value).longValue();
        if (data.length-1 < valueIndex) {
            throw new Exception("LongsManager.setValue: data has fewer than "
                                + (valueIndex+1) + " data points.");
        }
        data[valueIndex] = longValue;
    }

}
