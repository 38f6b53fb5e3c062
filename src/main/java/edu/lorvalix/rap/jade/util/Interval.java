/*
 * Holds an ascending ladder of named time spans in milliseconds and snaps arbitrary spans onto it.
 */
package edu.lorvalix.rap.jade.util;

public class Interval
{

    /**
     * roundUp relies on this ascending order. The last entry is 28 days, which exceeds
     * Integer.MAX_VALUE and so needs a long literal.
     */
    public static Interval[] INTERVALS =
      new Interval[]{ new Interval( 20000, "20 Seconds" ),
                      new Interval( 60000, "1 Minute" ),
                      new Interval( 120000, "2 Minutes" ),
                      new Interval( 180000, "3 Minutes" ),
                      new Interval( 240000, "4 Minutes" ),
                      new Interval( 300000, "5 Minutes" ),
                      new Interval( 600000, "10 Minutes" ),
                      new Interval( 900000, "15 Minutes" ),
                      new Interval( 1800000, "30 Minutes" ),
                      new Interval( 3600000, "1 Hour" ),
                      new Interval( 10800000, "3 Hours" ),
                      new Interval( 21600000, "6 Hours" ),
                      new Interval( 43200000, "12 Hours" ),
                      new Interval( 86400000, "1 Day" ),
                      new Interval( 604800000, "1 Week" ),
                      new Interval( 2419200000L, "1 Month" ) };

    public long _interval = 0;
    public String _descrip = "";

    public Interval( long interval, String descrip )
    {
        _interval = interval;
        _descrip = descrip;
    }

    public long getInterval()
    {
        return _interval;
    }

    public String getDescription()
    {
        return _descrip;
    }

    public String toString()
    {
        return _descrip;
    }

    /**
     * Inputs up to one month return the smallest entry at least as large; for example, 45000 gives
     * 60000. Larger inputs are rounded to the nearest whole number of months: 5,000,000,000 /
     * 2,419,200,000 ≈ 2.07 rounds to 2, giving 4,838,400,000.
     */
    public static double roundUp( double timeInterval ) {
        int numOfIntervals = INTERVALS.length;
        for( int i = 0; i < numOfIntervals;  i++) {
            if (timeInterval <= INTERVALS[i].getInterval()) {
                return INTERVALS[i].getInterval();
            }
        }
        Interval largestInterval = INTERVALS[numOfIntervals - 1];
        double multiplier = Math.round(timeInterval / largestInterval.getInterval());
        return multiplier * largestInterval.getInterval();
    }

}
