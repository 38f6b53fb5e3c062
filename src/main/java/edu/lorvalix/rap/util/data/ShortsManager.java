/*
 * Implements the ValuesManager operations for arrays of Java short values, with each Object
 * parameter expected to be a short[] or a Number and cast directly. Reads go through getValue,
 * which wraps an element in a Short, and valueEquals compares through getValue and castValue. The
 * min/max methods return a two-element short[] holding {min, max}, which getMin and getMax read
 * back by position. Bad and missing values are doubles matched after narrowing to short, and a NaN
 * flag turns that check off.
 */
package edu.lorvalix.rap.util.data;

import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.util.Arrays;
import java.util.logging.Logger;

public class ShortsManager
  extends ValuesManager
{
  /* ------------------------------------------------------------ */
  private static final Logger _log =
    Logger.getLogger(ShortsManager.class.getName());
  
  
  /* ------------------------------------------------------------ */
  /** Returns <CODE>false</CODE> if the provided value is not a
   * <CODE>Number</CODE>.
   */  
  public boolean valueEquals(
    Object otherValue, Object valuesArray, int index)
  {
    // A null or non-numeric value never matches, so the base class's null-to-null match is not
    // reached from here.
    if ((otherValue instanceof Number) == false)
    {
      return false;  
    }

    return super.valueEquals(otherValue, valuesArray, index);
  }

    
  /* ------------------------------------------------------------ */
  public Object castValue(Object value)
  {
    if ((value instanceof Number) == false)
    {
      return value;
    }

    // Narrowing truncates and wraps: 3.9 becomes 3, so valueEquals(3.9, ...) matches a stored 3.
    return
      new Short(
        ((Number)value).shortValue());
  }
  

  /* ------------------------------------------------------------ */
  public Object sort(Object valuesArray)
    throws Exception
  {
    // Sorts the caller's array in place and hands back the same reference.
    Arrays.sort((short[])valuesArray);

    return valuesArray;
  }



  /* ------------------------------------------------------------ */
  public Object createArray(int arraySize)
  {
    return new short[arraySize];
  }


  /* ------------------------------------------------------------ */
  public Object createArray(int arraySize, Object value)
  {
    short[] data = (short[])createArray(arraySize);
    // Fails with ClassCastException unless value is a Number.
    Arrays.fill(data, ((Number)value).shortValue());

    return data;
  }
  

  /* ------------------------------------------------------------ */
  public int getArraySize(Object values)
  {
    return ((short[])values).length;
  }


  /* ------------------------------------------------------------ */
  public Object convertValues(
    Object values, UnitConverter converter)
      throws ConversionException
  {
    // Overwrites the caller's array in place rather than building a new one.
    short[] shortValues = (short[])values;

    for (int i = 0; i < shortValues.length; i++)
    {
      // Each converted value is rounded to the nearest whole number, 2.5 giving 3, then narrowed
      // to short.
      shortValues[i] =
        (short)Math.round(converter.convert(shortValues[i]));
    }

    return shortValues;
  }
   

  /* ------------------------------------------------------------ */
  public Object convertValue(
    Object value, UnitConverter converter)
      throws ConversionException
  {
    // Wraps the single value in a one-element array so the conversion and rounding in
    // convertValues are reused.
    short[] array =
      new short[]{((Number)value).shortValue()};
    array = (short[])convertValues(array, converter);

    return new Short(array[0]);
  }
 

  /* ------------------------------------------------------------ */
  public Object getValue(Object valuesArray, int index)
  {
    short[] values = (short[])valuesArray;
    
    // An index past the last element, or a null array, logs a warning and yields null instead of
    // throwing.
    if ((null == values) || (index > (values.length - 1)))
    {
      String msg = (null == values) ?
        "values are null" : "cellIndex " + index + " is out of bounds";
        
      _log.warning(
        "ShortsManager.getValue: " +
        msg);
      
      return null;
    }

    return new Short(values[index]);
  }


  /* ------------------------------------------------------------ */
  public Object getAxisMinMax(Object axisValues)
  {
    short[] data = (short[])axisValues;

    short min = Short.MAX_VALUE;
    short max = Short.MIN_VALUE;

    for (int i = 0; i < data.length; i++)
    {
      if (Double.isNaN(data[i])) { continue; }
      if (data[i] < min) { min = data[i]; }
      if (data[i] > max) { max = data[i]; }
    }

    // Crossed bounds mean no element was seen, so an empty array reports {0, 0}.
    if (min > max)
    {
      min = 0;
      max = 0;
    }
      
    return new short[]{min, max};
  }
 

  /* ------------------------------------------------------------ */
  public Object getCellMinMax(
    Object cellValues, double badValue, double missingValue)
  { 
    short[] data = (short[])cellValues;
      
    short min = Short.MAX_VALUE;
    short max = Short.MIN_VALUE;
      
    for (int i = 0; i < data.length; i++)
    {
      // Elements equal to either flag are left out of both the minimum and the maximum.
      if (data[i] < min &&
          !matchesFlag(data[i], missingValue) &&
          !matchesFlag(data[i], badValue))
      {
        min = data[i];
      }

      if (data[i] > max &&
          !matchesFlag(data[i], missingValue) &&
          !matchesFlag(data[i], badValue))
      {
        max = data[i];
      }
    }
    // When every element is flagged or the array is empty, min stays 32767 and max stays -32768,
    // so null is returned.
    if ((min > max) ||
        (min == Short.MAX_VALUE) ||
        (max == Short.MIN_VALUE))
          
    {
      return null;
    }
      
    return new short[]{min, max};
  }

    
  /* ------------------------------------------------------------ */
  /** A NaN flag means no flag is defined and matches nothing. */
  private static boolean matchesFlag(short value, double flag)
  {
    // The flag is truncated to short before comparing, so a flag of -9999.0 matches a stored
    // -9999.
    return !Double.isNaN(flag) && value == (short)flag;
  }


  /* ------------------------------------------------------------ */
  public double getMax(Object minMaxArray)
  {
    // Reads position 1 of the {min, max} pair produced by getAxisMinMax or getCellMinMax.
    short max = ((short[])minMaxArray)[1];
    
    return max;
  }

    
  /* ------------------------------------------------------------ */
  public double getMin(Object minMaxArray)
  {
    short min = ((short[])minMaxArray)[0];
      
    return min;
  }
  

  /* ------------------------------------------------------------ */
  /** Returns <CODE>true</CODE> if there is a value
   * that is not bad or missing.
   */
   public boolean hasValidData(
     Object values, double badValue, double missingValue)
  {
    short[] shortsArray = (short[])values;
    
    for (int i = 0; i < shortsArray.length; i++)
    {
      if (Double.isNaN(shortsArray[i])) { continue; }

      // Stops at the first element that matches neither flag; an empty or fully flagged array
      // gives false.
      if (!matchesFlag(shortsArray[i], badValue) &&
          !matchesFlag(shortsArray[i], missingValue))
      {
        return true;
      }
    }

    return false;
  }

    
 /* ------------------------------------------------------------ */
  public void setValue(
    int valueIndex, Object values, Object value)
      throws Exception
  {
    short[] data = (short[])values;
    short shortValue = ((Number)value).shortValue();
 
    // Checks only the upper bound: with 3 elements, index 3 fails with a message saying fewer than
    // 4 data points.
    if ((data.length - 1) < valueIndex)
    {
      throw new Exception(
        "ShortsManager.setValue: data has fewer than " +
        (valueIndex + 1) + " data points.");
    }

    data[valueIndex] = shortValue;
  }

}
