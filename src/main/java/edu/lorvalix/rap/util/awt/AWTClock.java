package edu.lorvalix.rap.util.awt;

import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.awt.Label;

/**
 * AWT Clock.
 */
public class AWTClock extends Label implements Runnable {

    /**
     * Default time zone.
     */
    private String timeZone = "GMT";

    /**
     * Use seconds or not.
     */
    private boolean useSeconds = true;

    /**
     * Whether the clock thread is stopped or not.
     */
    private volatile boolean stopped = false;

    /**
     * Clock thread.
     */
    private Thread clockThread = null;

    /**
     * Default constructor.  Time zone is Greenwich and shows seconds.
     */
    public AWTClock() {
        this("GMT", true);
    }

    /**
     * Constructor.
     *
     * @param timeZone
     * @param useSeconds
     */
    public AWTClock(String timeZone, boolean useSeconds) {
        // The label starts with a minute-resolution stamp. The thread overwrites it on its first
        // pass.
        super(" " + CalendarWrapper.now().toYYYYMMDDHHMMString() + " ");
        this.timeZone = timeZone;
        this.useSeconds = useSeconds;
        // The thread starts inside the constructor and reads timeZone and useSeconds, so both must
        // be assigned before this line.
        clockThread = new Thread(this);
        clockThread.start();
    }

    /**
     * Run method for thread.
     */
    public void run() {
        CalendarWrapper now;

        // The flag is checked once per pass, so the clock stops about a second after
        // stopClockThread.
        while (!stopped) {
            now = CalendarWrapper.now(timeZone);
            now.setShowTimeZone(true);
            if (useSeconds) {
                setText(" " + now.toYYYYMMDDHHMMSSString() + " ");
            } else {
                setText(" " + now.toYYYYMMDDHHMMString() + " ");
            }
            try {
                // Refreshes about once a second. An interrupt only cuts the wait short.
                Thread.sleep(1000);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Configure for time zone and use seconds.
     *
     * @param timeZone
     * @param useSeconds
     */
    public void configure(String timeZone, boolean useSeconds) {
        // Takes effect on the next tick of the running thread.
        this.timeZone = timeZone;
        this.useSeconds = useSeconds;
    }

    /**
     * Stop the thread.
     */
    public void stopClockThread() {
        stopped = true;
    }


}
