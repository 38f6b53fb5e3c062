/*
 * Callbacks that an altitude controller's listeners receive when its current altitude range or its
 * interval set changes.
 */
package edu.lorvalix.rap.jade.controller;

public interface AltitudeControllerListener extends ControllerListener {
    public void currentAltitudeRangeChanged( ControllerEvent event );
    public void altitudeIntervalsChanged( ControllerEvent event );
}
