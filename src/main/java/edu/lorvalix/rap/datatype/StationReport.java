package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.geo.GeoLocation;

import java.util.List;

/**
 * The interface StationReport
 * 
 */
public interface StationReport extends GeoLocation
{
  /**
   * @return the station
   */
  public Station getStation();

  /**
   * @return the raw text message
   */
  public String getRawText();

  /**
   * @return the wind direction in degrees
   */
  public Float getWindDirection();

  /**
   * @return the wind speed (in knots)
   */
  public Float getWindSpeed();

  /**
   * @return the wind gust speed (in knots)
   */
  public Float getWindGust();

  /**
   * Retrieve the altimeter reading (provided in inches)
   * 
   * @return the nominal altimeter reading
   */
  public Float getAltimeter();

  /**
   * Retrieve the precipitation rate (in inches/hr).
   * 
   * @return the current precip rate
   */
  public Float getPrecipitationRate();

  /**
   * Retrieve the liquid accumulation (in inches).
   * 
   * @return the liquid accumulation
   */
  public Float getLiquidAccumulation();

  /**
   * @return the visibility (in miles)
   */
  public Float getVisibility();

  /**
   * @return the runway visibilty (in miles)
   */
  public Float getRunwayVisibility();

  /**
   * @return the cloud conditions, or an empty list if none exist
   */
  public List<StationCloudCondition> getCloudConditions();

  /**
   * @return the ceiling (in feet)
   */
  public Float getCeiling();

  /**
   * Retrieve the flight category.
   * 
   * @return the flight category
   */
  public FlightCategory getFlightCategory();

  /**
   * @return the weather conditions
   */
  public WeatherConditions getWeatherConditions();
}
