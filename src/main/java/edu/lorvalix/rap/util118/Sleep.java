/*
 * Truncates seconds to whole milliseconds, so 1.2345 sleeps 1234 ms. An interrupt ends the sleep
 * early and is discarded.
 */
package edu.lorvalix.rap.util118;

/**
 * Sleeps without making the caller catch InterruptedException.
 */

public final class Sleep
{
    public static void seconds( double sec )
    {
        miliseconds( ( long ) ( sec * 1000 ) );
    }

    public static void miliseconds( long milisec )
    {
        try
        {
            Thread.sleep( milisec );
        } catch ( InterruptedException e )
        {}
    }
}
