package edu.lorvalix.rap.util.time;

import edu.lorvalix.rap.util.log.Log;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Wraps a java.util.Calendar and keeps debuggableString in step with it; every mutator here ends
 * by calling setDebuggableString. Times are compared and exported at whole-second resolution.
 */
public class CalendarWrapper implements Serializable {

    protected Calendar cal = null;
    /**
     * Static, so one synchronizeClock call shifts now() for every caller in the JVM.
     */
    protected static int clockSkewSeconds = 0;
    protected String debuggableString = null;

    public static CalendarWrapper NOW = new NowCalendarWrapper();

    /** Flag to control whether the time zone is appended to formatted strings. Defaults to false. */
    protected boolean showTimeZone = false;



    // ========================================================================
    // CONSTRUCTORS
    // ========================================================================

    /**
     * Constructs a CalendarWrapper that will default to GMT timezone.
     */
    public CalendarWrapper() {
        this("GMT");
    }

    /**
     * Create a new CalendarWrapper from the required seconds (which assumes the
     * time zone to be GMT).
     *
     * @param seconds Unix time (number of seconds since Jan 01 00:00:00Z 1970).
     */
    public CalendarWrapper(long seconds) {
        this("GMT");
        setTime(seconds);
        getTime(); // sets it
    }

    /**
     * Constructs a CalendarWrapper with the given timezone, set to current time.
     *
     * @param tzString String containing the time zone to use.
     */
    public CalendarWrapper(String tzString) {
        // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so a misspelt
        // zone gives GMT rather than an error.
        TimeZone tz = TimeZone.getTimeZone(tzString);
        cal = Calendar.getInstance(tz);
        setDebuggableString();
    }

    /**
     * Create a new CalendarWrapper with the required date values, defaulting to GMT.
     *
     * @param year Year
     * @param month Month (0 - 11)
     * @param day Day (1 - 31)
     * @param hour Hour (0 - 23)
     * @param min Minute (0 - 59)
     * @param sec Second (0 - 59)
     */
    public CalendarWrapper(int year, int month, int day, int hour, int min, int sec) {
        this(year, month, day, hour, min, sec, "GMT");
    }

    /**
     * Create a new CalendarWrapper with the required date values and the
     * required timezone.
     *
     * @param year Year
     * @param month Month (0 - 11)
     * @param day Day (1 - 31)
     * @param hour Hour (0 - 23)
     * @param min Minute (0 - 59)
     * @param sec Second (0 - 59)
     * @param tzString Timezone
     */
    public CalendarWrapper(int year, int month, int day, int hour, int min, int sec, String tzString) {
        TimeZone tz = TimeZone.getTimeZone(tzString);
        cal = Calendar.getInstance(tz);
        // Calendar is lenient by default, so out-of-range values roll over, e.g. month 12 becomes
        // January of the next year. Milliseconds keep the value set by getInstance; getTime drops
        // them.
        cal.set(year, month, day, hour, min, sec);
        setDebuggableString();
    }

    /**
     * Simple copy constructor.
     *
     * @param date CalendarWrapper to copy
     */
    public CalendarWrapper(CalendarWrapper date) {
        // Cloned so that later add or set calls on either wrapper do not affect the other.
        cal = (Calendar) date.getCalendar().clone();
        showTimeZone = date.showTimeZone;
        clockSkewSeconds = clockSkewSeconds;
        setDebuggableString();
    }

    /**
     * Creates a new CalendarWrapper using the provided Date object and timezone.
     * This will produce a CalendarWrapper set to the timezone and year/month/day/hour/minute/second
     * as is contained in the Date object.
     *
     * @param date Date object
     * @param tzString Timezone
     */
    public CalendarWrapper(Date date, String tzString) {
        TimeZone tz = TimeZone.getTimeZone(tzString);
        Calendar tempCal = Calendar.getInstance(tz);
        tempCal.setTime(date);

        // Same zone as tempCal, so the instant is kept; only the milliseconds are dropped by the
        // next step.
        cal = Calendar.getInstance(tz);
        cal.set(tempCal.get(Calendar.YEAR), tempCal.get(Calendar.MONTH), tempCal.get(Calendar.DAY_OF_MONTH),
                tempCal.get(Calendar.HOUR_OF_DAY), tempCal.get(Calendar.MINUTE), tempCal.get(Calendar.SECOND));
        // Without this, the milliseconds of the current time from getInstance would remain in cal.
        cal.set(Calendar.MILLISECOND, 0); // set it to 0
        setDebuggableString();
    }

