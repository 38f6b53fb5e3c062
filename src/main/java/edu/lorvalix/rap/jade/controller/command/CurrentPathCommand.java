package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;

import java.util.List;
import java.util.logging.Logger;

/**
 * Sets the current cross-section path on one XSectController.
 */
public class CurrentPathCommand extends JadeCommand
{
  //the logging class
  private static final Logger _log = Logger.getLogger( CurrentPathCommand.class.getName() );

  //the path to set
  private XSectPath _path = null;

  /** 
   * Constructs a command to set the current path on a cross section controller.
   */
  public CurrentPathCommand(XSectController ctlr, XSectPath path)
  {
    // Only the controller must be non-null. A null path is accepted and later set as the current
    // path.
    if ( ctlr == null )
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "CurrentPathCommand( XSectController, XSectPath ) " );
      msg.append( "constructor received a null XSectController parameter." );
      _log.severe( msg.toString() );
      return;
    }
    _path = path;

    addTarget( ctlr );
  }


  /*******************************************************
   * 
   * Required methods for Command interface
   * 
   ********************************************************/

  /** execute the command */
  public void execute()
  {
    // Assumes one target. If the constructor rejected a null controller, the list is empty and
    // get(0) throws.
    XSectController ctl = (XSectController) getTargets().get(0);
    // Give a default-named path a name numbered by the path history size.
    if ( _path != null && _path.getName().equals( "Cross Section" ) )
    {
      java.util.List paths = ctl.getPathHistory();
      // The rename happens before setCurrentPath. With three paths in the history, the path
      // becomes "Cross Section 3".
      _path.setName( "Cross Section " + paths.size() );
    }

    // set the current path (even if it's null, so it will be reflected in the gui!)
    ctl.setCurrentPath( _path );
  }

}
