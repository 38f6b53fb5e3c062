package edu.lorvalix.rap.jade.view.controller.animation;

import edu.lorvalix.rap.jade.controller.animation.AnimationController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;

import java.util.List;
import java.util.logging.Logger;

/**
 * Instances of this class move the all the enclosed objects back one step
 * in time (toward the first scan) when executed.
 */
public class StepBackCommand extends JadeCommand {

  /**
   * Logger for JADE's use.
   * @see java.util.logging.Logger
   */
  private static final Logger _log = Logger.getLogger(StepBackCommand.class.getName());

  /**
   * Creates a new StepBackCommand targeting the given controller.
   * @param control An AnimationController that is reponsible for executing this command.
   */
  public StepBackCommand(AnimationController control) {
    if (control == null) {
    
      // A null control is only logged. No exception is thrown, and the command is left with no
      // targets.
      _log.severe("StepBackCommand( AnimationController ) constructor received a null control parameter.");
      return;
    }
    
    // This command is a "pseudo composite" command.  It appears to proceess multiple targets at once.
    this.addTarget(control);
  }

  /**
   * Moves all targets back a frame in time.
   * @see edu.lorvalix.rap.jade.controller.command.Command
   */
  public void execute() {
    List targets = this.getTargets();
    // execute uses only the first target, which the constructor sets to the controller. Any other
    // targets are ignored.
    AnimationController control = (AnimationController) targets.get(0);
    control.stepBack();
  }
  
  /**
   * Doesn't invalidate the cache because it just draws the cache's data differently.
   * @return boolean false.
   * @see edu.lorvalix.rap.jade.controller.command.Command
   */
  public boolean isCacheInvalidatingCommand() {
  
    // Returning false keeps the cache, since stepping back only redraws data already cached.
    return false;
  }

  /**
   * Returns a String representation of this class.
   * @return String The class name.
   */
  public String toString() {
  
    return "StepBackCommand";
  }
  
}
