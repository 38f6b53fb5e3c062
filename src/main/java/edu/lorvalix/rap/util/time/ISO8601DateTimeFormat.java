package edu.lorvalix.rap.util.time;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats and parses xsd:dateTime, e.g. 2009-06-15T20:45:30Z, 2009-06-15T20:45:30.25-06:00.
 * A time without a zone is read in this format's time zone; formatting writes that zone as "Z"
 * when its offset is zero and as +hh:mm or -hh:mm otherwise.
 */
public class ISO8601DateTimeFormat extends DateFormat {

    /**
     * YYYY, YYYY-MM or YYYY-MM-DD, then optionally Thh:mm, :ss, a fraction of a second and a zone:
     * the forms this format and W3CDateTimeFormat read.
     */
    static final Pattern DATE_TIME = Pattern.compile(
        "(\\d{4})(?:-(\\d{2})(?:-(\\d{2})" +
        "(?:T(\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?(Z|[+-]\\d{2}:\\d{2})?)?)?)?");

    public ISO8601DateTimeFormat(TimeZone timeZone) {
        calendar = new GregorianCalendar(timeZone);
        // DateFormat's clone, equals and hashCode use it
        numberFormat = NumberFormat.getIntegerInstance();
    }

    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        // the milliseconds only when there are any; XXX writes a zero offset as "Z"
        DateFormat format = new SimpleDateFormat(date.getTime() % 1000 == 0 ?
            "yyyy-MM-dd'T'HH:mm:ssXXX" : "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(date, toAppendTo, fieldPosition);
    }

    public Date parse(String source, ParsePosition pos) {
        int start = pos.getIndex();
        while (start < source.length() && Character.isWhitespace(source.charAt(start))) {
            start++;
        }
        Matcher m = DATE_TIME.matcher(source);
        m.region(start, source.length());
        // xsd:dateTime needs the time down to the seconds
        Date date = m.lookingAt() && m.group(6) != null ? toDate(m, calendar.getTimeZone()) : null;
        if (date == null) {
            pos.setErrorIndex(start);
            return null;
        }
        pos.setIndex(m.end());
        return date;
    }

    /**
     * @return the date and time a match of DATE_TIME gives, the fields left out taking their
     * first value and a missing zone being the given one; null if a field is out of range
     */
    static Date toDate(Matcher m, TimeZone zone) {
        Calendar cal = new GregorianCalendar(zone);
        cal.clear();
        cal.setLenient(false);
        cal.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
        cal.set(Calendar.MONTH, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, m.group(3) == null ? 1 : Integer.parseInt(m.group(3)));
        if (m.group(4) != null) {
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
            cal.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
        }
        if (m.group(6) != null) {
            cal.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
        }
        if (m.group(7) != null) {
            // only the first three digits of the fraction are kept
            cal.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
        }
        String tz = m.group(8);
        if (tz != null) {
            int offset = 0;
            if (!tz.equals("Z")) {
                offset = (Integer.parseInt(tz.substring(1, 3)) * 60 +
                          Integer.parseInt(tz.substring(4, 6))) * 60000;
                if (tz.charAt(0) == '-') {
                    offset = -offset;
                }
            }
            cal.set(Calendar.ZONE_OFFSET, offset);
            cal.set(Calendar.DST_OFFSET, 0);
        }
        try {
            return cal.getTime();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
