package edu.lorvalix.rap.jade.controller;

/**
 * <code>TimeControllerListener</code> is an interface specific to this class of
 * Controllers. It can be used to bind listeners that want to be notified when
 * various public model changes happen.
 */
public interface TimeControllerListener extends ControllerListener {

    public void currentTimeRangeChanged(ControllerEvent evt);

    /**
     * Notified when the outer min/max window changes, separately from the current range.
     */
    public void minMaxTimeRangeChanged(ControllerEvent evt);

    public void modeChanged(ControllerEvent evt);

    public void displayTimeZoneChanged(ControllerEvent evt);
}