    /**
     * Creates a new CalendarWrapper using the provided Date object and defaulting to GMT.
     *
     * @param date Date object
     */
    public CalendarWrapper(Date date) {
        this(date, "GMT");
        setDebuggableString();
    }


    // ========================================================================
    // PUBLIC METHODS
    // ========================================================================

    /**
     * Adds the specified amount of time to the given calendar field,
     * based on the calendar's rules.
     *
     * @param field - the calendar field (from java.util.Calendar)
     * @param amount - the amount of date or time to be added to the field
     */
    public void add(int field, int amount) {
        getCalendar().add(field, amount);
        setDebuggableString();
    }

    /**
     * Compares this CalendarWrapper with the specified Object for order.  Returns a positive
     * integer, zero, or a negative integer as this object is earlier than, equal to, or later than
     * the specified object.
     *
     * @param o Object to compare
     * @return Number indicating ordering
     */
    public int compareTo(Object o) {
        CalendarWrapper cw = (CalendarWrapper) o;
        long this_time = getTime();
        long that_time = cw.getTime();
        // Placeholder only: the three checks below cover every case, so this value is never
        // returned.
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
     * Tests whether the given object is equal or not (to this CalendarWrapper object).
     *
     * @param o Object to check equality
     * @return Result of the check.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarWrapper)) {
            return false;
        } else if (((CalendarWrapper) o).getTime() == getTime()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns the Calendar object being wrapped by this class.
     *
     * @return Calendar object
     */
    public Calendar getCalendar() {
        return cal;
    }


    /**
     * Returns a new Date object using the Date from the Calendar
     * object used by this class.
     *
     * @return Date object
     */
    public Date getDate() {
        return new Date(getCalendar().getTime().getTime());
    }  // could also use getTime() method, but getTime is used to return the number of seconds since Epoch


    /**
     * Returns the day of the month.
     *
     * @return day of the month
     */
    public int getDay() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Returns the hour of the day that this Calendar is set to.
     *
     * @return Hour of the day
     */
    public int getHour() {
        return getCalendar().get(Calendar.HOUR_OF_DAY);
    }


    /**
     * Returns the minute that this Calendar is set to.
     *
     * @return Minute in the hour
     */
    public int getMinute() {
        return getCalendar().get(Calendar.MINUTE);
    }


    /**
     * Returns the month of the year that this Calendar is set to.
     * <br>
     * Note: month's begin at 0, e.g. January is 0.
     * @return Month of the year (0-11)
     */
    public int getMonth() {
        return getCalendar().get(Calendar.MONTH);
    }


    /**
     * Returns the month's abbreviation, for example if  the date is 2005-01-01 this would return JAN.
     *
     * @return month's abbreviation
     */
    public String getMonthAbbreviation() {
        // Calendar.MONTH runs 0-11 for a Gregorian calendar, matching the twelve entries.
        int monthIndex = getCalendar().get(Calendar.MONTH);
        String[] monthNames = new String[] {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
        return monthNames[monthIndex];
    }


    /**
     * Returns the second in the minute that this Calendar is set to.
     *
     * @return Second in the minute
     */
    public int getSecond() {
        return getCalendar().get(Calendar.SECOND);
    }


    /**
     * Fetches the showTimeZone flag.
     *
     * @return showTimeZone flag
     */
    public boolean getShowTimeZone() {
        return showTimeZone;
    }


    /**
     * Returns Unix seconds (number of seconds since GMT 12AM Jan 01 1970) for
     * this Calendar.
     *
     * @return number of seconds since Unix Epoch
     */
    public long getTime() {
        // Integer division truncates the milliseconds, e.g. 1500 ms gives 1 s.
        return getCalendar().getTime().getTime() / 1000L;
    }


    /**
     * Returns a sql Timestamp object using the underlying Calendar object.
     *
     * @return Timestamp object
     */
    public Timestamp getTimestamp() {
        // Built from whole seconds, so the Timestamp always has zero milliseconds.
        return new java.sql.Timestamp(getTime() * 1000L);
    }


    /**
     * Gets a human readable String for this Calendar's Timezone.
     * <br>
     * e.g. MDT and PST
     *
     * @return String representing the Timezone
     */
    public String getTimeZoneID() {
        Date date = getDate();
        StringBuffer style = new StringBuffer("z");
        // The "z" pattern gives the short name in effect at this instant, so the same zone can
        // print as MST or MDT depending on the date.
        DateFormat dateFormat = new SimpleDateFormat(style + "");
        dateFormat.setTimeZone(getCalendar().getTimeZone());
        return dateFormat.format(date);
    }


    /**
     * Returns the year that this Calendar is set to.
     *
     * @return Year
     */
    public int getYear() {
        return getCalendar().get(Calendar.YEAR);
    }


    /**
     * Returns false unless this is an instance of NowCalendarWrapper, and gives externally determinable
     * method of testing whether this CalendarWrapper is really just a wrapping of the Calendar object
     * for "NOW" commands.
     *
     * @return Flag indicating if this object represents the "NOW" Calendar.
     */
    public boolean isNow() {
        return this instanceof NowCalendarWrapper;
    }


    /**
     * Creates a CalendarWrapper for the current time in the GMT Timezone, adjusted
     * by the clock skew set through synchronizeClock.
     *
     * @return CalendarWrapper for the current system time.
     */
    public static CalendarWrapper now() {
        CalendarWrapper now = new CalendarWrapper();
        // Only this factory applies the skew; now(String) and the constructors do not.
        now.add(Calendar.SECOND, clockSkewSeconds);
        return now;
    }


    /**
     * Creates a CalendarWrapper using the system Calendar with the specified
     * timezone.
     *
     * @param tzString String Timezone for setting new Calendar object
     * @return CalendarWrapper for the current system time.
     */
    public static CalendarWrapper now(String tzString) {
        return new CalendarWrapper(tzString);
    }


    /**
     * Set whether to append the timezone to the formatted date strings or not.
     *
     * @param showTimeZone Boolean flag to set, TRUE if you want the formatted strings to include the Timezone
     */
    public void setShowTimeZone(boolean showTimeZone) {
        this.showTimeZone = showTimeZone;
        setDebuggableString();
    }

    /**
     * Copies the date, TimeZone and showTimeZone flag of another CalendarWrapper
     * into this instance.
     *
     * @param date Other CalendarWrapper object with a date and TZ
     */
    public void set(CalendarWrapper date) {
        cal = (Calendar) date.getCalendar().clone();
        showTimeZone = date.showTimeZone;
        clockSkewSeconds = clockSkewSeconds;
        setDebuggableString();
    }

    /**
     * Sets the given calendar field to the given value.
     * The value is not interpreted by this method regardless of the leniency mode.
     *
     * @param field - the given calendar field
     * @param value - the value to be set for the given calendar field
     */
    public void set(int field, int value) {
        getCalendar().set(field, value);
        setDebuggableString();
    }

    /**
     * Computes and sets the cached String representation of the date/time
     */
    private void setDebuggableString() {
        getTime();  // forces an update to Unix time representation
        debuggableString = toString();
        // When showTimeZone is set, toString already ends with the short zone name. Otherwise the
        // full zone ID is appended here, so the cached string always names the zone.
        if (!getShowTimeZone()) {
            debuggableString = debuggableString + " " + getCalendar().getTimeZone().getID();
        }
    }

    /**
     * Sets the Unix time (number of seconds since 12:00AM Jan 01 1970 GMT), and resets all the
     * other fields.
     *
     * @param seconds New Unix time
     */
    public void setTime(long seconds) {
        // Seconds are converted to milliseconds as a long, so any sub-second part of the calendar
        // becomes zero.
        Date date = new Date(seconds * 1000L);
        getCalendar().setTime(date);
        setDebuggableString();
    }

    /**
     * Records the offset between the local clock and the supplied server time,
     * which is then applied by now().
     *
     * @param serverTime (assumed GMT time)
     */
    public static void synchronizeClock(CalendarWrapper serverTime) {
        if (serverTime == null) {
            Log.warning("Could not synchronize clock to null time!", null);
            return;
        }
        CalendarWrapper localTime = CalendarWrapper.now();
        // localTime already includes the current skew from now(). The difference is narrowed to
        // int and added to the stored value.
        int outOfSyncSeconds = (int) (serverTime.getTime() - localTime.getTime());
        clockSkewSeconds = clockSkewSeconds + outOfSyncSeconds;
    }


    /**
     * Computes the hash code for this CalendarWrapper.
     *
     * @return Hash code
     */
    @Override
    public int hashCode() {
        long t = getTime();
        return (int) (t ^ (t >>> 32));
    }


    /**
     * Returns a String representation of this CalendarWrapper.  Contains year, month, day, hour,
     * minute, second in the TimeZone of the Timezone that the underlying Calendar is set to.
     * <br>
     * e.g. 2005-01-31 17:00:00
     *
     * @return String representation of the CalendarWrapper object.
     */
    @Override
    public String toString() {
        Date date = getDate();
        StringBuffer style = new StringBuffer("yyyy-MM-dd' 'HH:mm:ss");
        if (showTimeZone) {
            style.append(" z");
        }
        // A new SimpleDateFormat is made per call, because instances of that class keep mutable
        // state and must not be shared between threads.
        DateFormat dateFormat = new SimpleDateFormat(style + "");
        // Formats in the wrapped calendar's zone, not the JVM default zone.
        dateFormat.setTimeZone(getCalendar().getTimeZone());
        String s = dateFormat.format(date);
        return s;
    }


    /**
     * Returns a String representation of this CalendarWrapper that contains only the date.
     * e.g. "2008-05-08"
     *
     * @return Formatted String
     */
    public String toYYYYMMDDString() {
        Date date = getDate();
        StringBuffer style = new StringBuffer("yyyy-MM-dd");
        if (showTimeZone) {
            style.append(" z");
        }
        DateFormat dateFormat = new SimpleDateFormat(style + "");
        dateFormat.setTimeZone(getCalendar().getTimeZone());
        String s = dateFormat.format(date);
        return s;
    }


    /**
     * Returns a compact String representation of this CalendarWrapper that contains hours as well.
     * e.g. "2008050813"
     *
     * @return Formatted String
     */
    public String toYYYYMMDDHHString() {
        Date date = getDate();
        StringBuffer style = new StringBuffer("yyyyMMddHH");
        if (showTimeZone) {
            style.append(" z");
        }
        DateFormat dateFormat = new SimpleDateFormat(style + "");
        dateFormat.setTimeZone(getCalendar().getTimeZone());
        String s = dateFormat.format(date);
        return s;
    }


    /**
     * Returns a String representation of this CalendarWrapper that contains hours and minutes as well.
     * e.g. "2008-05-08 13:00"
     *
     * @return Formatted String
     */
    public String toYYYYMMDDHHMMString() {
        Date date = getDate();
        StringBuffer style = new StringBuffer("yyyy-MM-dd' 'HH:mm");
        if (showTimeZone) {
            style.append(" z");
        }
        DateFormat dateFormat = new SimpleDateFormat(style + "");
        dateFormat.setTimeZone(getCalendar().getTimeZone());
        String s = dateFormat.format(date);
        return s;
    }


    /**
     * Same as toString()
     *
     * @return Formatted String
     */
    public String toYYYYMMDDHHMMSSString() {
        Date date = getDate();
        StringBuffer style = new StringBuffer("yyyy-MM-dd' 'HH:mm:ss");
        if (showTimeZone) {
            style.append(" z");
        }
        DateFormat dateFormat = new SimpleDateFormat(style + "");
        dateFormat.setTimeZone(getCalendar().getTimeZone());
        String s = dateFormat.format(date);
        return s;
    }


    // ========================================================================
    // STATIC METHODS
    // ========================================================================

    /**
     * Reads a String date representation and creates a CalendarWrapper
     * object.  The String holds year, month and day, optionally followed by hour,
     * minute, second and a time zone ID, separated by '-', ':', ',' or spaces.<br>
     * e.g., 2003-06-01 00:00:00 GMT<br>
     *
     * @param dateString String representation of the date/time to create date object with.
     * @return CalendarWrapper for the given String date/time.
     * @exception IllegalArgumentException If the date/time string is not in an supported format.
     */
    public static CalendarWrapper valueOf(String dateString) throws IllegalArgumentException {

        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int min = 0;
        int sec = 0;
        String tzString = "GMT";

        // '-', ':', ',' and space all separate tokens, so "2003-06-01 00:00:00 GMT" yields seven
        // tokens. A zone ID containing one of these is cut there, e.g. "GMT-07:00" yields just
        // "GMT"; any further tokens are ignored.
        StringTokenizer tokenizer = new StringTokenizer(dateString, "-:, ");
        try {
            // With no tokens at all, year stays 0 and the check below throws.
            year = Integer.valueOf(tokenizer.nextToken()).intValue();
        } catch (NoSuchElementException nsee) {
            Log.error("Bad date string " + dateString, nsee);
        }
        if (!tokenizer.hasMoreTokens()) {
            throw new IllegalArgumentException("Illegal date string.");
        }
        // NumberFormatException is a subclass of IllegalArgumentException, so a non-numeric field
        // also surfaces as the declared exception.
        month = Integer.valueOf(tokenizer.nextToken()).intValue();
        // The string uses months 1-12, while Calendar uses 0-11.
        month--;
        if (!tokenizer.hasMoreTokens()) {
            throw new IllegalArgumentException("Illegal date string.");
        }
        day = Integer.valueOf(tokenizer.nextToken()).intValue();
        if (tokenizer.hasMoreTokens()) {
            hour = Integer.valueOf(tokenizer.nextToken()).intValue();
        }
        if (tokenizer.hasMoreTokens()) {
            min = Integer.valueOf(tokenizer.nextToken()).intValue();
        }
        if (tokenizer.hasMoreTokens()) {
            // Parsed as a double so that fractional seconds such as "30.75" are accepted and
            // truncated to 30.
            sec = Double.valueOf(tokenizer.nextToken()).intValue();
        }

        if (tokenizer.hasMoreTokens()) {
            tzString = tokenizer.nextToken();
        }

        CalendarWrapper date = new CalendarWrapper(year, month, day, hour, min, sec, tzString);
        return date;
    }


    // ========================================================================
    // MAIN TESTER
    // ========================================================================

    /**
     * Main program for testing this class or reading time strings.<br>
     * Cmd line: CalendarWrapper &lt;year&gt; &lt;month&gt; &lt;day&gt; &lt;hour&gt; &lt;min&gt; &lt;sec&gt;<br>
     * or:       CalendarWrapper &lt;date_string&gt;<br>
     * e.g., CalendarWrapper "2003-06-01 00:00:00 GMT"
     *
     * @param args Command Line Arguments:  year, month, day, hour, minute, second OR DateString (yyyy-mm-dd)
     */
    public static void main(String[] args) {

        if (args.length == 6) {
            // year, month, day, hour, minute, second
            int year = Integer.valueOf(args[0]).intValue();
            int month = Integer.valueOf(args[1]).intValue() - 1;   // remember months start with 0
            int day = Integer.valueOf(args[2]).intValue();
            int hour = Integer.valueOf(args[3]).intValue();
            int min = Integer.valueOf(args[4]).intValue();
            int sec = Integer.valueOf(args[5]).intValue();

            // create GMT CalendarWrapper object
            CalendarWrapper dateGMT = new CalendarWrapper(year, month, day, hour, min, sec, "GMT");
            // create MST CalendarWrapper object using the same date/time
            CalendarWrapper dateMST = new CalendarWrapper(year, month, day, hour, min, sec, "MST");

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
        } // if
        else if (args.length == 1) {
            // read date string from the command line
            String dateString = args[0];

            // print out the date
            CalendarWrapper date = CalendarWrapper.valueOf(dateString);
            System.out.println("String: " + date);
            System.out.println("Time Zone: " + date.getTimeZoneID());
            System.out.println("Unix Time: " + date.getTime());

        } // else if
        else {
            // print out usage
            System.out.println("Usage: java edu.lorvalix.rap.util.time.CalendarWrapper year month hour min sec");
            System.out.println("       java edu.lorvalix.rap.util.time.CalendarWrapper dateString");
            System.out.println();

            // test CalendarWrapper functionality
            CalendarWrapper nowGMT = CalendarWrapper.now();
            CalendarWrapper nowMST = CalendarWrapper.now("MST");
            // Month index 06 is July.
            CalendarWrapper arizonaMST = new CalendarWrapper(2003, 06, 01, 0, 0, 0, "US/Arizona");
            nowGMT.setShowTimeZone(true);
            nowMST.setShowTimeZone(true);
            arizonaMST.setShowTimeZone(true);

            System.out.println("Current Time: " + nowGMT);
            System.out.println("              " + nowMST);
            System.out.println(" For arizona " + arizonaMST);

        } // else
    } // main

} // CalendarWrapper
