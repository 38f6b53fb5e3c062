package edu.lorvalix.rap.util.data;

import java.util.Arrays;
import java.util.logging.Logger;

public class BooleansManager extends ValuesManager {

    private static final Logger _log = Logger.getLogger(BooleansManager.class.getName());

    public BooleansManager() {
    }

    /**
     * Non-Boolean values never match, so the base comparison only ever sees Booleans.
     */
    @Override
    public boolean valueEquals(Object otherValue, Object valuesArray, int index) {
        if (!(otherValue instanceof Boolean)) {
            return false;
        }
        return super.valueEquals(otherValue, valuesArray, index);
    }

    @Override
    public Object castValue(Object value) {
        // if object is not a Boolean, there's no sensible way to convert it
        // to a boolean primitive, so just return the value
        if (!(value instanceof Boolean)) {
            return value;
        }
        // The primitive is autoboxed again by the Object return type.
        return ((Boolean)value).booleanValue();
    }

    /**
     * Sort the given data so that all true values precede the false values.
     *
     * <p>Note: a new array is returned; the passed in array is not modified.
     *
     * @param valuesArray the array of values to sort.
     *
     * @return the sorted array.
     */
    @Override
    public Object sort(Object valuesArray) throws Exception {
        boolean[] origArray = (boolean[])valuesArray;
        // A counting pass: each true is written to the front, and the rest of the array stays
        // false. Example: {false, true, true, false} gives trueCount 2 and {true, true, false,
        // false}.
        boolean[] sortedArray = new boolean[origArray.length];

        int trueCount = 0;
        for (int i=0; i < origArray.length; i++) {
            if (origArray[i]) {
                sortedArray[trueCount] = true;
                trueCount++;
            }
        }
        
        for (int i=trueCount; i < origArray.length; i++) {
                sortedArray[i] = false;
        }

        return sortedArray;
    }

    /**
     * Create an empty array.
     *
     * @param arraySize the size of the array.
     *
     * @return the array.
     */
    @Override
    public Object createArray(int arraySize) {
        return new boolean[arraySize];
    }
    
    /**
     * Create an array initialized to a particular value.
     *
     * @param arraySize the size of the array.
     * @param value the Boolean value to fill the array with.
     *
     * @return the array.
     */
    @Override
    public Object createArray(int arraySize, Object value) {
        boolean[] data = (boolean[])createArray(arraySize);
        // value must be a Boolean; a null value or another type throws before the array is
        // returned.
        Arrays.fill(data, ((Boolean)value).booleanValue());
        return data;
    }

    @Override
    public int getArraySize(Object values) {
        return ((boolean[])values).length;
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
        boolean[] values = (boolean[])valuesArray;

        // Casting null succeeds, so a null array reaches this check and is logged rather than
        // throwing.
        if (null == values || index > values.length - 1) {
            String msg =
                null == values ? "values are null" : "index " + index + " is out of bounds";
            _log.warning("BooleansManager.getValue: " + msg);
            return null;
        }

        return new Boolean(values[index]);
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
        boolean [] data = (boolean []) values;
        // The value is unboxed before the bounds check, so a non-Boolean throws ClassCastException
        // whatever the index is.
        boolean newValue = ((Boolean)value).booleanValue();

        if (data.length-1 < valueIndex) {
            throw new Exception("BooleansManager.setValue: data has fewer than " +
                    (valueIndex+1)+" data points.");
        }

        data[valueIndex] = newValue;
    }
}
