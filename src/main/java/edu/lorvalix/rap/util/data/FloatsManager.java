package edu.lorvalix.rap.util.data;

import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Utility to deal with float[] of data values, axis values or
 * null values that indicate the extent of {@link NDimDataSet}
 */

public class FloatsManager extends ValuesManager {
    
    private static final Logger _log =
      Logger.getLogger(FloatsManager.class.getName());

    /**
     * A non-Number never matches a float entry; only Numbers go on to the base comparison.
     */
    @Override
    public boolean valueEquals(final Object other, final Object valuesArray,
                               final int index) {
        if (! (other instanceof Number)) {
            return false;
        }
        return super.valueEquals(other, valuesArray, index);
    }

    @Override
    public Object castValue(final Object value) {
        // Non-Number values pass through unchanged. Numbers are narrowed to Float, e.g. the double
        // 0.1 becomes 0.1f, and longs above 2^24 may lose their low digits.
        if (! (value instanceof Number)) {
            return value;
        }
        final Float f = ((Number) value).floatValue();
        return f;
    }
    
    @Override
    public Object sort(final Object valuesArray) throws Exception {
        // Sorts the caller's array in place and returns that same array. NaN entries end up last.
        Arrays.sort((float[]) valuesArray);
        return valuesArray;
    }

    @Override
    public Object createArray(final int arraySize) {
        return new float[arraySize];
    }

    @Override
    public Object createArray(final int arraySize, final Object value) {
        final float[] data = (float[]) createArray(arraySize);
        // value must be a Number. Every element gets its float narrowing.
        Arrays.fill(data, ((Number) value).floatValue());
        return data;
    }

    @Override
    public int getArraySize(final Object values) {
        return ((float[]) values).length;
    }
    
    @Override
    public Object convertValues(final Object values, 
                                final UnitConverter converter)
        throws ConversionException {
        // Converts in place, so the caller's array is overwritten. Each double result is narrowed
        // back to float.
        final float[] floatValues = (float[]) values;
        for (int i=0; i < floatValues.length; i++) {
            floatValues[i] = (float) converter.convert(floatValues[i]);
        }
        return floatValues;
    }
    
    @Override
    public Object convertValue(Object value, 
                               final UnitConverter converter)
        throws ConversionException {
        // Goes through a one-element array so that single values and arrays are converted the same
        // way.
        float[] array = new float[] {((Number) value).floatValue()};
        array = (float[]) convertValues(array, converter);
        return new Float(array[0]);
    }

    @Override
    public Object getValue(final Object valuesArray, final int index) {
        final float[] values = (float[]) valuesArray;
        // A null array or an index past the end logs a warning and yields null instead of
        // throwing.
        if (null == values || index > values.length-1) {
            final String msg = 
              (null == values) ? "values are null" : 
              ("index " + index + " is out of bounds");
            _log.warning("FloatsManager.getCellValue: " + msg);
            return null;
        }
        return new Float(values[index]);
    }

    /**
     * @arg axisValues array of axis values
     * @returns array containing two values of the min and max for the
     * axis.  If the axis array has no valid values, NaN is returned
     * for both min and max.
     */
    @Override
    public Object getAxisMinMax(final Object axisValues) {
        final float[] data = (float[]) axisValues;
        float min = Float.MAX_VALUE;
        // The max starts at -Float.MAX_VALUE, the most negative finite float. Float.MIN_VALUE is
        // the smallest positive float and would never be beaten by an all-negative axis.
        float max = -Float.MAX_VALUE;
        for (int i=0; i < data.length; i++) {
            // NaN axis entries are skipped, so they never become the min or max.
            if (! Double.isNaN(data[i])) {
            if (data[i] < min) {
                min = data[i];
            }
            if (data[i] > max) {
                max = data[i];
            }
	    }
        }
        // If no entry was usable, as with an empty or all-NaN array, the starting bounds survive
        // and both are replaced by NaN.
        if (min > max || min == Float.MAX_VALUE || max == -Float.MAX_VALUE) {
            min = Float.NaN;
            max = Float.NaN;
        }
        final float[] minMaxPair = new float[] {min, max};
        return minMaxPair;
    }

    @Override
    public Object getCellMinMax(final Object cellValues,
                                final double badValue,
                                final double missingValue) {
        final float[] data = (float[]) cellValues;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i=0; i < data.length; i++) {
            // Entries equal to the missing or bad value are left out, compared after narrowing
            // those values to float. NaN entries fail every comparison and are never picked.
            if (data[i] < min
                && data[i] != (float) missingValue
                && data[i] != (float) badValue) {
                min = data[i];
            }
            if (data[i] > max
                && data[i] != (float) missingValue
                && data[i] != (float) badValue) {
                max = data[i];
            }
        }
        // No usable cell values gives null here, whereas the axis version gives a NaN pair.
        if (min > max || min == Float.MAX_VALUE || max == -Float.MAX_VALUE) {
            return null;
        }
        final float[] minMaxPair = new float[] {min, max};
        return minMaxPair;
    }

    @Override
    public double getMax(final Object minMaxArray) {
        // The pair is laid out as {min, max}, as built by getAxisMinMax and getCellMinMax.
        float max = ((float[]) minMaxArray)[1];
        return (double) max;
    }

    @Override
    public double getMin(final Object minMaxArray) {
        float min = ((float[]) minMaxArray)[0];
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
        final float[] floatsArray = (float[]) values;
        for (int i=0; i < floatsArray.length; i++) {
            // Returns on the first entry that is not NaN, bad or missing. An empty array gives
            // false.
            if (! Double.isNaN(floatsArray[i])
                    && floatsArray[i] != (float) badValue
                    && floatsArray[i] != (float) missingValue) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setValue(int valueIndex, Object values, Object value) 
      throws Exception {
        final float[] data = (float[]) values;
        // The value is narrowed before the index check, so a non-Number fails with a
        // ClassCastException even when the index is also too large.
        final float floatValue = ((Number) value).floatValue();
        if (data.length-1 < valueIndex) {
            throw new Exception("FloatsManager.setValue: data has fewer than "
                                 + (valueIndex+1) + " data points.");
        }
        data[valueIndex] = floatValue;
    }

}
