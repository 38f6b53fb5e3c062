package edu.lorvalix.rap.util118;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Simple Date formatter which prints out the date in the format
 * that is commonly used in RFC documents.
 */
public class GMTDateFormat extends DateFormat
{
    /** Constructor.
     */
    public GMTDateFormat() {
	
	// Fixes DateFormat's calendar field to GMT, so every field read in format is a GMT value.
	calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    }
    
    public Date parse(String text, ParsePosition pos) {
	
	// Uses the default-locale date-time formatter in the default time zone, not the layout format
	// produces.
	DateFormat formatter = DateFormat.getDateTimeInstance();
	
	Date return_date = formatter.parse(text, pos);
	
	return return_date;
    }
	
    public StringBuffer format(Date date, StringBuffer to_append_to, FieldPosition pos) {
        
	// Subtract an hour from the date when the calendar's time zone
	// is in daylight time.
        if(calendar.getTimeZone().inDaylightTime( date )) {
	    calendar.setTime(new Date(date.getTime() - MILLISECONDS_IN_HOUR));
        }  else {
	    calendar.setTime(date);
	}
	
	// display date portion in RFC 822 format
	to_append_to.append("" + calendar.get(Calendar.DAY_OF_MONTH));
	to_append_to.append(" " + _monthToString(calendar.get(Calendar.MONTH)));
	to_append_to.append(" " + calendar.get(Calendar.YEAR));
	// display the time of day portion in RFC 822 format
	int hour = calendar.get(Calendar.HOUR_OF_DAY);
	if(hour < 10) {
	    to_append_to.append(" 0" + hour);
	} else {
	    to_append_to.append(" " + hour);
	}
	
	int minute = calendar.get(Calendar.MINUTE);
	if(minute < 10) {
	    to_append_to.append(":0" + minute);
	} else {
	    to_append_to.append(":" + minute);
	}
	int second = calendar.get(Calendar.SECOND);
	if(second < 10) {
	    to_append_to.append(":0" + second + " GMT");
	} else {
	    to_append_to.append(":" + second + " GMT");
	}
	return to_append_to;	
    }
    
    /** Helper method to translate an integer (Calendar.Month) into a String 
     *  name.  The method uses the English names since these are used in
     *  RFC822, which is the basis for GMT specified in RFC 1945.
     */
    private String _monthToString(int month) {
	
	switch(month) {
	case 0:  return "Jan";
	case 1:  return "Feb";
	case 2:  return "Mar";
	case 3:  return "Apr";
	case 4:  return "May";
	case 5:  return "Jun";
	case 6:  return "Jul";
	case 7:  return "Aug";
	case 8:  return "Sep";
	case 9:  return "Oct";
	case 10: return "Nov";
	case 11: return "Dec";
	default: return "** UNKNOWN MONTH **";
	}
	
    }
    
    /** Number of milliseconds in an hour.
     */
    private static final long MILLISECONDS_IN_HOUR = 60 * 60 * 1000;
}
