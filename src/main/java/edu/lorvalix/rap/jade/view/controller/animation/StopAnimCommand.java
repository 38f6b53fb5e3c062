package edu.lorvalix.rap.jade.view.controller.animation;

import edu.lorvalix.rap.jade.controller.animation.AnimationController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;

import java.util.List;
import java.util.logging.Logger;

/**
 * Instances of this class tell the provided Animation Controller (and therefore
 * the entire enclosed object collection) to stop playing
 * when executed.
 */
public class StopAnimCommand extends JadeCommand {

  /**
   * Logger for JADE's use.
   * @see java.util.logging.Logger
   */
  private static final Logger _log = Logger.getLogger(StopAnimCommand.class.getName());
  
  /**
   * Creates a new StopAnimCommand, with an initial target of controller.
   * @param controller the AnimationController to target.
   */
  public StopAnimCommand(AnimationController controller) {
    if (controller == null) {
    
      // A null controller is only logged. No exception is thrown, and the command is left with no
      // targets.
      _log.severe("StopAnimCommand( AnimationController ) constructor received a null AnimationController parameter.");
      return;
    }
    
    // The controller must be the first target, because execute reads index 0.
    this.addTarget(controller);
  }

  /**
   * Stops the animation of the targeted controller.
   * @see edu.lorvalix.rap.jade.controller.command.Command
   */
  public void execute() {
    List targets = this.getTargets();
    // Only the first target is used; any others added later are ignored.
    AnimationController control = (AnimationController) targets.get(0);
    control.stop();
  }
  
  /**
   * Doesn't invalidate the cache.
   * @return boolean false.
   * @see edu.lorvalix.rap.jade.controller.command.Command
   */
  public boolean isCacheInvalidatingCommand() {
  
    // Returning false keeps the cache; stopping does not change cached data.
    return false;
  }

  /**
   * Returns a String representation of this class.
   * @return String The class name.
   */
  public String toString() {
  
    return "StopAnimCommand";
  }
}
