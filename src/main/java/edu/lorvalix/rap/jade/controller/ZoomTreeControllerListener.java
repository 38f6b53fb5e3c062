/*
 * Callback for controller listeners, told each time the current zoom level is set.
 */
package edu.lorvalix.rap.jade.controller;

public interface ZoomTreeControllerListener extends ControllerListener
{

    public void currentZoomLevelChanged (ZoomTreeControllerEvent e);


}
