/*
 * Holds one station observation as mutable fields that are filled through setters after
 * construction and served through the StationReport getters. Numeric readings are stored as
 * primitive floats, so a reading that was never set reads back as 0 rather than null once its
 * getter boxes it. The flight category is the only derived value: it is computed from ceiling and
 * visibility on first request and then kept. Latitude and longitude are not stored here but read
 * from the station passed to the constructor.
 */
package edu.lorvalix.rap.datatype;

import java.util.ArrayList;
import java.util.List;

/**
 * The class StationReport
 * 
 */
public class StationReportImpl implements StationReport
{
  private Station _station;
  private String _rawText;
  /**
   * This field is primitive, so it defaults to 0 and cannot mark a missing reading; the same holds
   * for every float field below.
   */
  private float _windDirection;
  private float _windSpeed;
  private float _windGust;
  private float _visibility;
  private float _altimeter;
  private float _precipRate;
  private float _liquidAccum;
  private float _runwayVisibility;
  /**
   * Starts as an empty list, so getCloudConditions returns an empty list rather than null until
   * setCloudConditions replaces it.
   */
  private List<StationCloudCondition> _cloudConditions = new ArrayList<StationCloudCondition>();
  private float _ceiling;
  /**
   * Cache for getFlightCategory; no setter assigns it, so it stays null until the first read.
   */
  private FlightCategory _flightCategory;
  private WeatherConditions _weatherConditions;

  /**
   * Initialize a new object
   * 
   * @param station
   */
  public StationReportImpl(Station station)
  {
    // The station supplies latitude and longitude, so it must be non-null before getLatitude or
    // getLongitude is called.
    _station = station;
  }

  /**
   * Initialize a new object
   * 
   * @param station
   * @param wxConditions
   */
  public StationReportImpl(Station station, WeatherConditions wxConditions)
  {
    // Delegates to the one-argument constructor for the station, then adds the weather conditions,
    // which otherwise stay null.
    this(station);
    _weatherConditions = wxConditions;
  }

  /**
   * @param rawText
   */
  public void setRawText(String rawText)
  {
    _rawText = rawText;
  }

  /**
   * @param wdir
   */
  public void setWindDirection(float wdir)
  {
    _windDirection = wdir;
  }

  /**
   * @param wspd
   */
  public void setWindSpeed(float wspd)
  {
    _windSpeed = wspd;
  }

  /**
   * @param wgust
   */
  public void setWindGust(float wgust)
  {
    _windGust = wgust;
  }

  /**
   * @param vis
   */
  public void setVisibility(float vis)
  {
    _visibility = vis;
  }

  /**
   * @param altimeter
   */
  public void setAltimeter(float altimeter)
  {
    _altimeter = altimeter;
  }

  /**
   * @param precipRate
   */
  public void setPrecipRate(float precipRate)
  {
    _precipRate = precipRate;
  }

  /**
   * @param accum
   */
  public void setLiquidAccumulation(float accum)
  {
    _liquidAccum = accum;
  }

  /**
   * @param runwayVis
   */
  public void setRunwayVisibility(float runwayVis)
  {
    _runwayVisibility = runwayVis;
  }

  /**
   * @param ceiling
   */
  public void setCeiling(float ceiling)
  {
    _ceiling = ceiling;
  }

  /**
   * @param weatherConditions
   */
  public void setWeatherConditions(WeatherConditions weatherConditions)
  {
    _weatherConditions = weatherConditions;
  }

  /**
   * @param cloudConditions
   */
  public void setCloudConditions(List<StationCloudCondition> cloudConditions)
  {
    // Stores the given list itself, so later changes the caller makes show through
    // getCloudConditions; passing null makes that getter return null.
    _cloudConditions = cloudConditions;
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getStation()
   */
  public Station getStation()
  {
    return _station;
  }

  /**
   * @return the flight category
   */
  public FlightCategory getFlightCategory()
  {
    // Computed once from the current ceiling and visibility, which are both 0 if never set, and
    // then cached. Set both before the first call, because later setCeiling or setVisibility calls
    // do not clear the cache.
    if (_flightCategory == null)
      _flightCategory = FlightCategory.calcFlightCategory(getCeiling(), getVisibility());

    return _flightCategory;
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getRawText()
   */
  public String getRawText()
  {
    return _rawText;
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getWindDirection()
   */
  public Float getWindDirection()
  {
    // Autoboxing the primitive field means this and the other Float getters never return null.
    return _windDirection;
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getWindSpeed()
   */
  public Float getWindSpeed()
  {
    return _windSpeed;
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getWindGust()
   */
  public Float getWindGust()
  {
    return _windGust;
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getAltimeter()
   */
  public Float getAltimeter()
  {
    return _altimeter;
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getPrecipitationRate()
   */
  public Float getPrecipitationRate()
  {
    return _precipRate;
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getLiquidAccumulation()
   */
  public Float getLiquidAccumulation()
  {
    return _liquidAccum;
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getVisibility()
   */
  public Float getVisibility()
  {
    return _visibility;
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getRunwayVisibility()
   */
  public Float getRunwayVisibility()
  {
    return _runwayVisibility;
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getCloudConditions()
   */
  public List<StationCloudCondition> getCloudConditions()
  {
    return _cloudConditions;
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getCeiling()
   */
  public Float getCeiling()
  {
    return _ceiling;
  }

  /**
   * @see edu.lorvalix.rap.util.geo.GeoLocation#getLatitude()
   */
  public float getLatitude()
  {
    // Delegates to the station; a null station throws NullPointerException here.
    return _station.getLatitude();
  }

  /**
   * @see edu.lorvalix.rap.util.geo.GeoLocation#getLongitude()
   */
  public float getLongitude()
  {
    return _station.getLongitude();
  }

  /*
   * @see edu.lorvalix.rap.datatype.StationReport#getWeatherConditions()
   */
  public WeatherConditions getWeatherConditions()
  {
    return _weatherConditions;
  }
}
