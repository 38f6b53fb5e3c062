package edu.lorvalix.rap.util.data;

import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Utility to deal with int[] of data values, axis values or
 * null values that indicate the extent of {@link NDimDataSet}
 */

public class IntsManager extends ValuesManager {

    
    private static final Logger _log =
      Logger.getLogger(IntsManager.class.getName());

    @Override
    public boolean valueEquals(final Object other, final Object valuesArray,
                               final int index) {
        // A non-Number never matches an int entry; only Numbers go on to the base comparison.
        if (! (other instanceof Number)) {
            return false;
        }
        return super.valueEquals(other, valuesArray, index);
    }

    @Override
    public Object castValue(final Object value) {
        if (! (value instanceof Number)) {
            return value;
        }
        // Numbers are truncated toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2. Non-Number
        // values pass through unchanged.
        final int i = ((Number) value).intValue();
        return i;
    }
    
    @Override
    public Object sort(final Object valuesArray) throws Exception {
        // Sorts the caller's array in place and returns that same array.
        Arrays.sort((int[]) valuesArray);
        return valuesArray;
    }

    @Override
    public Object createArray(final int arraySize) {
        return new int[arraySize];
    }

    @Override
    public int getArraySize(final Object values) {
        return ((int[]) values).length;
    }

    @Override
    public Object createArray(final int arraySize, final Object value) {
        final int[] data = (int[]) createArray(arraySize);
        // value must be a Number and is truncated to int, e.g. 7.8 fills with 7.
        Arrays.fill(data, ((Number) value).intValue());
        return data;
    }

    
    @Override
    public Object convertValues(final Object values, 
                                final UnitConverter converter)
        throws ConversionException {
        final int[] intValues = (int[]) values;
        for (int i=0; i < intValues.length; i++) {
            // Converts in place. Results are rounded to nearest, e.g. 2.5 becomes 3 and -2.5
            // becomes -2, then cut to int; results outside the int range wrap.
            intValues[i] = (int) Math.round(converter.convert(intValues[i]));
        }
        return intValues;
    }

    @Override
    public Object convertValue(Object value, 
                               final UnitConverter converter)
        throws ConversionException {
        // The input is truncated to int before conversion, and the converted result is rounded.
        int[] array = new int[] {((Number) value).intValue()};
        array = (int[]) convertValues(array, converter);
        return new Integer(array[0]);
    }


    @Override
    public Object getValue(final Object valuesArray, final int index) {
        final int[] values = (int[]) valuesArray;
        // A null array or an index past the end logs a warning and yields null instead of
        // throwing.
        if (null == values || index > values.length-1) {
            final String msg = 
              (null == values) ? "values are null" : 
              ("index " + index + " is out of bounds");
            _log.warning("IntsManager.getValue: " + msg);
            return null;
        }
        return new Integer(values[index]);
    }

    /**
     * @arg axisValues array of axis values
     * @returns array containing two values of the min and max for the
     * axis.  If the axis array has no valid values, 0 is returned
     * for both min and max.
     */
    @Override
    public Object getAxisMinMax(final Object axisValues) {
        final int[] data = (int[]) axisValues;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i=0; i < data.length; i++) {
            // An int widened to double is never NaN, so every entry takes part.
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
        return new int[] {min, max};
    }

    @Override
    public Object getCellMinMax(final Object cellValues,
                                final double badValue,
                                final double missingValue) {
        final int[] data = (int[]) cellValues;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i=0; i < data.length; i++) {
            // Bad and missing values are truncated to int before comparing, e.g. a missing value
            // of -9999.9 excludes entries of -9999.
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
        if (min > max || min == Integer.MAX_VALUE 
            || max == Integer.MIN_VALUE) {
            return null;
        }
        return new int[] {min, max};
    }

    @Override
    public double getMax(final Object minMaxArray) {
        // The pair is laid out as {min, max}, as built by getAxisMinMax and getCellMinMax.
        int max = ((int[]) minMaxArray)[1];
        return (double) max;
    }

    @Override
    public double getMin(final Object minMaxArray) {
        int min = ((int[]) minMaxArray)[0];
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
        final int[] intsArray = (int[]) values;
        for (int i=0; i < intsArray.length; i++) {
            // Returns on the first entry that is neither bad nor missing. An empty array gives
            // false.
            if (! Double.isNaN(intsArray[i])
                && !matchesFlag(intsArray[i], badValue)
                && !matchesFlag(intsArray[i], missingValue)) {
                return true;
            }
        }
        return false;
    }

    /** A NaN flag means no flag is defined and matches nothing. */
    private static boolean matchesFlag(final int value, final double flag) {
        return !Double.isNaN(flag) && value == (int) flag;
    }

    @Override
    public void setValue(int valueIndex, Object values, Object value)
      throws Exception {
        final int[] data = (int[]) values;
        // The value is converted before the index check, so a non-Number fails with a
        // ClassCastException first.
        final int intValue = ((Number) value).intValue();
        if (data.length-1 < valueIndex) {
            throw new Exception("IntsManager.setValue: data has fewer than "
                                 + (valueIndex+1) + " data points.");
        }
        data[valueIndex] = intValue;
    }

}
