package edu.lorvalix.rap.util.data;

import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.util.Arrays;
import java.util.logging.Logger;

public class DoublesManager extends ValuesManager {

    private static final Logger _log = Logger.getLogger(DoublesManager.class.getName());

    public DoublesManager() {
    }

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
        // to a double primitive, so just return the value
        if (!(value instanceof Number)) {
            return value;
        }
        
        // Any Number widens or converts; for example, Integer 3 becomes 3.0.
        return ((Number)value).doubleValue();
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
        double[] arr = (double[]) valuesArray;
        // Sorts the caller's array in place; NaN values sort after all other values.
        Arrays.sort(arr);
        return arr;
    }

    @Override
    public Object createArray(final int arraySize) {
        return new double[arraySize];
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
        double[] data = (double[])createArray(arraySize);
        Arrays.fill(data, ((Number)value).doubleValue());
        return data;
    }

    @Override
    public int getArraySize(Object values) {
        return ((double[])values).length;
    }

    @Override
    public Object convertValues(Object values, UnitConverter converter)
        throws ConversionException {
        return converter.convert( (double[])values);
    }

    @Override
    public Object convertValue(Object value, UnitConverter converter)
        throws ConversionException {
        // The scalar is wrapped in a one-element array so it goes through the array conversion
        // path.
        double[] array = new double[]{((Number)value).doubleValue()};
        array =  (double[])convertValues(array, converter);
        return new Double(array[0]);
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
        double[] values = (double[])valuesArray;

        if (null == values || index > values.length - 1) {
            String msg =
                null == values ? "values are null" : "index " + index + " is out of bounds";
            _log.warning("DoublesManager.getValue: " + msg);
            return null;
        }

        return new Double(values[index]);
    }



    @Override
    public Object getAxisMinMax(Object axisValues) {
        double[] data = (double[])axisValues;
        
        // If every value is NaN, or the array is empty, both results stay NaN.
        double min = Double.NaN;
        double max = Double.NaN;

        // min can be found by iterating in the forward direction
        // and will be the first non-nan value
        for (int i = 0; i < data.length; i++) {
            if (Double.isNaN(data[i])) {
                continue;
            }

            min = data[i];
            break;
        }

        // max can be found by iterating in the reverse direction
        // and will be the last non-nan value
        for (int i = data.length-1; i >= 0; i--) {
            if (Double.isNaN(data[i])) {
                continue;
            }
            max = data[i];
            break;
        }

        return new double[]{min,max};
    }

    @Override
    public Object getCellMinMax(Object cellValues, double badValue, double missingValue) {
        double[] data = (double[])cellValues;
        double min = Double.MAX_VALUE;
        // -Double.MAX_VALUE is the most negative double; Double.MIN_VALUE is the smallest positive
        // value and would not work as a starting maximum.
        double max = -Double.MAX_VALUE;

        for (int i = 0; i < data.length; i++) {

            // A NaN fails both comparisons, so NaN cells never become the min or max.
            if (data[i] < min && data[i] != missingValue &&
                data[i] != badValue) {
                min = data[i];
            }

            if (data[i] > max && data[i] != missingValue &&
                data[i] != badValue) {
                max = data[i];
            }
        }

        // Returns null when no cell passes the filter, so callers must check before calling getMin
        // or getMax.
        if (min > max || min == Double.MAX_VALUE || max == -Double.MAX_VALUE) {
            return null;
        }

        return new double[]{min,max};
    }

    @Override
    public double getMax(Object minMaxArray) {
        return ((double[])minMaxArray)[1];
    }
    @Override
    public double getMin(Object minMaxArray) {
        return ((double[])minMaxArray)[0];
    }

    @Override
    public boolean hasValidData(Object values, double badValue, double missingValue) {
        double[] doublesArray = (double[])values;
        for (int i=0; i<doublesArray.length; i++) {
            // NaN must be excluded explicitly, because NaN != badValue is always true.
            if (!Double.isNaN(doublesArray[i]) &&
                doublesArray[i] != badValue &&
                doublesArray[i] != missingValue) {
                return true;
            }
        }
        return false;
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
        double [] data = (double []) values;
        // The value is unboxed before the bounds check, so a non-Number throws ClassCastException
        // whatever the index is.
        double newValue = ((Number)value).doubleValue();

        if (data.length-1 < valueIndex) {
            throw new Exception("DoublesManager.setValue: data has fewer than " +
                    (valueIndex+1)+" data points.");
        }

        data[valueIndex] = newValue;
    }
}
