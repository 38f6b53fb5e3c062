package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.geo.Altitude;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.time.TimeRange;

import java.util.Date;
import java.util.List;

/**
 * The interface Taf
 *
 * NOTE: Please follow the TAF specification outlined in Appendix B of the
 * Aeronautical Information Manual (AIM), Chapter 7.
 */
public interface Taf extends GeoLocation, Altitude
{
  /**
   * Retrieve the bulletin time (in UTC).
   *
   * @return the bulletin time (in UTC)
   */
  public Date getBulletinTime();

  /**
   * Retrieve the issue time (in UTC).
   *
   * @return the issue time (in UTC)
   */
  public Date getIssueTime();

  /**
   * Retrieve the report time (in UTC).
   *
   * @return the report time (in UTC)
   */
  public Date getReportTime();

  /**
   * Retrieve the valid time range (in UTC).
   *
   * @return the valid time range (in UTC)
   */
  public TimeRange getValidTimeRange();

  /**
   * Retrieve the raw text string.
   *
   * @return the raw text is available, null otherwise
   */
  public String getRawText();

  /**
   * Retrieve the remarks.
   *
   * @return the remarks
   */
  public String getRemarks();

  /**
   * Retrieve the station for which this TAF applies.
   *
   * @return the station
   */
  public Station getStation();

  /**
   * Make the forecasts within this object 'continuous'.  This implies the
   * following:
   *
   * 1.  If the end date of a non-BECOMES/TEMPO is null, then make it equal to the start
   *     date of the subsequent forecast (regardless of type).
   * 2.  BECOMES/TEMPO forecasts are inserted accordingly.
   *
   * WARNING:  Once a TAF has been made continuous, it cannot be made
   * non-continuous.
   */
  public void makeContinuous();

  /**
   * Determine if the forecasts are continuous.
   *
   * @return true if the forecast is continuous, false otherwise
   */
  public boolean isContinuous();

  /**
   * Retrieve <b>ALL</b> of the  forecasts associated with
   * this TAF (ie, leg.)
   *
   * @return the forecasts, null if there are none
   */
  public List<TafForecast> getForecasts();

  /**
   * Retrieve the forecasts that are also in the specified overlap with this TAF
   *
   * @param validTimeRange the time range
   * @return the legs, null if there are none
   */
  public List<TafForecast> getForecasts(TimeRange validTimeRange);
}
