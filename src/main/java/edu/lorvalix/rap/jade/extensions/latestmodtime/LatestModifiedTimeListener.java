package edu.lorvalix.rap.jade.extensions.latestmodtime;

import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.ControllerListener;

/**
  *
  * <p>Description: This is the public interface through which object register to receive notification 
  * of changes in the IncidentReconstruction mode. An object should register with the controller when
  * the user of the object wants to be notified that the time at which the data was created has changed.</p>
  */
  public interface LatestModifiedTimeListener extends ControllerListener
  {
    /**
      * Notifies that incidenttime changed.
      * @param e The associated ControllerEvent.
      */
    public void incidentTimeChanged(ControllerEvent e);
  }
