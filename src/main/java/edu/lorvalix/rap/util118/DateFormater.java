/*
 * Static helpers that turn a Date into text, returning null for a null date. Each one-argument
 * form reads its pattern from the system property rap.util118.date_format_str and passes it on to
 * the two-argument form. The plain forms use the default time zone and fall back to Date.toString
 * when there is no usable pattern. The UTC forms format in GMT and fall back to SimpleDateFormat's
 * default pattern.
 */
package edu.lorvalix.rap.util118;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormater
{
    public static String format(Date date)
    {
        if(date == null)
            return null;
        
        String fmtStr = System.getProperty("rap.util118.date_format_str");
	return format(date, fmtStr);
    }

    public static String format(Date date, String fmtStr)
    {
	if (date == null) 
            return null;
        
        if (fmtStr != null) {
            // A pattern that SimpleDateFormat rejects throws IllegalArgumentException, which is
            // logged before falling back to the Date.toString form.
            try {
                DateFormat newFormat = new SimpleDateFormat(fmtStr);
                return newFormat.format(date);
            }
            catch (IllegalArgumentException e) {
                System.err.println("DateFormater - Invalid Format String " + fmtStr + ", " + e);
                return date.toString();
            }
        } 
        return date.toString();
    }

    
    public static String formatUTC(Date date)
    {
        if(date == null)
            return null;
        
        String fmtStr = System.getProperty("rap.util118.date_format_str");
        return formatUTC(date, fmtStr);
    }

    public static String formatUTC(Date date, String fmtStr)
    {
	if (date == null) 
            return null;
        
        if (fmtStr != null) {
            try {
                DateFormat newFormat = new SimpleDateFormat(fmtStr);
                // Setting GMT here makes the output UTC; both fallback paths below set it as well,
                // so every non-null result of formatUTC is in GMT.
                newFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                return newFormat.format(date);
            }
            catch (IllegalArgumentException e) {
                System.err.println("DateFormater - Invalid Format String " + fmtStr + ", " + e);
                DateFormat newFormat = new SimpleDateFormat();
                newFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                return newFormat.format(date);
            }
        } 
        DateFormat newFormat = new SimpleDateFormat();
        newFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return newFormat.format(date);
    }
    
}
