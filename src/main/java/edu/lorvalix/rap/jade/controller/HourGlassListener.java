package edu.lorvalix.rap.jade.controller;

/**
 * <p>Reports start/stop spinning messages to interested listeners</p>
 *
 */
public interface HourGlassListener extends ControllerListener {

    /**
     * No argument is passed, so a listener cannot tell which source began spinning.
     */
    public void spinningStarted();

    public void spinningStopped();

}
