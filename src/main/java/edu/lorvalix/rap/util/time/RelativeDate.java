package edu.lorvalix.rap.util.time;

import edu.lorvalix.rap.util.log.Log;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * This class represents a Date that is relative to another Date.
 * 
 */


public class RelativeDate
{
    /**
     * Delta used before any value is set; "0" means the date is the query execution time itself.
     */
    public final static String INIT_DELTA = "0";
    /**
     * Order matters: makeCalendarWrapper maps index 0 to 4 onto YEAR, MONTH, DAY_OF_MONTH, HOUR
     * and MINUTE, and units must equal one of these strings exactly.
     */
    public final static String[] UNITS = { "year(s)", "month(s)", "day(s)", "hour(s)", "minutes(s)" };

    public final static String BEFORE = "before";
    public final static String AFTER = "after";
    public final static String QUERY_EXEC_TIME = "query execution time";
    /**
     * Its delta is 0, so parsing it always turns useQueryTimeExactly on.
     */
    public final static String DEFAULT_VALUE = "0" + " " + UNITS[1] + " " + BEFORE + " " + QUERY_EXEC_TIME; // 0
                                                                                                             // month(s)
                                                                                                             // before
                                                                                                             // query
                                                                                                             // execution
                                                                                                             // time
    public final static String EXACTLY = "Exactly";
    public final static String QUERY_EXECUTION_TIME = EXACTLY + " at " + QUERY_EXEC_TIME; // Exactly at query
                                                                                           // execution time

    // attributes.
    private String delta;
    private String units;
    private String relative;
    private boolean useQueryTimeExactly = true;


    /**
     * Create a RelativeDate from the input String.
     * 
     * @param theString
     */
    public RelativeDate(String theString)
    {
        setValue(theString);
    }


    /**
     * Make a CalendarWrapper that represents this relative date based on the date passed in.
     * 
     * @param relTime
     *            is the CalendarWrapper to be the representation of "now", or "t" in relative time.
     */
    @SuppressWarnings("all")
    public CalendarWrapper makeCalendarWrapper(CalendarWrapper relTime)
    {
        CalendarWrapper result = new CalendarWrapper(relTime);

        // In exact mode the result is an unchanged copy of relTime, whatever delta, units and
        // relative hold.
        if (useQueryTimeExactly)
            return result;


        // Stays 0 unless units matches an entry of UNITS exactly.
        int calWrapField = 0;

        if (units.equals(UNITS[0]))
            calWrapField = Calendar.YEAR;
        else if (units.equals(UNITS[1]))
            calWrapField = Calendar.MONTH;
        else if (units.equals(UNITS[2]))
            calWrapField = Calendar.DAY_OF_MONTH;
        else if (units.equals(UNITS[3]))
            calWrapField = Calendar.HOUR;
        else if (units.equals(UNITS[4]))
            calWrapField = Calendar.MINUTE;

        int deltaInt = 0;

        try
        {
            // A delta that does not parse is logged and treated as 0, which leaves result equal to
            // relTime.
            deltaInt = Integer.parseInt(delta);
        }
        catch (Throwable t)
        {
            Log.error("RelativeDate.makeCalendarWrapper() cant parse delta.", t);
            deltaInt = 0;
        }

        // Only BEFORE subtracts; any other relative adds. "3 day(s) before" gives
        // add(DAY_OF_MONTH, -3).
        int value = (relative.equals(BEFORE)) ? ((deltaInt) * -1) : (deltaInt);

        result.add(calWrapField, value);
        return result;
    }


    /**
     * Set the value of this by taking a string representation, or other RelativeDate as an argument. This is the
     * function that parses the String since we use Strings internally.
     * 
     * @param o
     *            is the String version of the RelativeDate we want to set.
     */
    @SuppressWarnings("all")
    public void setValue(final Object o)
    {
        try
        {
            // Null leaves every field as it was, so new RelativeDate(null) keeps null fields with
            // exact mode on.
            if (o == null)
                return;

            if ((o instanceof String) || (o instanceof RelativeDate))
            {
                String orig = o.toString();

                // An empty string is read as DEFAULT_VALUE, which means exact mode.
                if (orig.equals(""))
                    orig = DEFAULT_VALUE;

                StringTokenizer toker = new StringTokenizer(orig);
                delta = toker.nextToken();

                // Strings starting with EXACTLY keep placeholder fields of 1 month(s) before, so
                // the getters and setters still have values to work with.
                if (delta.equals(EXACTLY))
                {

                    useQueryTimeExactly = true;
                    delta = "1";
                    units = "month(s)";
                    relative = "before";

                    return;
                }

                toker = new StringTokenizer(orig);
                delta = toker.nextToken();
                int tmpDelta = Integer.parseInt(delta);
                // A delta of 0 means exact mode, so "0 day(s) after query execution time" acts
                // like QUERY_EXECUTION_TIME.
                useQueryTimeExactly = (tmpDelta == 0) ? true : false;
                units = toker.nextToken();
                relative = toker.nextToken();
            }
        }
        catch (Throwable t)
        {
            Log.error("RelativeDate.setValue() cant set value.", t);
            // Any token or number failure falls back to DEFAULT_VALUE, which always parses, so
            // this retries at most once.
            setValue(DEFAULT_VALUE);
        }
    }


    /**
     * @return this as a String.
     */
    public String toString()
    {
        String s = null;

        if (useQueryTimeExactly)
            s = QUERY_EXECUTION_TIME;
        else
        {
            s = new StringBuilder().append(delta).append(" ").append(units).append(" ").append(relative).append(" ").append(QUERY_EXEC_TIME).toString();
        }

        return s;
    }


    public String getDelta()
    {
        return delta;
    }


    public String getRelative()
    {
        return relative;
    }


    public String getUnits()
    {
        return units;
    }


    public void setDelta(String delta)
    {
        this.delta = delta;
        // The change is re-parsed through toString; while exact mode is on, toString gives
        // QUERY_EXECUTION_TIME and the re-parse restores the placeholder fields.
        setValue(this.toString());
    }


    public void setRelative(String relative)
    {
        this.relative = relative;
        setValue(this.toString());
    }


    public void setUnits(String units)
    {
        this.units = units;
        setValue(this.toString());
    }


    public void setUseQueryTimeExactly(boolean uqte)
    {
        // No re-parse happens here, so delta, units and relative keep their earlier values.
        useQueryTimeExactly = uqte;
    }


    public boolean getUseQueryTimeExactly()
    {
        return useQueryTimeExactly;
    }
}
