package edu.lorvalix.rap.jade.controller;

/**
 * <p>Controller events at the bottom of the resolution range</p>
 *
 * <p>"Pick" this resolution if you want to be notified of every change that
 * might happen to a TimeController.</p>
 *
 */
public interface HiResTimeControllerListener extends TimeControllerListener {
    /**
     * Our interval length has changed.
     *
     * @param evt the event
     */
    public void intervalLengthChanged(ControllerEvent evt);


    /**
     * Our major tick interval has changed.
     *
     * @param evt the event
     */
    public void majorTickIntervalLengthChanged(ControllerEvent evt);

    /**
     * We have either turned real-time update on or off.
     *
     * @param evt the event
     * @param realTime currently in real-time update mode
     */
    public void realTimeUpdate(ControllerEvent evt, boolean realTime);
}
