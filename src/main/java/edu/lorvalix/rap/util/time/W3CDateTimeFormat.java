package edu.lorvalix.rap.util.time;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;

/**
 * Reads the W3C date and time profile of ISO 8601: YYYY, YYYY-MM, YYYY-MM-DD,
 * YYYY-MM-DDThh:mmTZD, YYYY-MM-DDThh:mm:ssTZD or YYYY-MM-DDThh:mm:ss.sTZD, where TZD is "Z" or
 * +hh:mm or -hh:mm. Forms without a time are read as the start of that period in UTC.
 */
public class W3CDateTimeFormat {

    private W3CDateTimeFormat() {
    }

    public static Date parse(String text) throws ParseException {
        Matcher m = ISO8601DateTimeFormat.DATE_TIME.matcher(text);
        // a time needs its zone designator
        Date date = m.matches() && (m.group(4) == null || m.group(8) != null) ?
            ISO8601DateTimeFormat.toDate(m, TimeZone.getTimeZone("UTC")) : null;
        if (date == null) {
            throw new ParseException("Not a W3C date/time: " + text, 0);
        }
        return date;
    }
}
