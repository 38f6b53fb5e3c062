package edu.lorvalix.rap.util.data;

import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.io.Serializable;

/**
 * <p>Defines methods that must be implemented to deal with
 * type-specific operations on arrays of primitive values.</p>
 * 
 */
public abstract class ValuesManager
  implements Serializable
{

  /* ------------------------------------------------------------ */
  public Object convertValues(Object values, UnitConverter converter)
    throws ConversionException
  {
    // The default leaves values unchanged. ShortsManager overrides this to convert in place.
    return values;
  }


  /* ------------------------------------------------------------ */
  public Object convertValue(Object value, UnitConverter converter)
    throws ConversionException
  {
    return value;
  }


  /* ------------------------------------------------------------ */
  /** Sorts the provided values array and returns it.
   */
  public abstract Object sort(Object valuesArray)
    throws Exception;


  /* ------------------------------------------------------------ */
  /** Creates an array of the type specific primitives with the
   * indicated size.
   */
  public abstract Object createArray(int arraySize);

  /* ------------------------------------------------------------ */
  /** Creates an array of the type specific primitives with the
   * indicated size.  Initializes each element to the provided
   * value.
   */
  public abstract Object createArray(int arraySize, Object value);

    
  /* ------------------------------------------------------------ */
  public abstract int getArraySize(Object values);
    
    
  /** Casts (if necessary) the provided value to the pimitive wrapper class
   * (e.g. <CODE>Double</CODE>, <CODE>Long</CODE>, etc.).
   */
  public Object castValue(Object value)
  {
    return value;
  }


  /** Returns the value (wrapped in its class wrapper) at the indicated cellIndex
   * in <CODE>valuesArray</CODE>.
   */
  public abstract Object getValue(Object valuesArray, int cellIndex);


  /** Returns a boolean indicating whether the otherValue "equals" the value at
   * the indicated cellIndex in <CODE>valuesArray</CODE>.
   */
  public boolean valueEquals(
    Object otherValue, Object valuesArray, int cellIndex)
  {
    // Goes through getValue, so an index that a subclass reports as null matches only a null
    // otherValue.
    Object existingValue = getValue(valuesArray, cellIndex);
    
    if (otherValue == null)
    {
      return (existingValue == null);
    }

    // castValue runs first because wrapper equals also compares types: a Short never equals an
    // Integer holding the same number.
    return (existingValue == null) ?
      false : existingValue.equals(castValue(otherValue));
  }    


  /** Returns the value at the <CODE>cellIndex</CODE> as a <CODE>double
   * </CODE>, or <CODE>NaN</CODE> if it is not a recognized numeric type.
   */

  public double getValueDouble(Object valuesArray, int cellIndex)
  {
    // A null from getValue, or an unlisted wrapper type, gives NaN. Long values above 2^53 lose
    // precision as doubles.
    Object value = getValue(valuesArray, cellIndex);

    if (value instanceof Double)
    {
      return ((Double)value).doubleValue();
    }

    if (value instanceof Long)
    {
      return ((Long)value).longValue();
    }

    if (value instanceof Float)
    {
      return ((Float)value).floatValue();
    }

    if (value instanceof Short)
    {
      return ((Short)value).shortValue();
    }

    if (value instanceof Integer)
    {
      return ((Integer)value).intValue();
    }

    if (value instanceof Byte)
    {
      return ((Byte)value).byteValue();
    }

    return Double.NaN;
 }


  /* ------------------------------------------------------------ */
  /** Returns <CODE>true</CODE> if there is at least one value
   * that is not bad or missing.
   */
  public boolean hasValidData(
    Object values, double badValue, double missingValue)
  {
    // The default reports valid data without examining the array.
    return true;
  }


  /* ------------------------------------------------------------ */
  /** Returns an array containing the minimum and maximum
   * values in the provided axisValues array.  Subclasses
   * should override this method as differing criteria and
   * behavior are expected.
   */
  public Object getAxisMinMax(Object axisValues)
  {
    // Callers must allow for null from classes that do not override this.
    return null;
  }
  
   
  /* ------------------------------------------------------------ */
  /** Returns an array containing the minimum and maximum
   * values for the provided cell array.  Subclasses
   * should override this method as differing criteria and
   * behavior are expected.
   */
  public Object getCellMinMax(
    Object cellValues, double badValue, double missingValue)
  {
    // Callers must allow for null from classes that do not override this.
    return null;
  }


  /* ------------------------------------------------------------ */
  /** Returns the maximum value in the provided min\max values array. Assumes
   * that the max value is the second value in the array.
   */
  public double getMax(Object minMaxArray)
  {
    // NaN, because the base class knows no array layout.
    return Double.NaN;
  }


  /* ------------------------------------------------------------ */
  /** Returns the minimum value in the provided min\max values array.  Assumes
   * that the minimum value is the first value in the array.
   */
  public double getMin(Object minMaxArray)
  {
    return Double.NaN;
  } 


   /* ------------------------------------------------------------ */
   /** Returns an array of the primitive elements from
    * <code>startIndex</code> through <code>endIndex</code>, inclusive.
    */
   public Object getSubset(Object valuesArray, int startIndex, int endIndex)
     throws Exception
   {
     // Both ends are inclusive: start 2 and end 5 give 4 elements. End equal to start - 1 gives an
     // empty array.
     Object valuesSubset = createArray(endIndex - startIndex + 1);
     Object valueAt;
     
     int newArrayIndex = 0;

     for (int i = startIndex; i < endIndex + 1; i++)
     {
       // Each element passes through its wrapper and back. A null from getValue reaches setValue
       // as null.
       valueAt = getValue(valuesArray, i);
       setValue(newArrayIndex, valuesSubset, valueAt);
       
       newArrayIndex++;
     }

     return valuesSubset;
   }


  /* ------------------------------------------------------------ */
  /** Sets the indicated <code>valueIndex</code> in <code>values</code>
   * to <code>value</code>.  Throws an exception if the provided
   * <code>value</code> cannot be cast to the appropriate primitive.
   */
  public abstract void setValue(
    int valueIndex, Object values, Object value)
      throws Exception;
 
}
