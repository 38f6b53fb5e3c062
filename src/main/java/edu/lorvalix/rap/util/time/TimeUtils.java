/*
 * Holds millisecond constants for common spans and an ascending list of "significant" intervals
 * built from them. calculateTimeInterval uses that list to pick a step for a TimeRange.
 * createSignificantTimeIntervals uses the step to lay out rounded times across the range.
 */
package edu.lorvalix.rap.util.time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This class defines useful constants and static methods that deal with Times
 * and Dates.
 * 
 */


public class TimeUtils
{
    public final static long ONE_SECOND_IN_MS = 1000L;
    public final static long ONE_MINUTE_IN_MS = 60000L;
    public final static long FIVE_MINUTES_IN_MS = 300000L;
    public final static long FIFTEEN_MINUTES_IN_MS = 900000L;
    public final static long HALF_HOUR_IN_MS = 1800000L;
    public final static long ONE_HOUR_IN_MS = 3600000L;
    public final static long TWO_HOURS_IN_MS = 7200000L;
    public final static long THREE_HOURS_IN_MS = 10800000L;
    public final static long FOUR_HOURS_IN_MS = 14400000L;
    public final static long FIVE_HOURS_IN_MS = 18000000L;
    public final static long SIX_HOURS_IN_MS = 21600000L;
    public final static long TWELVE_HOURS_IN_MS = 43200000L;
    public final static long ONE_DAY_IN_MS = 86400000L;
    public final static long TWO_DAYS_IN_MS = 172800000L;
    public final static long THREE_DAYS_IN_MS = 259200000L;
    public final static long ONE_WEEK_IN_MS = 604800000L;
    public final static long TWO_WEEKS_IN_MS = 1209600000L;
    public final static long THREE_WEEKS_IN_MS = 1814400000L;

    /**
     * The entries must stay in ascending order, because calculateTimeInterval takes the first one
     * that is large enough. The list is public and mutable, so any caller can change the result.
     */
    public final static List<Long> SIGNIFICANT_TIME_INTERVALS = new ArrayList<Long>();
    static
    {
        SIGNIFICANT_TIME_INTERVALS.add( ONE_MINUTE_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( FIVE_MINUTES_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( FIFTEEN_MINUTES_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( HALF_HOUR_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( ONE_HOUR_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( TWO_HOURS_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( THREE_HOURS_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( FOUR_HOURS_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( SIX_HOURS_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( TWELVE_HOURS_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( ONE_DAY_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( TWO_DAYS_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( THREE_DAYS_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( ONE_WEEK_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( TWO_WEEKS_IN_MS );
        SIGNIFICANT_TIME_INTERVALS.add( THREE_WEEKS_IN_MS );
    }

    public static int calculateTimeInterval( int maxNumIntervals,
                                             TimeRange timeRange )
    {
        // With zero intervals, the code returns three weeks (1814400000 ms) rather than dividing
        // by zero.
        if ( maxNumIntervals == 0 )
        {
            long largestInterval =
                    SIGNIFICANT_TIME_INTERVALS.get( SIGNIFICANT_TIME_INTERVALS.size() - 1 );
            return (int) largestInterval;
        }

        // For example, a 10-hour range (36000000 ms) with 12 intervals gives 3000000 ms. Half an
        // hour is too small, so the loop stops at one hour.
        long approxInterval = timeRange.getDuration() / maxNumIntervals;
        long curTimeInterval = -1;
        // If no entry reaches approxInterval, the loop still ends holding the last entry, the
        // largest one.
        for ( Long _significantTimeInterval : SIGNIFICANT_TIME_INTERVALS )
        {
            curTimeInterval = _significantTimeInterval;
            if ( approxInterval <= curTimeInterval )
                break;
        }

        if ( curTimeInterval < 0 )
        {
            // if we still haven't been set, set the value to the largest interval
            curTimeInterval =
                    SIGNIFICANT_TIME_INTERVALS.get( SIGNIFICANT_TIME_INTERVALS.size() - 1 );
        }

        return (int) curTimeInterval;
    }

    /**
     * Returns times in descending order, from the last aligned time at or before the range end
     * down to the range start.
     */
    public static List<Date> createSignificantTimeIntervals(
            int maxNumTimes, TimeRange timeRange )
    {
        GregorianCalendar calendar = new GregorianCalendar();
        Date minMaxEndTime = timeRange.getEndTime();
        calendar.setTime( minMaxEndTime );

        // The calendar starts at the range end, in the default time zone. Spans over two hours
        // snap to midnight of that day, and spans over five minutes snap to the top of the hour.
        long duration = timeRange.getDuration();
        // set the starting time to be correct if greater than 2 hours
        if ( duration > TWO_HOURS_IN_MS )
        {
            calendar.set( Calendar.HOUR_OF_DAY, 0 );
        }

        if ( duration > FIVE_MINUTES_IN_MS )
        {
            calendar.set( Calendar.MINUTE, 0 );
        }

        calendar.set( Calendar.SECOND, 0 );
        calendar.set( Calendar.MILLISECOND, 0 );

        int timeIntervalMs = calculateTimeInterval( maxNumTimes, timeRange );
        Date tickGenStartTime = calendar.getTime();
        // Steps forward from the snapped time while the next step is still strictly before the
        // end. For the 10:00–20:00 range with a one-hour step, it starts at midnight and stops at
        // 19:00, since 20:00 is not less than the end.
        while ( tickGenStartTime.getTime() + timeIntervalMs < minMaxEndTime.getTime() )
        {
            tickGenStartTime = new Date( tickGenStartTime.getTime() + timeIntervalMs );
        }

        List<Date> times = new ArrayList<Date>();
        // Continuing that example, the loop collects 19:00 down to 10:00, ten times in all. Times
        // before the start are dropped.
        for ( long curTime = tickGenStartTime.getTime(); curTime >= timeRange.getStartTime().getTime(); curTime -= timeIntervalMs )
        {
            times.add( new Date( curTime ) );
        }

        return times;
    }


}
