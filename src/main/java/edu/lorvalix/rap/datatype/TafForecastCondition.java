package edu.lorvalix.rap.datatype;

/**
 * The interface TafForecastCondition
 * 
 * NOTE: Please follow the TAF specification outlined in Appendix B of the
 * Aeronautical Information Manual (AIM), Chapter 7.
 * 
 */
public interface TafForecastCondition
{
  /**
   * Retrieve the condition type.
   * 
   * @return the condition type
   */
  public String getConditionType();

  /**
   * Retrieve the intensity.
   * 
   * @return the intensity, null if undefined
   */
  public Byte getIntensity();

  /**
   * Retrieve the minimum altitude (in feet AGL)
   * 
   * @return the minimum altitude, null if undefined
   */
  public Integer getMinAltitude();

  /**
   * Retrieve the maximum altitude (in feet AGL)
   * 
   * @return the maximum altitude, null if undefined
   */
  public Integer getMaxAltitude();

  /**
   * Clone this condition.
   * 
   * @return the cloned condition
   */
  public Object clone();
}
