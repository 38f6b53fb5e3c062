package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.JAMLocator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * <code>DateUtils</code> is a utility class for generating dates using the 
 * time manager
 */
public class DateUtils {
  /** Logger for this class. */
  private static final Logger _log = Logger.getLogger(
      DateUtils.class.getName());

  /** GMT/UTC time zone name */
  public static final String UTC_TIME_ZONE_NAME = "GMT";

  /** GMT/UTC time zone object */
  public static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone(
      UTC_TIME_ZONE_NAME);

  /**
   * Create a date in the given time zone but having the same lexical
   * time attributes as the current date of the time manager
   * @param timeZoneName the name of the time zone
   * @return a current date in the given time zone with the fields of the
   *  time manager's date
   */
  public static Date createDate(String timeZoneName) {
    // Construct the time from the time manager so the fields are 
    // correct
    Date now = JAMLocator.getJAMLocator().getJAM(null).getTimeManager().
        getDate();
    // The fields are read in the JVM's default zone and then reinterpreted in the named zone. For
    // example, 12:00 in UTC-7 becomes 12:00 GMT, which is 05:00 local.
    Calendar cal = new GregorianCalendar();
    cal.setTime(now);
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH) + 1;
    int day = cal.get(Calendar.DAY_OF_MONTH);
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    int minute = cal.get(Calendar.MINUTE);
    int second = cal.get(Calendar.SECOND);

    Date timeZoneNow = createDate(timeZoneName, year, month, day, hour,
        minute, second);
    return timeZoneNow;
  }

  /**
   * Create a date with a given time zone
   * @param timeZoneString the name of the time zone (e.g. "GMT");
   * @param year the year
   * @param month the month (1-12)
   * @param day the day (1-31)
   * @param hour the hour (0-23)
   * @param minute the minute (0-59)
   * @param second the second (0-59)
   * @return a date with the given time zone and time attributes
   */
  public static Date createDate(String timeZoneString, int year, int month,
      int day, int hour, int minute, int second) {
    // Create a new time zone object
    TimeZone timeZone = TimeZone.getTimeZone(timeZoneString);
    Calendar calendar = new GregorianCalendar(timeZone);
    // Calendar months are 0-based, hence month - 1. The calendar is lenient, so out-of-range
    // fields roll over; for example, month 13 becomes January of the next year.
    calendar.set(year, month - 1, day, hour, minute, second);
    calendar.set(Calendar.MILLISECOND, 0);
    Date date = calendar.getTime();
    return date;
  }

  /**
   * Create a date in UTC/GMT
   * @param year the year
   * @param month the month (1-12)
   * @param day the day (1-31)
   * @param hour the hour (0-23)
   * @param minute the minute (0-59)
   * @param second the second (0-59)
   * @return a date in UTC/GMT time with the given timestamps
   */
  public static Date createUTCDate(int year, int month, int day, int hour,
      int minute, int second) {
    return createDate(UTC_TIME_ZONE_NAME, year, month, day, hour, minute, 
        second);
  }

  /**
   * Create a date in UTC
   */
  public static Date createUTCDate() {
    // The time manager's wall-clock fields are taken as UTC, not converted to UTC.
    Date date = createDate(UTC_TIME_ZONE_NAME);
    return date;
  }
}
