package edu.lorvalix.rap.jade.util;

public class WindUtils {

  public static final double INVALID_INPUT_RETURN_VALUE = -9999.0;
  
  /**
   * Only exact equality with missingVal yields the -9999.0 sentinel. Example: u=3, v=4 gives 5.
   */
  public static double calculateWindSpeed(double u, double v, double missingVal) {
    double ws = INVALID_INPUT_RETURN_VALUE;
    
    if (u == missingVal || v == missingVal) {
      return ws;
    }
    
    ws = Math.sqrt((u*u)+(v*v));
    return ws;
  }

  public static double calculateWindDir(double u, double v, double missingVal) {
    double wd = INVALID_INPUT_RETURN_VALUE;
    
    if ((u <= missingVal) || (v <= missingVal)) {
      return wd;
    }
    
    // atan2(u, v) is the bearing, clockwise from north, the wind blows toward; adding pi turns it
    // into the bearing it comes from. Example: u=0, v=-5 gives pi, then 2pi, 360 degrees,
    // normalized to 0 (from north).
    wd = Math.atan2(u, v);
    wd += Math.PI;
    wd *= 180 / (Math.PI);
    
    wd = normalizeDirection(wd);
    
    return wd;
  }

  /**
   * <p>Calculates the u-component of the wind vector from the wind speed and wind 
   * direction.  The wind direction is taken to be the direction which the wind 
   * is coming from, with 0 degrees at due north and 90 degrees at due east.
   * 
   * @param windSpeed
   * @param windDir
   * @param missingValue
   * @return the u-component, or INVALID_INPUT_RETURN_VALUE if an input is at or below missingValue
   */
  public static double calculateUComponent(double windSpeed, double windDir, double missingValue) {
    double u = INVALID_INPUT_RETURN_VALUE;
    
    if (windSpeed <= missingValue || windDir <= missingValue) {
      return u;
    }
    
    // Example: speed 10 from 90 degrees gives u = -10, a wind blowing west.
    u = (-1) * (Math.sin(windDir * (Math.PI/180)) * windSpeed); 
    
    return u;
  }
  
  /**
   * <p>Calculates the v-component of the wind vector from the wind speed and wind 
   * direction.  The wind direction is taken to be the direction which the wind 
   * is coming from, with 0 degrees at due north and 90 degrees at due east.
   * 
   * @param windSpeed
   * @param windDir
   * @param missingValue
   * @return the v-component, or INVALID_INPUT_RETURN_VALUE if an input is at or below missingValue
   */
  public static double calculateVComponent(double windSpeed, double windDir, double missingValue) {
    double v = INVALID_INPUT_RETURN_VALUE;
    
    if (windSpeed <= missingValue || windDir <= missingValue) {
      return v;
    }
    
    v = (-1) * (Math.cos(windDir * (Math.PI/180)) * windSpeed);
    
    return v;
  }
  
  /**
   * The result lies in [0, 360): -30 becomes 330 and 725 becomes 5. NaN is returned unchanged.
   */
  public static double normalizeDirection(double wd) {
    double newDir = wd;
    
    while (newDir >= 360.0) {
      newDir -= 360.0;
    }
    while (newDir < 0) {
      newDir += 360.0;  
    }
    return newDir;    
  }
  
}
