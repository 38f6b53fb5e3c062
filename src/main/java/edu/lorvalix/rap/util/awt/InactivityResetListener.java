package edu.lorvalix.rap.util.awt;

/**
An interface for classes that want to receive inactivity notification.

@see InactivityResetTimer
*/
public interface InactivityResetListener
{
    /**
     * Called on the AWT event thread, with the timer that detected the inactivity.
     */
    public void reset(InactivityResetTimer timer);
}
