package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.logging.Logger;

/**
 * Sets the altitude units of one AltitudeController target.
 */
public class ChangeAltitudeUnitsCommand extends JadeCommand
{
  //the logging class
  private static final Logger _log = Logger.getLogger( ChangeAltitudeUnitsCommand.class.getName() );

  //the units to set on the controller
  private Unit _units = null;

  /** 
   * this constructor is only used to execute commands
   * read in from an XML file; USE AT YOUR OWN RISK.
   */
  public ChangeAltitudeUnitsCommand()
  {
  }

  /**
   * Constructs a command that sets the units on an altitude controller.
   */
  public ChangeAltitudeUnitsCommand( AltitudeController ctrl, Unit units )
  {
    // log error and return
    if ( ctrl == null )
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "ChangeAltitudeUnitsCommand( AltitudeController, Unit ) " );
      msg.append( "constructor received a null AltitudeController parameter." );
      _log.severe( msg.toString() );
      return;
    }
    _units = units;

    addTarget( ctrl );
  }

  /** execute the command */
  public void execute()
  {
    AltitudeController ctrl = getAltitudeController();
    // This is null unless there is exactly one target; with none or several the command has no effect.
    if ( ctrl != null )
      ctrl.setUnits( _units );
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
    return "ChangeAltitudeUnitsCommand";
  }
}
