package edu.lorvalix.rap.util.time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A CalendarWrapper for climatologies, where only the time of year matters. The year is set to
 * ClimatologySpecification.FIXED_YEAR (a leap year, so Feb 29 is kept) and is left out of the
 * text form, e.g. "Jan 01 00:00:00".
 */
public class ClimatologyCalendarWrapper extends CalendarWrapper {

    private static final String FORMAT = "MMM dd HH:mm:ss";

    /**
     * Copies the date and time zone of the given wrapper, with the year replaced.
     */
    public ClimatologyCalendarWrapper(CalendarWrapper date) {
        super(date);
        set(Calendar.YEAR, ClimatologySpecification.FIXED_YEAR);
    }

    /**
     * Reads the text form written by toString, in GMT.
     *
     * @exception IllegalArgumentException if the text is not in that form
     */
    public static ClimatologyCalendarWrapper makeClimatologyCalendarWrapper(String text)
            throws IllegalArgumentException {
        DateFormat format = new SimpleDateFormat("yyyy " + FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(ClimatologySpecification.FIXED_YEAR + " " + text.trim());
        } catch (ParseException pe) {
            throw new IllegalArgumentException("Illegal climatology date string: " + text);
        }
        return new ClimatologyCalendarWrapper(new CalendarWrapper(date, "GMT"));
    }

    /**
     * Month, day and time without the year, in the wrapped calendar's zone.
     */
    @Override
    public String toString() {
        DateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setTimeZone(getCalendar().getTimeZone());
        return format.format(getDate());
    }
}
