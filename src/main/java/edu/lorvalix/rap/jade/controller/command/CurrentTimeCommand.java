/*
 * Sets the current time range on one time controller. The constructor keeps the range and adds the
 * controller as the target, and execute hands that range to the first target. A null controller or
 * range is logged and leaves the command without a target, so execute becomes a no-op.
 */
package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.util.JadeTimeRange;

import java.util.List;
import java.util.logging.Logger;

public class CurrentTimeCommand extends JadeCommand
{
  //the logging class
  private static final Logger _log = Logger.getLogger( CurrentTimeCommand.class.getName() );

  private JadeTimeRange _range = null;


  public CurrentTimeCommand( TimeController ctrl, JadeTimeRange range )
  {
    // log error and return
    if ( ctrl == null || range == null )
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "CurrentTimeCommand( TimeController, JadeTimeRange) " );
      msg.append( "constructor received a null TimeController or range parameter." );
      _log.severe( msg.toString() );
      return;
    }
    _range = range;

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
    // This check guards the cast and get below against an empty list, which is what a rejected
    // constructor call leaves behind.
    if ( targets.isEmpty() )
      return;

    // Any targets after the first are ignored.
    TimeController ctrl = (TimeController)targets.get( 0 );
    ctrl.setCurrentTimeRange( _range );
  }

  /************************************************** 
   * 
   * CurrentTimeCommand methods
   * 
   **************************************************/

  /**
   *
   * @return a string to identify this command
   */
  public String toString()
  {
    return "CurrentTimeCommand";
  }

}
