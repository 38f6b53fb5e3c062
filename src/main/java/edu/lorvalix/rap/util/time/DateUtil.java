package edu.lorvalix.rap.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * util for managing Date objects
 */

public class DateUtil {

    public static final String STD_DAY_PATTERN = "yyyy-MM-dd";
    public static final String STD_HOUR_PATTERN = "HH:mm:ss";
    public static final String UTC_TIME_ZONE = "UTC";
    
    /**
     * Milliseconds before the epoch: 25567 days (70 years, 17 of them leap) times 86400000 ms
     * gives 2208988800000.
     */
    public static final Date DATE_1900;

    /**
     * All four shared formats are set to UTC below. SimpleDateFormat is not thread-safe, so code
     * using these instances directly should synchronize on them, as the methods here do.
     */
    public static final SimpleDateFormat DATE_FORMAT;
    public static final SimpleDateFormat DAY_DISPLAY_FORMAT;
    public static final SimpleDateFormat YEAR_DISPLAY_FORMAT;
    public static final SimpleDateFormat FILE_NAME_DISPLAY_FORMAT; // day_hour

    static {
        DATE_1900 = new Date(-2208988800000L);
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone(UTC_TIME_ZONE));
        DAY_DISPLAY_FORMAT = new SimpleDateFormat(STD_DAY_PATTERN);
        DAY_DISPLAY_FORMAT.setTimeZone(TimeZone.getTimeZone(UTC_TIME_ZONE));
        YEAR_DISPLAY_FORMAT = new SimpleDateFormat("yyyy");
        YEAR_DISPLAY_FORMAT.setTimeZone(TimeZone.getTimeZone(UTC_TIME_ZONE));
        // Uses '-' between time fields and '_' between day and time, so the result has no ':' or
        // space.
        FILE_NAME_DISPLAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        FILE_NAME_DISPLAY_FORMAT.setTimeZone(TimeZone.getTimeZone(UTC_TIME_ZONE));
    }


    /**
     * Parse a date from a string given the date format. Some date formats may
     * have characters at the end which are ignored.
     * @throws exception with message if the string is not parsed correctly
     * according to the format
     */
    public static Date parseDate(final String dateString,
                                 final SimpleDateFormat dateFormat)
        throws Exception {
        Date date = null;
        // Locks the format so callers sharing one instance never parse at the same time. Only the
        // first pattern-length characters are parsed: with the 19-character default pattern, a
        // trailing ".123" is ignored. A string shorter than the pattern throws
        // StringIndexOutOfBoundsException.
        synchronized (dateFormat) {
            // get the length of the string to parse, as given in the format
            // may be longer than we want to parse.
            String s = dateString.substring(0, dateFormat.toPattern().length());
            date = dateFormat.parse(s);
        }
        return date;
    }

    /**
     * Parse a date from a string using the default ISO format
     * YYYY-MM-DD HH:MM:SS in UTC
     *
     * @param dateString The date string
     * @return the parsed date
     * @exception Exception on formatting error
     */
    public static Date parseDate(final String dateString) throws Exception {
        return parseDate(dateString, DATE_FORMAT);
    }

    /**
     * Format a time (msecs since 1970) with the default YYYY-MM-DD HH:MM:SS
     * format in UTC
     *
     * @param timeInMs Time to format
     *
     * @return Time in ISO format
     */
    public static String formatDate(final long timeInMs) {
        return formatDate(new Date(timeInMs));
    }

    /**
     * Format a date with the default YYYY-MM-DD HH:MM:SS
     * format in UTC
     *
     * @param date Date to format
     *
     * @return Time in ISO format
     */
    public static String formatDate(final Date date) {
        return formatDate(date, DATE_FORMAT);
    }

    /**
     * Format a time (msecs since 1970) with given the format
     * in UTC. Certain formats may truncate hours, minutes, etc.,
     * while other formats may include info about the local time zone.
     *
     * @param timeInMs Time to format in milliseconds since 1970
     * @param dateFormat Format
     *
     * @return Time in requested format
     */
    public static String formatDate(final long timeInMs,
                                    final SimpleDateFormat dateFormat) {
        return formatDate(new Date(timeInMs), dateFormat);
    }

    /**
     * Format a date with given the format
     * in UTC. Certain formats may truncate hours, minutes, etc.,
     * while other formats may include info about the local time zone.
     *
     * @param date Date to format
     * @param dateFormat Format
     *
     * @return Time in requested format
     */
    public static String formatDate(final Date date,
                                    final SimpleDateFormat dateFormat) {
        String ret = null;
        // The zone is forced to UTC only for this call and then restored, inside the format's lock
        // so no other caller sees the temporary zone. Formats with a zone field therefore always
        // print UTC here.
        synchronized (dateFormat) {
            // get the time zone, in case it is not the default
            TimeZone origTimeZone = dateFormat.getTimeZone();
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            ret = dateFormat.format(date);
            dateFormat.setTimeZone(origTimeZone);
        }
        return ret;
    }
}
