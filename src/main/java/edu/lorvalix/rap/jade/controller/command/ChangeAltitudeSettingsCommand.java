package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.logging.Logger;

/**
 * Sets slave mode, snapping or the altitude units of one AltitudeController target. Each setting
 * given as null is left as it is.
 */
public class ChangeAltitudeSettingsCommand extends JadeCommand
{
  //the logging class
  private static final Logger _log = Logger.getLogger( ChangeAltitudeSettingsCommand.class.getName() );

  //whether the controller should be a slave, whether it should snap, and its units
  private Boolean _isSlave = null;
  private Boolean _snapping = null;
  private Unit _units = null;

  /** 
   * this constructor is only used to execute commands
   * read in from an XML file; USE AT YOUR OWN RISK.
   */
  public ChangeAltitudeSettingsCommand()
  {
  }

  /**
   * Constructs a command that changes the given settings of an altitude controller.
   */
  public ChangeAltitudeSettingsCommand( AltitudeController ctrl, Boolean isSlave, Boolean snapping, Unit units )
  {
    // log error and return
    if ( ctrl == null )
    {
      _log.severe( "ChangeAltitudeSettingsCommand constructor received a null AltitudeController parameter." );
      return;
    }
    _isSlave = isSlave;
    _snapping = snapping;
    _units = units;

    addTarget( ctrl );
  }

  /** execute the command; it has no effect unless there is exactly one target */
  public void execute()
  {
    if ( getTargets().size() != 1 )
      return;
    AltitudeController ctrl = (AltitudeController)getTargets().get( 0 );
    if ( _isSlave != null )
      ctrl.setIsSlave( _isSlave );
    if ( _snapping != null )
      ctrl.setSnapping( _snapping );
    if ( _units != null )
      ctrl.setUnits( _units );
  }

  /** 
   * @return a string to identify this command
   */
  public String toString()
  {
    return "ChangeAltitudeSettingsCommand";
  }
}
