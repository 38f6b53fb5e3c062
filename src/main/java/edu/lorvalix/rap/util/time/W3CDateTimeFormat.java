package edu.lorvalix.rap.util.time;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the W3C date and time profile of ISO 8601: YYYY, YYYY-MM, YYYY-MM-DD,
 * YYYY-MM-DDThh:mmTZD, YYYY-MM-DDThh:mm:ssTZD or YYYY-MM-DDThh:mm:ss.sTZD, where TZD is "Z" or
 * +hh:mm or -hh:mm. Forms without a time are read as the start of that period in UTC.
 */
public class W3CDateTimeFormat {

    private static final Pattern W3C = Pattern.compile(
        "(\\d{4})(?:-(\\d{2})(?:-(\\d{2})" +
        "(?:T(\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?(Z|[+-]\\d{2}:\\d{2}))?)?)?");

    private W3CDateTimeFormat() {
    }

    public static Date parse(String text) throws ParseException {
        Matcher m = W3C.matcher(text);
        if (!m.matches()) {
            throw new ParseException("Not a W3C date/time: " + text, 0);
        }
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.setLenient(false);
        cal.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
        cal.set(Calendar.MONTH, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, m.group(3) == null ? 1 : Integer.parseInt(m.group(3)));
        if (m.group(4) != null) {
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
            cal.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
            if (m.group(6) != null) {
                cal.set(Calendar.SECOND, Integer.parseInt(m.group(6)));
            }
            if (m.group(7) != null) {
                // only the first three digits of the fraction are kept
                String millis = (m.group(7) + "00").substring(0, 3);
                cal.set(Calendar.MILLISECOND, Integer.parseInt(millis));
            }
            String tzd = m.group(8);
            if (!tzd.equals("Z")) {
                int offset = (Integer.parseInt(tzd.substring(1, 3)) * 60 +
                              Integer.parseInt(tzd.substring(4, 6))) * 60000;
                cal.set(Calendar.ZONE_OFFSET, tzd.charAt(0) == '-' ? -offset : offset);
            }
        }
        try {
            return cal.getTime();
        } catch (IllegalArgumentException e) {
            throw new ParseException("Not a valid date/time: " + text, 0);
        }
    }
}
