package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.AltitudeController;

import java.util.logging.Logger;

/**
 * Makes one AltitudeController target a slave of its master, or frees it.
 */
public class ChangeSlaveModeCommand extends JadeCommand
{
  //the logging class
  private static final Logger _log = Logger.getLogger( ChangeSlaveModeCommand.class.getName() );

  //whether the controller should be a slave
  private boolean _isSlave = false;

  /** 
   * this constructor is only used to execute commands
   * read in from an XML file; USE AT YOUR OWN RISK.
   */
  public ChangeSlaveModeCommand()
  {
  }

  /**
   * Constructs a command that sets slave mode on an altitude controller.
   */
  public ChangeSlaveModeCommand( AltitudeController ctrl, boolean isSlave )
  {
    // log error and return
    if ( ctrl == null )
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "ChangeSlaveModeCommand( AltitudeController, boolean ) " );
      msg.append( "constructor received a null AltitudeController parameter." );
      _log.severe( msg.toString() );
      return;
    }
    _isSlave = isSlave;

    addTarget( ctrl );
  }

  /** execute the command */
  public void execute()
  {
    AltitudeController ctrl = getAltitudeController();
    // This is null unless there is exactly one target; with none or several the command has no effect.
    if ( ctrl != null )
      ctrl.setIsSlave( _isSlave );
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
    return "ChangeSlaveModeCommand";
  }
}
