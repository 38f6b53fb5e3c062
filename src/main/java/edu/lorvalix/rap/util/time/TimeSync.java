package edu.lorvalix.rap.util.time;

import java.io.IOException;
import java.util.Date;

/**
 * This abstract class helps with computing local time synchronization offsets. It is intended to allow times from
 * remote servers to be converted into the local time zone, as close as possible ( determined by the _validTimeWindowSecs
 * ).
 * 
 */
public abstract class TimeSync
{
    private int _validTimeWindowSecs;
    /**
     * Transient, so it is left out when this object is serialized.
     */
    private transient int _lastMsDifference; // we don't want to save this in config files.

    // -----------------------------------------------------------------------------------------------------------------
    //
    // PUBLICS
    //
    // -----------------------------------------------------------------------------------------------------------------


    /**
     * Constructor for TimeSync.
     */
    public TimeSync()
    {
        // 5 * 60 = 300 seconds.
        this(5 * 60); // default is 5 minute window
    }


    /**
     * Constructor for TimeSync.
     * 
     * @param validTimeWindowSecs
     *            is the window in seconds that this is defined as "good".
     */
    public TimeSync(int validTimeWindowSecs)
    {
        setValidTimeWindowSecs(validTimeWindowSecs);
    }


    /**
     * Set valid time window, used by local system to determine the correctness of the local time.
     * 
     * @param secs
     *            is the number of seconds as a window of time before or after now, that must be within, to be
     *            considered "correct"
     */
    public void setValidTimeWindowSecs(int secs)
    {
        _validTimeWindowSecs = secs;
    }


    /**
     * Is our local time sync'd with respect to the valid time window specified?
     * 
     * @return true is local time is within given window, else false.
     */
    public boolean isLocalTimeSynced() throws IOException
    {
        long localTime = System.currentTimeMillis();
        long remoteTime = getRemoteTime().getTime();
        // The local time is read before getRemoteTime runs, so the difference also includes the
        // time taken by the remote call.
        long msDifference = Math.abs(localTime - remoteTime);
        _lastMsDifference = (int) Math.min(msDifference, Integer.MAX_VALUE);
        // Strict: a difference of exactly the window fails. The default 300 s gives a limit of
        // 300,000 ms, computed in int arithmetic.
        return msDifference < ( _validTimeWindowSecs * 1000 ); // need to convert from seconds to milli seconds
    }


    /**
     * get the last difference in ms between the local time and the remote server time.
     */
    public int getLastMsDifference()
    {
        return _lastMsDifference;
    }


    /**
     * get the valid time window in seconds.
     */
    public int getValidTimeWindowSecs()
    {
        return _validTimeWindowSecs;
    }


    /**
     * This abstract method needs to be sub-classed in order to return the time as reported by the system of interest.
     * 
     * @return Date representing the time on the remote system.
     * @throws IOException
     *             if their was a communication error.
     */
    public abstract Date getRemoteTime() throws IOException;


    /**
     * This computes the offset in milliseconds between the local time and remote time.
     * 
     * @param remoteServerTime
     *            is the time from the remote server.
     * @return value of the offset in milliseconds that the remote server and local server differ.
     */
    public static long getLocalTimeOffsetMs(Date remoteServerTime)
    {
        // Positive when the remote clock is ahead: a remote time of 12:00:05 against a local
        // 12:00:00 gives 5000.
        long offsetMs = remoteServerTime.getTime() - System.currentTimeMillis();
        return offsetMs;
    }
}
