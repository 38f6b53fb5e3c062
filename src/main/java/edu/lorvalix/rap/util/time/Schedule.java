package edu.lorvalix.rap.util.time;

import edu.lorvalix.rap.util.log.Log;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * This class represents a Schedule for which to run a query.
 * 
 */

public class Schedule implements Serializable
{

    public static final String MINUTE = "minute(s)";

    public static final String HOUR = "hour(s)";

    public static final String DAY = "day(s)";

    public static final String WEEK = "week(s)";

    public static final String MONTH = "month(s)";

    /**
     * These are the only units isUnitsValid accepts; setValue rejects any other repeat unit.
     */
    public static final String[] INTERVAL_UNIT_LIST = { HOUR, MINUTE, DAY, WEEK, MONTH };

    public static final String NOW = "NOW";

    public static final String RUN_ONCE_AT = "Run query once at ";

    public static final String RUN_QUERY = "Run query ";

    public static final String DEFAULT_VALUE = RUN_ONCE_AT + NOW;

    // attributes
    private CalendarWrapper startDate;
    private CalendarWrapper endDate;
    private boolean forever = false;
    private boolean queryRepeats = false;
    private int repeatInterval = 1;
    private String repeatIntervalUnits = DAY;


    /**
     * Create a new Schedule.
     */
    public Schedule()
    {
        // schedule for the current time.
        startDate = CalendarWrapper.now();
        endDate = CalendarWrapper.now();
    }


    /**
     * Create a new Schedule from a String.
     */
    public Schedule(String theString)
    {
        this();
        setValue(theString);
    }


    public void setInterval(int newInterval)
    {
        repeatInterval = newInterval;
    }


    public int getInterval()
    {
        return repeatInterval;
    }


    /**
     * Builds the same text as toString and parses it back, so every field, including the dates, is
     * set only through the string parser.
     */
    public void setValue(CalendarWrapper startDate, CalendarWrapper endDate, boolean forever, boolean queryRepeats, int repeatInterval, String repeatIntervalUnits)
    {
        String wordUp = ""; // Word(s) on the street.

        if (!queryRepeats)
            wordUp = RUN_ONCE_AT + startDate.toString();
        else
        {
            // query repeats.
            if (forever)
                wordUp = RUN_QUERY + "at " + startDate.toString() + " and repeat every " + repeatInterval + " " + repeatIntervalUnits;
            else
                wordUp = RUN_QUERY + "from " + startDate.toString() + " to " + endDate.toString() + " and repeat every " + repeatInterval + " " + repeatIntervalUnits;
        }

        // now that we have a word from the street, parse it to set our internal rep.
        setValue(wordUp);
    }


