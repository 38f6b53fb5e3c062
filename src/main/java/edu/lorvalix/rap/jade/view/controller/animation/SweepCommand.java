package edu.lorvalix.rap.jade.view.controller.animation;

import edu.lorvalix.rap.jade.controller.animation.AnimationController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;

import java.util.List;
import java.util.logging.Logger;

/**
 * Instances of this class play all enclosed objects in a collection from 
 * the first item to the last (currently chosen) item when executed.
 */
public class SweepCommand extends JadeCommand {

  /**
   * Logger for JADE's use.
   * @see  java.util.logging.Logger
   */
  private static final Logger _log = Logger.getLogger(SweepCommand.class.getName());

  /**
   * Creates a new SweepCommand.
   * @param control to animate the data sweep.
   */
  public SweepCommand(AnimationController control) {
    if (control == null) {
    
      // A null control is only logged. No exception is thrown, and the command is left with no
      // targets.
      _log.severe("SweepCommand( AnimationController ) constructor received a null control parameter.");
      return;
    }
    
    // This command is a "pseudo composite" command.  It appears to proceess multiple targets at once.
    this.addTarget(control);
  }

  /**
   * Sweep the data collection, meaning animate from the first scan, until the last scan that we have been asked to display.
   * @see edu.lorvalix.rap.jade.controller.command.Command
   */
  public void execute() {
    List targets = this.getTargets();
    // execute uses only the first target, which the constructor sets to the controller. Any other
    // targets are ignored.
    AnimationController control = (AnimationController) targets.get(0);
    control.sweep();
  }
  
  /**
   * Doesn't invalidate the cache because it just draws the cache's data differently.
   * @return boolean false.
   * @see  edu.lorvalix.rap.jade.controller.command.Command
   */
  public boolean isCacheInvalidatingCommand() {
  
    // Returning false keeps the cache, since a sweep only replays data already cached.
    return false;
  }

  /**
   * Returns a String representation of this class.
   * @return String The class name.
   */
  public String toString() {
  
    return "SweepCommand";
  }
  
}
