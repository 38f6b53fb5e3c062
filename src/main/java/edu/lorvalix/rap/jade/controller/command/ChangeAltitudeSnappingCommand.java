package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.AltitudeController;

import java.util.logging.Logger;

/**
 * Turns altitude snapping on or off on one AltitudeController target.
 */
public class ChangeAltitudeSnappingCommand extends JadeCommand
{
  //the logging class
  private static final Logger _log = Logger.getLogger( ChangeAltitudeSnappingCommand.class.getName() );

  //whether the controller should snap
  private boolean _snapping = false;

  /** 
   * this constructor is only used to execute commands
   * read in from an XML file; USE AT YOUR OWN RISK.
   */
  public ChangeAltitudeSnappingCommand()
  {
  }

  /**
   * Constructs a command that turns snapping on or off on an altitude controller.
   */
  public ChangeAltitudeSnappingCommand( AltitudeController ctrl, boolean snapping )
  {
    // log error and return
    if ( ctrl == null )
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "ChangeAltitudeSnappingCommand( AltitudeController, boolean ) " );
      msg.append( "constructor received a null AltitudeController parameter." );
      _log.severe( msg.toString() );
      return;
    }
    _snapping = snapping;

    addTarget( ctrl );
  }

  /** execute the command */
  public void execute()
  {
    AltitudeController ctrl = getAltitudeController();
    // This is null unless there is exactly one target; with none or several the command has no effect.
    if ( ctrl != null )
      ctrl.setSnapping( _snapping );
  }

  /**
   * We assume our target is only 1.  Returns null if our target count 
   * is != 1.
   * 
   * @return AltitudeController the target altitude axis controller
   */
  private AltitudeController getAltitudeController()
  {
    if ( getTargets().size() != 1 )
    {
      return null;
    }
    return (AltitudeController)getTargets().get( 0 );
  }

  /** 
   * @return a string to identify this command
   */
  public String toString()
  {
    return "ChangeAltitudeSnappingCommand";
  }
}
