/*
 * Holds a latitude/longitude pair that only the constructor sets, read back through its two
 * getters.
 */
package edu.lorvalix.rap.euclid;

/**
 * A latitude/longitude pair, in degrees.
 */
public class LatlonPoint
{
  private float _lat;
  private float _lon;

  public LatlonPoint(float lat, float lon)
  {
    _lat = lat;
    _lon = lon;
  }

  public float getLat()
  {
    return _lat;
  }

  public float getLon()
  {
    return _lon;
  }
}
