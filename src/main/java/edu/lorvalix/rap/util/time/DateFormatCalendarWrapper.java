package edu.lorvalix.rap.util.time;

import edu.lorvalix.rap.util.log.Log;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 *  Wrap the Calendar but make it useful.
 */
public class DateFormatCalendarWrapper
    implements Serializable {
  /**
   * The calendar object
   */
  protected Calendar cal = null;

  /**
   * Clock skew in seconds added to the current system time
   */
  protected static int clockSkewSeconds = 0;

  /**
   * String form kept for debugging
   */
  protected String debuggableString = null;

  /**
   * The NOW object
   */
  public static DateFormatCalendarWrapper NOW = new NowDateFormatCalendarWrapper();

  /**
   * Whether the time zone is shown
   */
  protected boolean showTimeZone = false;

  /**
   * Pattern used when parsing in valueOf(String)
   */
  private static String pattern = new String("HHmm z dd MMM yy");

  /**
   * Format used to turn the date into a string
   */
  private DateFormat dateFormat = new SimpleDateFormat("HHmm z dd MMM yy");

  /**
   *  Constructor for the default GMT time.
   */
  public DateFormatCalendarWrapper() {
    this("GMT");
  }

  /**
   *  Constructor for the default GMT time.
   *
   * @param  seconds  seconds since 1970 UTC
   */
  public DateFormatCalendarWrapper(long seconds) {
    this("GMT");
    setTime(seconds);
    getTime();
  }

  /**
   *  Constructor for the Calendar with a possible timezone.
   *  Default now!
   *
   * @param  tzString  Description of the Parameter
   */
  public DateFormatCalendarWrapper(String tzString) {
    TimeZone tz = TimeZone.getTimeZone(tzString);
    cal = Calendar.getInstance(tz);
    setDebuggableString();
  }

  /**
   *  Constructor for a GMT time.
   *
   * @param  year   year
   * @param  month  month 0..11
   * @param  day    day 1..31
   * @param  hour   hour
   * @param  min    minute
   * @param  sec    second
   */
  public DateFormatCalendarWrapper(int year, int month, int day, int hour,
                                   int min, int sec) {
    this(year, month, day, hour, min, sec, "GMT");
  }

  /**
   *  Constructor for a time w/ time zone.
   *
   * @param  year      year
   * @param  month     month 0..11
   * @param  day       day 1..31
   * @param  hour      hour
   * @param  min       minute
   * @param  sec       second
   * @param  tzString  timezone
   */
  public DateFormatCalendarWrapper(int year, int month, int day, int hour,
                                   int min, int sec, String tzString) {
    TimeZone tz = TimeZone.getTimeZone(tzString);
    cal = Calendar.getInstance(tz);
    cal.set(year, month, day, hour, min, sec);
    setDebuggableString();
  }

  /**
   *  Constructor for copying of an object.
   *
   * @param  date  date to copy
   */
  public DateFormatCalendarWrapper(DateFormatCalendarWrapper date) {
    cal = (Calendar) date.getCalendar().clone();
    showTimeZone = date.showTimeZone;
    this.clockSkewSeconds = this.clockSkewSeconds;
    setDebuggableString();
  }

  /**
   *  Constructor for a Date and given Timezone.
   *
   * @param  date      java.Util.Date
   * @param  tzString  Which timezone
   */
  public DateFormatCalendarWrapper(Date date, String tzString) {
    TimeZone tz = TimeZone.getTimeZone(tzString);
    Calendar tempCal = Calendar.getInstance(tz);
    tempCal.setTime(date);
    cal = Calendar.getInstance(tz);
    // copy the fields and have the sub-second equal 0
    cal.set(tempCal.get(Calendar.YEAR), tempCal.get(Calendar.MONTH),
            tempCal.get(Calendar.DAY_OF_MONTH), tempCal.get(Calendar.HOUR_OF_DAY),
            tempCal.get(Calendar.MINUTE), tempCal.get(Calendar.SECOND));
    cal.set(Calendar.MILLISECOND, 0);
    setDebuggableString();
  }

  /**
   *  Constructor for a Date in GMT.
   *
   * @param  date  java.Util.Date
   */
  public DateFormatCalendarWrapper(Date date) {
    this(date, "GMT");
    setDebuggableString();
  }

  /**
   * Utility to Add field amount to the object
   *
   * @param field
   * @param amount
   */
  public void add(int field, int amount) {
    getCalendar().add(field, amount);
    setDebuggableString();
  }

  /**
   *  Compares the times of two objects.
   *
   * @param  o  Description of the Parameter
   * @return    1 if the other time is later, -1 if earlier, 0 if equal
   */
  public int compareTo(Object o) {
    DateFormatCalendarWrapper cw = (DateFormatCalendarWrapper) o;
    long this_time = this.getTime();
    long that_time = cw.getTime();
    int i = Integer.MAX_VALUE;
    if (that_time > this_time) {
      i = 1;
    }
    if (that_time < this_time) {
      i = -1;
    }
    if (that_time == this_time) {
      i = 0;
    }
    return i;
  }

  /**
   *  Test for equality.
   *
   * @param  o  Description of the Parameter
   * @return    Description of the Return Value
   */
  @Override
  public boolean equals(Object o) {
    if (! (o instanceof DateFormatCalendarWrapper)) {
      return false;
    }

    if (((DateFormatCalendarWrapper) o).getTime() == getTime()) {
      return true;
    }
    return false;
  }

  /**
   * Utility to access the raw Calendar object
   *
   * @return    The calendar value
   */
  public Calendar getCalendar() {
    return cal;
  }

  /**
   * Utility to access the <code>DateFormat</code> object
   * to set the Date to String format.
   */
  public DateFormat getDateFormat() {
    return dateFormat;
  }

  /**
   * Utility to set the <code>DateFormat</code> object
   * to set the Date to String format.
   *
   * @param  df  DateFormat object which will be set
   */
  public void setDateFormat(DateFormat df) {
    this.dateFormat = df;
  }

  /**
   * Util to set the <code>DateFormat</code> object
   * to set the Date to String format.
   *
   * @param  datePattern  pattern to use by <code>DateFormat</code>
   */
  public void setDateStyle(String datePattern) {
    this.dateFormat = new SimpleDateFormat(datePattern);
  }

  /**
   * Utility to get the standard Date object
   *
   * @return    The date value
   */
  public Date getDate() {
    return new Date(getCalendar().getTime().getTime());
  }

  /**
   * Utility to access the day
   *
   * @return    The day value
   */
  public int getDay() {
    return getCalendar().get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Utility to acess the hour
   *
   * @return    The hour value
   */
  public int getHour() {
    return getCalendar().get(Calendar.HOUR_OF_DAY);
  }

  /**
   * Utility to acess the minute
   *
   * @return    The minute value
   */
  public int getMinute() {
    return getCalendar().get(Calendar.MINUTE);
  }

  /**
   * Utility to access the month
   *
   * @return    The month value
   */
  public int getMonth() {
    return getCalendar().get(Calendar.MONTH);
  }

  /**
   * Utility to access 3 character month abbreviations,
   * e.g. JAN for January
   *
   * @return    The monthAbbreviation value
   */
  public String getMonthAbbreviation() {
    int monthIndex = getCalendar().get(Calendar.MONTH);
    String[] monthNames = new String[] {
        "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP",
        "OCT", "NOV", "DEC"
        };
    return monthNames[monthIndex];
  }

  /**
   * Utility to access the seconds
   *
   * @return    The second value
   */
  public int getSecond() {
    return getCalendar().get(Calendar.SECOND);
  }

  /**
   *  The show time zone value
   *
   * @return    The showTimeZone value
   */
  public boolean getShowTimeZone() {
    return showTimeZone;
  }

  /**
   * Utility to access the time as seconds since 1970
   *
   * @return    The time value
   */
  public long getTime() {
    return getCalendar().getTime().getTime() / 1000;
  }

  /**
   * Utility to get the timestamp
   *
   * @return    The timestamp value
   */
  public Timestamp getTimestamp() {
    return new Timestamp(getTime() * 1000);
  }

  /**
   * Utility to get the timezone abbreviation
   *
   * @return    The timeZoneID value
   */
  public String getTimeZoneID() {
    Date date = getDate();
    StringBuffer style = new StringBuffer("z");
    DateFormat dateFormat = new SimpleDateFormat(style + "");
    dateFormat.setTimeZone(getCalendar().getTimeZone());
    return dateFormat.format(date);
  }

  /**
   * Utility to get the year
   *
   * @return    The year value
   */
  public int getYear() {
    return getCalendar().get(Calendar.YEAR);
  }

  /**
   * True if this is the NOW object
   *
   * @return    Description of the Return Value
   */
  public boolean isNow() {
    return (this instanceof NowDateFormatCalendarWrapper);
  }

  /**
   * Return the present GMT time adjusted by the clock skew
   *
   * @return    The now value
   */
  public static DateFormatCalendarWrapper now() {
    DateFormatCalendarWrapper now = new DateFormatCalendarWrapper();
    now.add(Calendar.SECOND, clockSkewSeconds);
    return now;
  }

  /**
   * Return the present time in the given timezone
   *
   * @param  tzString  which timezone to use
   * @return           The now value
   */
  public static DateFormatCalendarWrapper now(String tzString) {
    return new DateFormatCalendarWrapper(tzString);
  }

  /**
   *  Sets whether or not the timezone should be shown
   *
   * @param  showTimeZone  whether or not to show the time zone
   */
  public void setShowTimeZone(boolean showTimeZone) {
    String pattern = ( (SimpleDateFormat) dateFormat).toPattern();
    if ( (pattern.indexOf("z") < 0) && showTimeZone) {
      pattern = pattern.concat(" z");
      dateFormat = new SimpleDateFormat(pattern);
    }
    else if ( (pattern.indexOf("z") >= 0) && (! showTimeZone)) {
      pattern = pattern.replaceAll(" z", "");
      dateFormat = new SimpleDateFormat(pattern);
    }
    this.showTimeZone = showTimeZone;
    setDebuggableString();
  }

  /**
   * Utility to set the entire object from a copy of another one.
   */
  public void set(DateFormatCalendarWrapper date) {
    cal = (Calendar) date.getCalendar().clone();
    showTimeZone = date.showTimeZone;
    this.clockSkewSeconds = this.clockSkewSeconds;
    setDebuggableString();
  }

  /**
   * Utility to Set field to value in the object
   *
   * @param field
   * @param value
   */
  public void set(int field, int value) {
    getCalendar().set(field, value);
    setDebuggableString();
  }

  /**
   * Call this after making changes to cal.
   * For debugging only.
   */
  private void setDebuggableString() {
    getTime();
    debuggableString = toString();
    if (! getShowTimeZone()) {
      debuggableString += " " + getCalendar().getTimeZone().getID();
    }

  }

  /**
   * Utility to set the entire object based upon a given time in seconds
   * since 1970.
   *
   * @param  seconds  number of seconds since 1970
   */
  public void setTime(long seconds) {
    Date date = new Date(seconds * 1000);
    getCalendar().setTime(date);
    setDebuggableString();
  }

  /**
   * Sets the clock skew to the difference between the server and local time
   */
  public static void synchronizeClock(CalendarWrapper serverTime) {
    if (serverTime == null) {
      Log.warning("Could not synchronize clock to null time!", null);
      return;
    }
    DateFormatCalendarWrapper localTime = new DateFormatCalendarWrapper();
    int outOfSyncSeconds = (int) (serverTime.getTime() - localTime.getTime());
    clockSkewSeconds = outOfSyncSeconds;
  }

  /**
   * Method to create a unique value key for this object
   *
   * @return    Unique value key (hashcode) for this object
   */
  @Override
  public int hashCode() {
    return Long.valueOf(getTime()).hashCode();
  }

  /**
   * String representation as specified by DateFormat
   *
   * @return    The time/date as a string
   */
  public String toFormattedString() {
    Date date = getDate();
    dateFormat.setTimeZone(getCalendar().getTimeZone());
    return dateFormat.format(date);
  }

  /**
   * Utility to get the time/date as a string
   *
   * @return    The time/date as a string
   */
  @Override
  public String toString() {
    Date date = null;
    String dateString = null;
    try {
      date = getDate();
      dateFormat.setTimeZone(getCalendar().getTimeZone());
      dateString = dateFormat.format(date);
    }
    catch (Throwable t) {
      Log.warning("Could not parse the date/time to string: ", t);
      return null;
    }
    return dateString;
  }

  /**
   * @param  dateString
   * @return                   The DateFormatCalendarWrapper format
   */

  public static DateFormatCalendarWrapper valueOf(String dateString)
      throws IllegalArgumentException {
    DateFormatCalendarWrapper cw = null;
    DateFormat dateFormat = new SimpleDateFormat(pattern + "");
    try {
      Date date = dateFormat.parse(dateString);
      dateFormat.format(date);
      TimeZone tz = dateFormat.getTimeZone();
      cw = new DateFormatCalendarWrapper(date, tz.getID());
      cw.setShowTimeZone(true);
    }
    catch (ParseException pe) {
      Log.error("Bad date string " + dateString, pe);
      return null;
    }
    return cw;
  }

  /**
   * @param  dateString
   * @param  datepattern  as SimpleDateFormat
   * @param  tz           eg GMT
   * @return              The DateFormatCalendarWrapper format
   */

  public static DateFormatCalendarWrapper valueOf(String dateString,
      String datepattern, String tz) throws IllegalArgumentException {
    DateFormatCalendarWrapper cw = null;
    DateFormat df = new SimpleDateFormat(datepattern + "");
    df.setTimeZone(TimeZone.getTimeZone(tz));
    try {
      Date date = df.parse(dateString);
      cw = new DateFormatCalendarWrapper(date, tz);
      cw.setDateStyle(datepattern);
    }
    catch (ParseException pe) {
      Log.error("Bad date string " + dateString, pe);
      return null;
    }
    return cw;
  }

  /**
   *  Usage "DateFormatCalendarWrapper year month day hour min sec"
   *
   * @param  args  The command line arguments
   */
  public static void main(String[] args) {
    if (args.length == 6) {
      int year = Integer.valueOf(args[0]).intValue();
      int month = Integer.valueOf(args[1]).intValue() - 1;
      int day = Integer.valueOf(args[2]).intValue();
      int hour = Integer.valueOf(args[3]).intValue();
      int min = Integer.valueOf(args[4]).intValue();
      int sec = Integer.valueOf(args[5]).intValue();
      DateFormatCalendarWrapper dateGMT = new DateFormatCalendarWrapper(
          year,
          month, day, hour, min, sec, "GMT");
      DateFormatCalendarWrapper dateMST = new DateFormatCalendarWrapper(
          year,
          month, day, hour, min, sec, "MST");
      System.out.println("GMT:");
      System.out.println("  Unix Time: " + dateGMT.getTime());
      System.out.println("  String: " + dateGMT);
      System.out.println("  Time Zone: " + dateGMT.getTimeZoneID());
      dateGMT.setShowTimeZone(true);
      System.out.println("  String (w/tz): " + dateGMT);
      System.out.println("Local");
      System.out.println("  Unix Time: " + dateMST.getTime());
      System.out.println("  String: " + dateMST);
      System.out.println("  Time Zone: " + dateMST.getTimeZoneID());
      dateMST.setShowTimeZone(true);
      System.out.println("  String (w/tz): " + dateMST);
    }
    else if (args.length == 3) {
      String dateString = args[0];
      String datePattern = args[1];
      String timezone = args[2];
      DateFormatCalendarWrapper date = valueOf(dateString, datePattern, timezone);
      if (date == null) {
        System.out.println("Could not parse the date string: " + dateString);
        return;
      }
      System.out.println("You introduced the string date: " + dateString);
      System.out.println("You introduced the pattern for this date: " + datePattern);
      System.out.println("You introduced the timezone for this date: " + timezone);
      System.out.println("The obtained DateFormatCalendarWrapper object toString() is: " +
                         date);
      if (date.toString().equals(dateString)) {
        System.out.println("The conversion from string to DateFormatCalendarWrapper was succesfull");
      }
      else {
        System.out.println(
            "The conversion from string to DateFormatCalendarWrapper was wrong : " +
            dateString + " is different to " + date.toString());
      }
      System.out.println("Time Zone: " + date.getTimeZoneID());

    }
    else {
      System.out.println("Usage: java edu.lorvalix.rap.util.DateFormatCalendarWrapper year month hour min sec");
      System.out.println("       java edu.lorvalix.rap.util.DateFormatCalendarWrapper dateString");
      System.out.println();
      DateFormatCalendarWrapper nowGMT = DateFormatCalendarWrapper.now();
      DateFormatCalendarWrapper nowMST = DateFormatCalendarWrapper.now("MST");
      DateFormatCalendarWrapper arizonaMST = new DateFormatCalendarWrapper(2003, 6, 1,
          0, 0, 0,
          "US/Arizona");
      nowGMT.setShowTimeZone(true);
      nowMST.setShowTimeZone(true);
      arizonaMST.setShowTimeZone(true);
      System.out.println("Current Time: " + nowGMT);
      System.out.println("              " + nowMST);
      System.out.println(" For arizona " + arizonaMST);

    }
  }

}
