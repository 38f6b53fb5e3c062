/*
 * Sets a current time range and a min/max time range together on one time controller. The
 * constructor stores both ranges and registers the controller as the only target, and execute
 * later passes both ranges to that target in a single call. If any constructor argument is null,
 * the error is logged and no target is added, so execute does nothing.
 */
package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.util.JadeTimeRange;

import java.util.List;
import java.util.logging.Logger;

public class CurrentAndMinMaxTimeCommand extends JadeCommand
{
  //the logging class
  private static final Logger _log = Logger.getLogger( CurrentAndMinMaxTimeCommand.class.getName() );

  private JadeTimeRange _curTimeRange = null;
  private JadeTimeRange _minMaxTimeRange = null;


  public CurrentAndMinMaxTimeCommand( TimeController ctrl, JadeTimeRange curTimeRange,
                                    JadeTimeRange minMaxTimeRange )
  {
    // log error and return
    if ( ctrl == null || curTimeRange == null || minMaxTimeRange == null )
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "MinMaxCommand( TimeController, JadeTimeRange) " );
      msg.append( "constructor received a null TimeController or curTimeRange parameter or minMaxTimeRange parameter." );
      _log.severe( msg.toString() );
      // Returning here leaves both ranges null and the controller unregistered.
      return;
    }
    _curTimeRange = curTimeRange;
    _minMaxTimeRange = minMaxTimeRange;
    addTarget(ctrl);
  }


  /*******************************************************
   * 
   * Required methods for Command interface
   * 
   ********************************************************/

  /**
   * execute the command
   *
   */
  public void execute()
  {
    List targets = getTargets();
    // The list is empty when the constructor rejected a null argument, so nothing is applied.
    if ( targets.isEmpty() )
      return;

    // Only the first target receives the ranges, and both are passed in one call rather than
    // through two separate setters.
    TimeController ctrl = (TimeController)targets.get( 0 );
    ctrl.setCurrentAndMinMaxTimeRanges(_curTimeRange, _minMaxTimeRange);
  }

  /*********************************************************
   * 
   * CurrentAndMinMaxTimeCommand methods
   * 
   *********************************************************/

  /**
   *
   * @return a string to identify this command
   */
  public String toString()
  {
    return "CurrentAndMinMaxTimeCommand";
  }

}