    /**
     * A method to set the value of this.
     * 
     * @param o
     *            is the String representation of the Schedule to be set.
     */
    @SuppressWarnings("all")
    public void setValue(final Object o)
    {
        // Objects of other types, and null, leave the schedule unchanged.
        if ((o == null) || ((!(o instanceof String)) && (!(o instanceof Schedule))))
            return;

        String theString = o.toString();

        // An empty string means run once now; endDate then refers to the same object as startDate.
        if (theString.equals(""))
        {
            theString = RUN_ONCE_AT + NOW;
            startDate = CalendarWrapper.now();
            forever = false;
            queryRepeats = false;
            endDate = startDate;
            return;
        }

        try
        {
            StringTokenizer toke = new StringTokenizer(theString);
            // The words sit at fixed positions, e.g. "Run query from D T to D T and repeat every 2
            // hour(s)"; a missing token throws and lands in the catch below.
            toke.nextToken(); // Assume Run successfully.
            toke.nextToken(); // Assume query successfully.

            String caseDifferentiatingString = toke.nextToken(); // once, at or from.

            if (caseDifferentiatingString.equals("once"))
            {
                toke.nextToken(); // Assume at successfully.
                // Each date other than NOW must be exactly two whitespace-separated tokens, or
                // later positions shift.
                String startString = toke.nextToken();
                if (startString.equals(NOW))
                    startDate = CalendarWrapper.now();
                else
                    startDate = CalendarWrapper.valueOf(startString + " " + toke.nextToken()); // Assume mm/dd/yyyy and HH:mm
                // forever is set even for a one-time run; toString does not read it when
                // queryRepeats is false.
                forever = true;
                queryRepeats = false;
            }
            else if (caseDifferentiatingString.equals("at"))
            {
                // The "at" form has no end date, so endDate keeps its earlier value.
                String startString = toke.nextToken() + " " + toke.nextToken(); // Assume mm/dd/yyyy and HH:mm
                                                                            // successfully.
                startDate = CalendarWrapper.valueOf(startString);
                toke.nextToken(); // Assume and successfully.
                toke.nextToken(); // Assume repeat successfully.
                toke.nextToken(); // Assume every successfully.
                String repeatIntervalString = toke.nextToken(); // Get the interval.
                repeatInterval = Integer.parseInt(repeatIntervalString);
                repeatIntervalUnits = toke.nextToken();
                // Matching is exact and case-sensitive against INTERVAL_UNIT_LIST; a bad unit
                // throws so the catch resets the fields.
                boolean found = isUnitsValid(repeatIntervalUnits);
                if (!found)
                    throw new Exception("Invalid Repeats Unit found. Units = " + repeatIntervalUnits);
                queryRepeats = true;
                forever = true;

                // A zero or negative interval becomes 1, e.g. "repeat every 0 day(s)" repeats
                // every 1 day(s).
                if (repeatInterval <= 0)
                    repeatInterval = 1;
            }
            else if (caseDifferentiatingString.equals("from"))
            {
                String startString = toke.nextToken() + " " + toke.nextToken(); // Assume mm/dd/yyyy and HH:mm
                                                                            // successfully.
                startDate = CalendarWrapper.valueOf(startString);
                toke.nextToken(); // Assume to successfully.
                String endString = toke.nextToken() + " " + toke.nextToken(); // Assume mm/dd/yyyy and HH:mm
                                                                          // successfully.
                endDate = CalendarWrapper.valueOf(endString);
                toke.nextToken(); // Assume and successfully.
                toke.nextToken(); // Assume repeat successfully.
                toke.nextToken(); // Assume every successfully.
                String repeatIntervalString = toke.nextToken(); // Get the interval.
                repeatInterval = Integer.parseInt(repeatIntervalString);
                repeatIntervalUnits = toke.nextToken();
                boolean found = isUnitsValid(repeatIntervalUnits);
                if (!found)
                    throw new Exception("Invalid Repeats Unit found. Units = " + repeatIntervalUnits);
                queryRepeats = true;
                // forever = false marks the bounded "from ... to" form, which is the only form
                // that writes endDate.
                forever = false;

                if (repeatInterval <= 0)
                    repeatInterval = 1;
            }
            else
            {
                // An unknown third word is only logged; all fields keep their earlier values.
                Log.error("Schedule.setValue() cant parse stuff: " + theString, null);
            }
        }
        catch (Throwable t)
        {
            Log.error("Schedule.setValue() cant parse stuff", t);
            // After a parse failure startDate is null and repeatInterval is 0, and endDate keeps
            // whatever was set before the failure; callers must check getStartDate() for null.
            startDate = null;
            forever = true;
            queryRepeats = false;
            repeatInterval = 0;
            repeatIntervalUnits = DAY;
        }
    }


    /**
     * A method to convert this to String.
     * 
     * @return a String representation of this.
     */
    public String toString()
    {
        String wordUp = ""; // Word(s) on the street.

        // The text produced here is the same format setValue parses, so toString output can be fed
        // back into setValue.
        if (!queryRepeats)
            wordUp = RUN_ONCE_AT + startDate.toString();
        else
        {
            // query repeats.
            if (forever)
                wordUp = RUN_QUERY + "at " + startDate.toString() + " and repeat every " + repeatInterval + " " + repeatIntervalUnits;
            else
                wordUp = RUN_QUERY + "from " + startDate.toString() + " to " + endDate.toString() + " and repeat every " + repeatInterval + " " + repeatIntervalUnits;
        }

        return wordUp;
    }


    /**
     * A method to test whether strig is one of the INTERVAL_UNIT_LIST
     * 
     * @param units
     * 
     * @return true if the given string is one of the INTERVAL_UNIT_LIST.
     */
    private static boolean isUnitsValid(String units)
    {
        boolean found = false;

        // Compared with equals, so letter case and the "(s)" suffix must match.
        for (int i = 0; i < INTERVAL_UNIT_LIST.length; i++)
        {
            if (units.equals(INTERVAL_UNIT_LIST[i]))
            {
                found = true;
                return found;
            }
        }

        return found;
    }


    public CalendarWrapper getStartDate()
    {
        return startDate;
    }


    public CalendarWrapper getEndDate()
    {
        return endDate;
    }


    public boolean isQueryRepeats()
    {
        return queryRepeats;
    }


    public boolean isForever()
    {
        return forever;
    }


    public int getRepeatInterval()
    {
        return repeatInterval;
    }


    public String getRepeatIntervalUnits()
    {
        return repeatIntervalUnits;
    }
}
