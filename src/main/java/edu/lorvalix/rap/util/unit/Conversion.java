package edu.lorvalix.rap.util.unit;

/**
 * A conversion that can be applied to a unit.
 *
 */

public interface Conversion
{
  /**
   * Returns a deep clone of this conversion.
   *
   * @return an <code>Object</code> which is really a deep clone of the Conversion instance.
   */
  public Object clone( );


  /**
   * Returns the multiplicative part, if this is a linear conversion.
   *
   * @return multiplicative portion.
   *
   * @throws Exception not linear
   */
  public double getMultiplier( ) throws Exception;



  /**
   * Returns the additive part, if this is a linear conversion.
   *
   * @return additive portion.
   *
   * @throws Exception not linear.
   */
  public double getAddend( ) throws Exception;



  /**
   * Concatenates a conversion to this conversion.
   *
   * @param that a <code>Conversion</code> instance.
   *
   * @throws ConversionException as needed.
   */
  public void concat( final Conversion that ) throws ConversionException;



  /**
   * Divides this conversion by another conversion.  This Conversion
   * will be the dividend and the other conversion will be the divisor.
   *
   * @param that the conversion instance that we're dividing this conversion by.
   *
   * @throws ConversionException if the conversion cannot be divided.
   */
  public void dividedBy( final Conversion that ) throws ConversionException;



  /**
   * Divides this conversion by the given value.  This Conversion
   * will be the dividend and the given value will be the divisor.
   *
   * @param value the value that we're dividing this conversion by.
   *
   * @throws ConversionException if the conversion cannot be divided.
   */
  public void dividedBy( final double value ) throws ConversionException;



  /**
   * Subtracts a conversion from this conversion.  This Conversion
   * will be the minuend and the other conversion will be the
   * subtrahend.
   *
   * @param that the conversion instance that we're subtracting from this conversion.
   *
   * @throws ConversionException if the conversion cannot be subtracted.
   */
  public void minus( final Conversion that ) throws ConversionException;



  /**
   * Subtracts a value from this conversion.  This Conversion
   * will be the minuend and the given value will be the
   * subtrahend.
   *
   * @param that the value that we're subtracting from this conversion.
   *
   * @throws ConversionException if the conversion cannot be subtracted.
   */
  public void minus( final double that ) throws ConversionException;



  /**
   * Adds another conversion to this conversion.
   *
   * @param that a <code>Conversion</code> instance.
   *
   * @throws ConversionException if the conversion cannot be added.
   */
  public void plus( final Conversion that ) throws ConversionException;



  /**
   * Adds a value to this conversion.
   *
   * @param that the value that we're adding to this conversion.
   *
   * @throws ConversionException if the value cannot be added.
   */
  public void plus( final double that ) throws ConversionException;



  /**
   * Multiplies this conversion with another conversion.
   *
   * @param that a <code>Conversion</code> instance.
   *
   * @throws ConversionException if the conversion cannot be multiplied.
   */
  public void times( final Conversion that ) throws ConversionException;



  /**
   * Multiplies this conversion with a value.
   *
   * @param that a <code>double</code> instance.
   *
   * @throws ConversionException if the value cannot be multiplied.
   */
  public void times( final double that ) throws ConversionException;



  /**
   * Converts a value using the underlying conversion.
   *
   * @param a a <code>double</code>to be transformed.
   *
   * @return a <code>double</code> containing the results of the work.
   */
  public double convert( final double a );



  /**
   * Converts a series of values with the underlying conversion.
   *
   * @param data a <code>double[]</code> to be transformed.
   *
   * @return a <code>double[]</code> containing the results of the work.
   */
  public double[] convert( final double[] data );



  /**
   * Unconverts a real-world value using the underlying conversion.
   *
   * @param a a <code>double</code>to be transformed.
   *
   * @return a <code>double</code> containing the results of the work.
   */
  public double unconvert( final double a );



  /**
   * Unconverts a series of real-world values with the underlying conversion.
   *
   * @param data a <code>double[]</code> to be transformed.
   *
   * @return a <code>double[]</code> containing the results of the work.
   */
  public double[] unconvert( final double[] data );



  /**
   * Returns whether or not the conversion is linear.
   *
   * @return <code>true</code> if and only if this Conversion is linear.
   */
  public boolean isLinear( );



  /**
   * Inverts this conversion (if possible).
   *
   * @throws ConversionException if the Conversion cannot be inverted.
   */
  public void invert( ) throws ConversionException;



  /**
   * Returns whether or not another conversion is the inverse of this one
   *
   * @param that a <code>Conversion</code> instance to be examined.
   *
   * @return <code>true</code> if and only if the other Conversion is the inverse.
   */
  public boolean isInverse( final Conversion that );
}
