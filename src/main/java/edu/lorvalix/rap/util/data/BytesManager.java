package edu.lorvalix.rap.util.data;

import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.util.Arrays;
import java.util.logging.Logger;

public class BytesManager extends ValuesManager {
   
    private static final Logger _log = Logger.getLogger(BytesManager.class.getName());

    public BytesManager() {
    }
    
    /**
     * Any Number type is accepted; the base class does the actual comparison.
     */
    @Override
    public boolean valueEquals(Object otherValue, Object valuesArray, int index) {
        if (!(otherValue instanceof Number)) {
            return false;
        }
        return super.valueEquals(otherValue, valuesArray, index);
    }

    @Override
    public Object castValue(Object value) {
        // if object is not a Number, there's no sensible way to convert it
        // to a primitive, so just return the value
        if (!(value instanceof Number)) {
            return value;
        }

        // byteValue narrows with wraparound: 300 becomes 44, and 200 becomes -56.
        return ((Number)value).byteValue();
    }

    /**
     * Sort the given data.
     *
     * <p>Note: passed in array is modified.
     *
     * @param valuesArray the array of values to sort.
     *
     * @return the sorted array.
     */
    @Override
    public Object sort(Object valuesArray) throws Exception {
        byte[] arr = (byte[])valuesArray;
        Arrays.sort(arr);
        return arr;
    }

    @Override
    public Object createArray(final int arraySize) {
        return new byte[arraySize];
    }

    /**
     * Create an array initialized to a particular number.
     *
     * @param arraySize the size of the array.
     * @param value the Number to fill the array with.
     *
     * @return the array.
     */
    @Override
    public Object createArray(final int arraySize, final Object value) {
        byte[] data = (byte[])createArray(arraySize);
        Arrays.fill(data, ((Number)value).byteValue());
        return data;
    }

    @Override
    public int getArraySize(Object values) {
        return ((byte[])values).length;
    }

    @Override
    public Object convertValues(Object values, UnitConverter converter)
        throws ConversionException {
        // round the result because we're going from double to int
        byte[] byteValues = (byte[])values;
        for (int i = 0; i< byteValues.length; i++) {
            // The conversion is written back into the caller's array. Rounded results outside
            // -128..127 wrap when cast, so 130.4 becomes 130 and then -126.
            byteValues[i] = (byte)(int)Math.round(converter.convert( (double)byteValues[i]));
        }
        return byteValues;
    }

    @Override
    public Object convertValue(Object value, UnitConverter converter)
        throws ConversionException {

        // A one-element temporary array lets the scalar reuse the array conversion.
        byte[] array = new byte[]{((Number)value).byteValue()};
        array = (byte[])convertValues(array, converter);
        return new Byte(array[0]);
    }

    /**
     * Get the value at the requested index
     *
     * @param valuesArray the array of values.
     * @param index the index to get the value from.
     *
     * @return value (as a wrapper object) or null if there is a problem.
     */
    @Override
    public Object getValue(Object valuesArray, int index) {
        byte[] values = (byte[])valuesArray;

        if (null == values || index > values.length - 1) {
            String msg =
                null == values ? "values are null" : "index " + index + " is out of bounds";
            _log.warning("BytesManager.getValue: " + msg);
            return null;
        }

        return new Byte(values[index]);
    }

    @Override
    public Object getAxisMinMax(Object axisValues) {
        byte[] data = (byte[])axisValues;
        byte min = Byte.MAX_VALUE;
        byte max = Byte.MIN_VALUE;

        for (int i = 0; i < data.length; i++) {
            if (Double.isNaN(data[i])) {
                continue;
            }
            if (data[i] < min) {
                min = data[i];
            }
            if (data[i] >max) {
                max = data[i];
            }
        }
        // An empty array leaves the starting values in place, and the result is {0, 0}.
        if(min > max) {
            min = 0;
            max = 0;
        }
        return new byte[]{min,max};
    }

    @Override
    public Object getCellMinMax(Object cellValues, double badValue, double missingValue) {
        byte[] data = (byte[])cellValues;
        byte min = Byte.MAX_VALUE;
        byte max = Byte.MIN_VALUE;

        for (int i=0; i<data.length; i++) {
            // The bad and missing values are cast to byte before comparing, so they match after
            // wraparound; for example, a missing value of -9999.0 excludes stored bytes of -15.
            if (data[i] < min && !matchesFlag(data[i], missingValue) &&
                !matchesFlag(data[i], badValue)) {
                min = data[i];
            }

            if (data[i] > max && !matchesFlag(data[i], missingValue) &&
                !matchesFlag(data[i], badValue)) {
                max = data[i];
            }
        }

        // Returns null when no byte survives the bad/missing filter, so callers must check before
        // calling getMin or getMax.
        if (min > max || min == Byte.MAX_VALUE || max == Byte.MIN_VALUE) {
            return null;
        }

        return new byte[]{min,max};
    }

    /**
     * Reads index 1 of the {min, max} array built by the MinMax methods.
     */
    @Override
    public double getMax(Object minMaxArray) {
        return (double)((byte[])minMaxArray)[1];
    }
    @Override
    public double getMin(Object minMaxArray) {
        return (double)((byte[])minMaxArray)[0];
    }

    @Override
    public boolean hasValidData(Object values,double badValue, double missingValue) {
        byte[] bytesArray = (byte[])values;
        for (int i=0; i<bytesArray.length; i++) {
            // Stops at the first byte that differs from both the bad and missing values, each cast
            // to byte.
            if (!Double.isNaN((double)bytesArray[i]) &&
                !matchesFlag(bytesArray[i], badValue) &&
                !matchesFlag(bytesArray[i], missingValue)) {
                return true;
            }
        }
        return false;
    }

    /** A NaN flag means no flag is defined and matches nothing. */
    private static boolean matchesFlag(byte value, double flag) {
        return !Double.isNaN(flag) && value == (byte)flag;
    }

    /**
     * Sets the value at the index to the new value.
     *
     *  @param valueIndex the index in the array to set
     *  @param values the array of values
     *  @param value the value to set
     */
    @Override
    public void setValue(int valueIndex, Object values, Object value) throws Exception {
        // we rely on the ClassCast exception to catch non-numbers.
        byte [] data = (byte []) values;
        // The value is converted before the bounds check, and byteValue narrows large numbers with
        // wraparound.
        byte newValue = ((Number)value).byteValue();

        if (data.length-1 < valueIndex) {
            throw new Exception("BytesManager.setValue: data has fewer than " +
                    (valueIndex+1)+" data points.");
        }

        data[valueIndex] = newValue;
    }
}
