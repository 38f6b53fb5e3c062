package edu.lorvalix.rap.util.almanac;

import java.util.Calendar;
import java.util.TimeZone;

// Almanac is a library that calculates info such as when sunrise/sets etc.

/**
 * Almanac class provides static functions common to almanac
 * calculations. Particular implementations like SunAlmanac
 * extend Almanac.
 */
public class Almanac {

  /**
   * Make Calendar object based on time in degrees.
   *
   * @param degrees
   *
   * @return Calendar
   */
  private static Calendar makeCalendar(final double degrees) {
    // Converts degrees of time to hours: 360 degrees make 24 hours, so 15 degrees per hour. For
    // example, 97.5 degrees gives 6.5 h, which becomes 06:30:00.
    double hour = (degrees / 360.0) * 24.0;
    while (hour < 0) { /* fix bad input values */
      hour += 24.0;
    }
    while (hour >= 24) { /* fix bad input values */
      hour -= 24;
    }
    // Minutes and seconds come from the fractional parts and are truncated toward zero, not
    // rounded.
    final double min = (hour - ((int) hour)) * 60.0;
    final double sec = (min - ((int) min)) * 60.0;

    /* Get a Calendar and set the date/time */
    final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    cal.set(Calendar.HOUR_OF_DAY, (int) hour);
    cal.set(Calendar.MINUTE, (int) min);
    cal.set(Calendar.SECOND, (int) sec);
    return cal;
  }

  /**
   * sin of degrees.
   *
   * @param degrees
   *
   * @return double
   */
  private static double sin(final double degrees) {
    // Converts degrees to radians before calling Math.
    return Math.sin(degrees * (Math.PI / 180.0));
  }

  /**
   * cos of degrees.
   *
   * @param degrees
   *
   * @return double
   */
  private static double cos(final double degrees) {
    return Math.cos(degrees * (Math.PI / 180.0));
  }

  /**
   * tan of degrees.
   *
   * @param degrees
   *
   * @return double
   */
  private static double tan(final double degrees) {
    return Math.tan(degrees * (Math.PI / 180.0));
  }

  /**
   * atan in degrees.
   *
   * @param value
   *
   * @return double
   */
  private static double atan(final double value) {
    return (180.0 / Math.PI) * Math.atan(value);
  }

  /**
   * atan2 in degrees
   *
   * @param y
   * @param x
   *
   * @return double
   */
  private static double atan2(final double y, final double x) {
    return (180.0 / Math.PI) * Math.atan2(y, x);
  }

  /**
   * asin in degrees.
   *
   * @param value
   *
   * @return double
   */
  private static double asin(final double value) {
    // Returns degrees. Math.asin gives NaN when the value is outside [-1, 1].
    return (180.0 / Math.PI) * Math.asin(value);
  }

  /**
   * acos in degrees.
   *
   * @param value
   *
   * @return double
   */
  private static double acos(final double value) {
    return (180.0 / Math.PI) * Math.acos(value);
  }

}
