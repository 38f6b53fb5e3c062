package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;

/**
 * The type StationImpl
 * 
 */
public class StationImpl implements Station, Comparable
{
  /**
   * These sentinels mean "not set". isDefaultLatitude and isDefaultLongitude compare against them
   * by exact equality, so store this constant itself to mark an unset coordinate. Elevation has no
   * matching check.
   */
  public static final float DEFAULT_LAT_LON_VALUE = -1E09F;
  public static final float DEFAULT_ELEVATION_VALUE = -1E09F;

  /**
   * Priority used until setPriority is called. It takes part in equals and hashCode.
   */
  public static final int DEFAULT_PRIORITY = 9;

  private String _stationId;
  private String _description;

  private float _lat = DEFAULT_LAT_LON_VALUE;
  private float _lon = DEFAULT_LAT_LON_VALUE;
  private float _elev = DEFAULT_ELEVATION_VALUE;
  /**
   * Static, so every station reports the same meter unit, and getAltitude returns the elevation to
   * be read in it.
   */
  private static Unit _altitudeUnit = new Unit(AtomicUnit.METER);

  private String _site;
  private String _state;
  private String _country;
  private int _priority = DEFAULT_PRIORITY;

  /**
   * Zero means not yet computed. It is volatile so that a value cached by one thread is seen by
   * others.
   */
  private volatile int _hashCode = 0;

  /**
   * Initialize a new object
   * 
   * @param id
   */
  public StationImpl(String id)
  {
    setStationId(id);
  }

  /**
   * Initialize a new object
   * 
   * @param name
   * @param lat
   * @param lon
   */
  public StationImpl(String name, float lat, float lon)
  {
    setStationId(name);
    setLatitude(lat);
    setLongitude(lon);
  }

  /**
   * Retrive the id
   * 
   * @return the id
   */
  public String getStationId()
  {
    return _stationId;
  }

  /**
   * @return the description
   */
  public String getDescription()
  {
    return _description;
  }

  /**
   * @return the latitude
   */
  public float getLatitude()
  {
    return _lat;
  }

  /**
   * @return true if this is the default latitude
   */
  public boolean isDefaultLatitude()
  {
    return getLatitude() == DEFAULT_LAT_LON_VALUE;
  }

  /**
   * @return the longitude
   */
  public float getLongitude()
  {
    return _lon;
  }

  /**
   * @return true if this is the default longitude
   */
  public boolean isDefaultLongitude()
  {
    return getLongitude() == DEFAULT_LAT_LON_VALUE;
  }

  /**
   * @return the elevation
   */
  public float getElevation()
  {
    return _elev;
  }

  /**
   * @return the elevation
   */
  public Float getAltitude()
  {
    return _elev;
  }

  /**
   * @return the altitude unit
   */
  public Unit getAltitudeUnit()
  {
    return _altitudeUnit;
  }

  /**
   * @return the site
   */
  public String getSite()
  {
    return _site;
  }

  /**
   * Get the state in which this station resides.
   * 
   * @return the state (Upper Case)
   */
  public String getState()
  {
    return _state;
  }

  /**
   * @return the country
   */
  public String getCountry()
  {
    return _country;
  }

  /**
   * @return the priority
   */
  public int getPriority()
  {
    return _priority;
  }

  /**
   * @param stationId
   */
  public void setStationId(String stationId)
  {
    _stationId = stationId;
    _hashCode = 0;
  }

  /**
   * @param description
   */
  public void setDescription(String description)
  {
    _description = description;
    _hashCode = 0;
  }

  /**
   * @param lat
   */
  public void setLatitude(float lat)
  {
    _lat = lat;
    _hashCode = 0;
  }

  /**
   * @param lon
   */
  public void setLongitude(float lon)
  {
    _lon = lon;
    _hashCode = 0;
  }

  /**
   * @param elev
   */
  public void setElevation(float elev)
  {
    _elev = elev;
    _hashCode = 0;
  }

  /**
   * @param site
   */
  public void setSite(String site)
  {
    _site = site;
    _hashCode = 0;
  }

  /**
   * Set the state in which this station resides.
   * 
   * @param state
   */
  public void setState(String state)
  {
    _state = state;
    _hashCode = 0;
  }

  /**
   * @param country
   */
  public void setCountry(String country)
  {
    _country = country;
    _hashCode = 0;
  }

  /**
   * @param priority
   */
  public void setPriority(int priority)
  {
    _priority = priority;
    _hashCode = 0;
  }

  /**
   * @return the string
   */
  public String toString()
  {
    return _stationId;
  }

  /**
   * @param other
   * @return the value
   */
  public int compareTo(Object other)
  {
    // Orders by station id alone via toString, so stations with the same id compare as 0 even when
    // equals is false. A null id throws here.
    return toString().compareTo(other.toString());
  }

  /*
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof StationImpl))
      return false;

    StationImpl st = (StationImpl) o;
    // Compares every field, including description, coordinates, elevation and priority, not just
    // the id.
    if (_stationId == null ? st._stationId != null : !_stationId.equals(st._stationId))
      return false;

    if (_description == null ? st._description != null : !_description.equals(st._description))
      return false;

    if (_lat != st._lat || _lon != st._lon || _elev != st._elev)
      return false;

    if (_site == null ? st._site != null : !_site.equals(st._site))
      return false;

    if (_state == null ? st._state != null : !_state.equals(st._state))
      return false;

    return (_country == null ? st._country == null : _country.equals(st._country)) && _priority == st._priority;
  }

  /*
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    // Computed once and then reused until a setter clears the cached value.
    // A result that happens to be 0 is recomputed on each call.
    if (_hashCode == 0)
    {
      // re-produce hash code
      int result = 17;
      if (_stationId != null)
        result = 37 * result + _stationId.hashCode();

      if (_description != null)
        result = 37 * result + _description.hashCode();

      // floatToIntBits gives each coordinate a stable int form to mix into the hash.
      result = 37 * result + Float.floatToIntBits(_lat);
      result = 37 * result + Float.floatToIntBits(_lon);
      result = 37 * result + Float.floatToIntBits(_elev);

      if (_site != null)
        result = 37 * result + _site.hashCode();

      if (_state != null)
        result = 37 * result + _state.hashCode();

      if (_country != null)
        result = 37 * result + _country.hashCode();

      result = 37 * result + _priority;

      // cache the value
      _hashCode = result;
    }

    return _hashCode;
  }
}
