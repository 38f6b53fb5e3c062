/*
 * Command that, when run, asks each TimeController held as a target to center its time window
 * around the current time. The constructor adds the one controller it is given. A null controller
 * is logged and never added.
 */
package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * A command that centers the time window around the current time.
 */
public class CenterTimeWindowAroundNowCommand extends JadeCommand
{
  private static final Logger _log = Logger.getLogger(CenterTimeWindowAroundNowCommand.class.getName());


  public CenterTimeWindowAroundNowCommand(TimeController tc)
  {
    if (tc == null)
    {
      _log.warning("CenterTimeWindowAroundNowCommand constructor received "
          + "a null TimeController parameter.");
      return;
    }
    addTarget(tc);
  }


  public void execute()
  {
    Iterator timeControllerIter = getTargets().iterator();
    while (timeControllerIter.hasNext())
    {
      // Every target is cast to TimeController, so any target of another type would make execute
      // throw ClassCastException.
      TimeController controller = (TimeController)timeControllerIter.next();
      controller.centerTimeWindowAroundNow();
    }
  }

}
