package edu.lorvalix.rap.util.data;

import java.util.Arrays;
import java.util.logging.Logger;

public class CharsManager extends ValuesManager {

    private static final Logger _log = Logger.getLogger(CharsManager.class.getName());

    public CharsManager() {
    }

    @Override
    public boolean valueEquals(Object otherValue, Object valuesArray, int index) {
        if (!(otherValue instanceof Character)) {
            return false;
        }
        return super.valueEquals(otherValue, valuesArray, index);
    }

    /**
     * Only Character values are unboxed; anything else is returned as is.
     */
    @Override
    public Object castValue(Object value) {
        // if object is not a Character, there's no sensible way to convert it
        // to a primitive, so just return the value
        if (!(value instanceof Character)) {
            return value;
        }

        return ((Character)value).charValue();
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
        char[] arr = (char[])valuesArray;
        // Sorts in place by numeric char value, which is UTF-16 code unit order.
        Arrays.sort(arr);
        return arr;
    }

    @Override
    public Object createArray(final int arraySize) {
        return new char[arraySize];
    }

    /**
     * Create an array initialized to a particular value.
     *
     * @param arraySize the size of the array.
     * @param value the Character to fill the array with.
     *
     * @return the array.
     */
    @Override
    public Object createArray(final int arraySize, final Object value) {
        char[] data = (char[])createArray(arraySize);
        // value must be a Character; a null value or another type throws here.
        Arrays.fill(data, ((Character)value).charValue());
        return data;
    }

    @Override
    public int getArraySize(Object values) {
        return ((char[])values).length;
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
        char[] values = (char[])valuesArray;

        // A null array passes the cast and is logged here instead of throwing.
        if (null == values || index > values.length - 1) {
            String msg =
                   null == values ? "values are null" : "index " + index + " is out of bounds";
            _log.warning("CharsManager.getValue: " + msg);
            return null;
        }

        return new Character(values[index]);
    }

    /**
     * Callers must handle a null result; getMin and getMax return NaN whatever array they are
     * given.
     */
    @Override
    public Object getAxisMinMax(Object axisValues) {
        // char axes have no min/max
        return null;
    }

    /**
     * Do nothing since chars do not have minimum or maximum values
     *
     */
    @Override
    public double getMax(Object minMaxArray) {
        return Double.NaN;
    }
    /**
     * Do nothing since chars do not have minimum or maximum values
     *
     */
    @Override
    public double getMin(Object minMaxArray) {
        return Double.NaN;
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
        char [] data = (char []) values;
        // A non-Character value throws ClassCastException before the bounds check.
        char newValue = ((Character)value).charValue();

        if (data.length-1 < valueIndex) {
            throw new Exception("CharsManager.setValue: data has fewer than " +
                    (valueIndex+1)+" data points.");
        }

        data[valueIndex] = newValue;
    }
}
