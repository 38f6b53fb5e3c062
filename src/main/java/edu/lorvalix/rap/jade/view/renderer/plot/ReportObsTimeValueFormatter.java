package edu.lorvalix.rap.jade.view.renderer.plot;

import edu.lorvalix.rap.jade.model.data.ValueFormatter;
import edu.lorvalix.rap.jade.util.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a time value (seconds) from a observation report as UTC
 * hours and minutes (hh:mm)
 */
public class ReportObsTimeValueFormatter extends ValueFormatter {

    /**
     * Create and return the axis label string for the
     * given double value.
     *
     * @param value
     * @return the formatted string
     */
    public String formatValue(double value) {

        // A new instance is built on each call because SimpleDateFormat keeps mutable state.
        DateFormat dateFormat = new SimpleDateFormat ("HH:mm");
        dateFormat.setTimeZone(DateUtils.UTC_TIME_ZONE); // UTC time zone

        // The value is in seconds and Date takes milliseconds; 3600 gives 3,600,000 ms, shown as
        // "01:00" in UTC.
        Date dateValue = new Date((long) (value * 1000L));
        String formattedString = dateFormat.format(dateValue);

        return formattedString;
    }
}
