/*
 * Handles values held as Object[], creating, filling, sizing, reading, writing, sorting and
 * checking arrays. Values are stored and returned as given, without casting, and a null element
 * marks a value as absent.
 */
package edu.lorvalix.rap.util.data;

import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Utility to deal with arrays of data values containing objects or
 * null values that indicate the extent of {@link NDimDataSet}
 */

public class ObjectsManager extends ValuesManager {
    
    private static final Logger _log =
      Logger.getLogger(ObjectsManager.class.getName());
    
    @Override
    public Object sort(final Object valuesArray) throws Exception {
        // Sorts in place by natural ordering, so the elements must be mutually Comparable; the
        // same array is returned.
        Arrays.sort((Object[]) valuesArray);
        return valuesArray;
    }

    @Override
    public Object createArray(final int arraySize) {
        return new Object[arraySize];
    }

    @Override
    public Object createArray(final int arraySize, final Object value) {
        final Object[] data = (Object[]) createArray(arraySize);
        Arrays.fill(data, value);
        return data;
    }

    @Override
    public int getArraySize(final Object values) {
        return ((Object[]) values).length;
    }

    @Override
    public Object getValue(final Object valuesArray, final int index) {
        final Object[] values = (Object[]) valuesArray;
        // A null array or an index past the end is logged and gives null, the same result as a
        // stored null element.
        if (null == values || index > values.length-1) {
            final String msg = 
              (null == values) ? "values are null" : 
              ("index " + index + " is out of bounds");
            _log.warning("ObjectsManager.getValue: " + msg);
            return null;
        }
        return values[index];
    }

    @Override
    public boolean hasValidData(final Object values, final double badValue, 
                                final double missingValue) {
        final Object[] objectsArray = (Object[]) values;
        for (int i=0; i < objectsArray.length; i++) {
            // The bad and missing flags are not used here; any non-null element counts as valid,
            // so an empty or all-null array gives false.
            if (null != objectsArray[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setValue(int valueIndex, Object values, Object value) 
      throws Exception {
        final Object[] data = (Object[]) values;
        // For a 5-element array, index 5 fails this check and the message reports fewer than 6
        // data points.
        if (data.length-1 < valueIndex) {
            throw new Exception("ObjectsManager.setValue: data has fewer than "
                                + (valueIndex+1) + " data points.");
        }
        data[valueIndex] = value;
    }

}
