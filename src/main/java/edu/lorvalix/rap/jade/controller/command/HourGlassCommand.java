package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.view.StateManager;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.util.logging.Logger;

/**
 * This class wraps any JadeCommand object and causes the cursor to become an "hourglass" shape
 * while the command is executing.
 * 
 */
public class HourGlassCommand extends JadeCommand
{

  //the logging class
  private static final Logger _log = Logger.getLogger( HourGlassCommand.class.getName() );

  /**  the real command we are wrapping */
  private JadeCommand _realCommand = null;


  /** Constructor */
  public HourGlassCommand(JadeCommand wrappedCommand)
  {
    // The wrapper takes the wrapped command's priority.
    _realCommand = wrappedCommand;
    if ( null != _realCommand )
      setPriority( _realCommand.getPriority() );
  }


  /** 
   * set the wait state, execute the command and reset the state, posting
   * the state changes as commands when not on the AWT event thread
   */
  public void execute() throws Exception
  {
    final JAM jam;

    if ( _realCommand != null )
    {
      // An empty or null JAM id falls back to the wrapped command's id.
      String jamId = 
        (getJAMId() == null || getJAMId().equals( "") ) ? _realCommand.getId() : getJAMId();
      jam = JAMLocator.getJAMLocator().getJAM( jamId );
      
      // On the event thread the state is set directly. Elsewhere it is posted as a command that
      // does not invalidate the cache.
      if ( Thread.currentThread().getName().equals( "AWT-EventQueue-0" ) )
        jam.getStateManager().setState( null, StateManager.State.WAIT_ASYNC );
      else
      {
        jam.executeCommand( 
          new JadeCommand()
          {
            public void execute() { jam.getStateManager().setState( null, StateManager.State.WAIT_ASYNC ); }
            public boolean isCacheInvalidatingCommand() { return false; }
          }
        );
      }
    }
    else
    {
      // With no wrapped command, the cursor state is never changed.
      return;
    }

    try
    {
      _realCommand.execute();
    }
    catch ( java.lang.OutOfMemoryError oome )
    {
      // Neither branch rethrows, so every failure of the wrapped command still reaches the finally
      // block that restores NORMAL.
      jam.outOfMemoryErrorOccured();
    }
    catch ( java.lang.Throwable t )
    {
      _log.severe( "JadeCommand threw the following exception in HourGlassCommand.execute(): " );
      LoggerUtils.logStackTrace( _log, t );
    }
    finally
    {
      // NORMAL is restored on success, on an error, and on OutOfMemoryError.
      if ( Thread.currentThread().getName().equals( "AWT-EventQueue-0" ) )
        jam.getStateManager().setState( null, StateManager.State.NORMAL );
      else
      {
        jam.executeCommand( 
          new JadeCommand()
          {
            public void execute() { jam.getStateManager().setState( null, StateManager.State.NORMAL ); }
            public boolean isCacheInvalidatingCommand() { return false; }
          }
        );
      }
    }

  }

  /** get the real command */
  public JadeCommand getRealCommand()
  {
    return _realCommand;
  }

  /** whether the command is cache invalidating */
  public boolean isCacheInvalidatingCommand()
  {
    if ( _realCommand == null )
      return false;
    else
      return _realCommand.isCacheInvalidatingCommand();
  }

  /** cancel a command if possible. */
  public void cancel()
  {
    // The wrapped command is cancelled first, then this one. Then the state is reset to NORMAL so
    // the wait state doesn't remain after a cancel.
    if ( _realCommand != null )
      _realCommand.cancel();

    super.cancel();

    try
    {
      String jamId = 
        (getJAMId() == null || getJAMId().equals( "") ) ? _realCommand.getId() : getJAMId();
      JAM jam = JAMLocator.getJAMLocator().getJAM( jamId );
      
      if ( Thread.currentThread().getName().equals( "AWT-EventQueue-0" ) )
        jam.getStateManager().setState( null, StateManager.State.NORMAL );
      else
      {
        jam.executeCommand( 
          new JadeCommand()
          {
            public void execute() { jam.getStateManager().setState( null, StateManager.State.NORMAL ); }
            public boolean isCacheInvalidatingCommand() { return false; }
          }
        );
      }
    }
    catch ( Exception e )
    {
      LoggerUtils.logStackTrace( _log, e );
    }
  }

  /** is the command cancelled */
  public boolean isCancelled()
  {
    // When a wrapped command exists, its cancellation flag is the one that counts.
    return (_realCommand!=null ? _realCommand.isCancelled() : super.isCancelled());
  }

  /** Set the JAM Id */
  public void setJAMId( String id )
  {
    super.setJAMId( id );
    // The id is passed on so the wrapped command resolves the same JAM as the wrapper.
    if ( _realCommand != null )
      _realCommand.setJAMId( getJAMId() );
  }

  /** return a String */
  public String toString()
  {
    return "HourGlassCommand realCommand = " + _realCommand;
  }

}
