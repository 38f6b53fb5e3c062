package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.time.TimeRange;

import java.util.List;
import java.util.logging.Logger;

/**
 * The interface TafForecast
 *
 */
public interface TafForecast extends StationReport
{
  /**
   * Named ceiling value for an unlimited ceiling. Like any interface field it is implicitly
   * public, static and final.
   */
  float DEFAULT_UNLIMITED_CEILING = 70000;

  /**
   * Retrieve the valid time range (UTC)
   *
   * @return the valid time range
   */
  public TimeRange getValidTimeRange();

  /**
   * Retrieve the forecast time that another forecast begins to take effect.
   *
   * @return the time, null if undefined
   */
  public Integer getTimeBecoming();

  /**
   * @return the type
   */
  public Type getType();

  /**
   * @param type the type to set
   */
  public void setType(Type type);

  /**
   * Set the raw text string for this forecast.
   *
   * @param rawText the raw text string
   */
  public void setRawText(String rawText);

  /**
   * Retrieve the probability.
   *
   * @return the probability, null if undefined
   */
  public Short getProbability();

  /**
   * Retrieve the wind shear height (in feet AGL)
   *
   * @return the wind shear height, null if undefined
   */
  public Integer getWindShearHeight();

  /**
   * Retrieve the wind shear direction (in degrees).
   *
   * @return the wind shear direction, null if undefined
   */
  public Integer getWindShearDirection();

  /**
   * Retrieve the wind shear speed (in knots)
   *
   * @return the wind shear speed, null if undefined
   */
  public Integer getWindShearSpeed();

  /**
   * Retrieve the visibility (in feet)
   *
   * @return the visibility, null if undefined
   */
  public Integer getVerticalVisibility();

  /**
   * Retrieve the weather string
   *
   * @return the weather string, null if undefined
   */
  public String getWeatherString();

  /**
   * Retrieve the worst weather string
   *
   * @return the worst weather string, null if undefined
   */
  public String getWorstWeatherString();

  /**
   * Retrieve the icing and turbulence conditions.
   *
   * @return the conditions, or an empty list if none exist
   */
  public List<TafForecastCondition> getIcingAndTurbulence();

  /**
   * Retrieve the temperatures associated with this forecast.
   *
   * @return the temperatures, or an empty list if none exist
   */
  public List<TafTemperatureForecast> getTemperatures();

  /**
   * Retrieve the worst cloud coverage forecast value.
   *
   * @return the worst coverage value
   */
  public StationCloudCondition.CloudCoverageType getWorstCloudCoverage();

  /**
   * Retrieve original forecast (if this is an adjusted forecast).
   *
   * @return the original forecast, null otherwise
   */
  public TafForecast getOriginal();

  /**
   * Clone this forecast, including all conditions.
   *
   * @return the cloned forecast
   */
  public Object clone();

  /**
   * Make an adjusted forecast that accounts for differences between
   * the valid time ranges.
   *
   * @param other the other forecast
   * @return the new forecast
   */
  public TafForecast makeAdjustedForecast(TafForecast other);

  /**
   * Make interpolated forecasts that span the valid time range.
   *
   * @param other the other forecast
   * @param timeStep the time step between forecasts (in millis)
   * @return the interpolated forecasts
   */
  public List<TafForecast> makeInterpolatedForecasts(TafForecast other, long timeStep);

  /**
   * The type of forecast.
   *
   */
  enum Type
  {
    /** TAF */
    TAF,

    /** FM */
    FM,

    /** TEMPO */
    TEMPO,

    /** BCMG */
    BECMG,

    /** PROB */
    PROB,

    /** PROBTEMPO */
    PROBTEMPO;

    /**
     * Public and static, so it is shared by all constants. lenientValueOf reports names it cannot
     * match through it.
     */
    public static final Logger _log = Logger.getLogger(Type.class.getName());

    /**
     * Returns the matching type, or null when nothing matches. A null argument throws, because
     * trim runs before the try.
     */
    public static Type lenientValueOf(String type)
    {
      /*
       * lenient matching of the name
       */
      final String testString = type.trim().toUpperCase();
      // After trimming and upper-casing, " tempo " matches TEMPO. valueOf throws for any other
      // name, and the catch turns that into the fallbacks below.
      try
      {
        return TafForecast.Type.valueOf(testString);
      }
      catch (Exception e)
      {
        // "BCMG" is accepted as another spelling of BECMG, since valueOf only knows the constant
        // name.
        if (testString.equals("BCMG"))
          return TafForecast.Type.BECMG;
        else
        {
          _log.warning("Cannot find TafForecast.Type matching: " + type);
          // Unknown names give null after a warning, so callers must check for null.
          return null;
        }

      }
    }

  }
}
