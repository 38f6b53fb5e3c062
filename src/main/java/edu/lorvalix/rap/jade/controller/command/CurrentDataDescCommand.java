package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class implements a JadeCommand that sets the current data
 * descriptor on a data layer.
 */
public class CurrentDataDescCommand extends JadeCommand
{
  /** the logging class */
  private static final Logger _log =
    Logger.getLogger( CurrentDataDescCommand.class.getName() );

  /** The id of the DataDesc that we want to be the current one on our DataLayer */
  private String _dataDescId = null;


  /**
   * Default (only) constructor
   *
   * @param descriptorId The descriptor Id
   */
  public CurrentDataDescCommand(DataLayerView dv, String descriptorId )
  {
    // log error and return
    if (dv == null || dv.getDataLayer() == null || descriptorId == null)
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "CurrentDataDescCommand( DataLayerView, descriptorId ) " );
      msg.append( "constructor received a null DataLayerView, DataLayer, or descriptorId.");
      _log.severe( msg.toString() );
      return;
    }
    // The id and the target are stored together or not at all. Whenever there is a target,
    // _dataDescId is therefore non-null.
    _dataDescId = descriptorId;
    addTarget( dv );
  }


  /**
   * Executes the command
   */
  public void execute()
  {
    // With no targets, nothing happens. A layer with no matching id keeps its current descriptor.
    Iterator viewIter = getTargets().iterator();
    while (viewIter.hasNext())
    {
      DataLayer layer = ((DataLayerView) viewIter.next()).getDataLayer();
      try
      {
        List dataDescs = layer.getAvailDataDescs();
        for (Iterator i = dataDescs.iterator(); i.hasNext();)
        {
          DataDesc desc = (DataDesc)i.next();
          if (desc.getId().equals(_dataDescId))
          {
            // set the matching descriptor as current
            layer.setCurrentDataDesc(desc);
            break;
          }
        }
      }
      catch (Throwable t)
      {
        // A Throwable from one layer is logged at developer-warning level, and the loop moves on
        // to the next view.
        StringBuffer msg = new StringBuffer();
        msg.append( "Could not setCurrentDataDesc( " ).append( _dataDescId ).append( " ) on ");
        msg.append( "the data layer " ).append( layer.getDisplayName() ).append( " in ");
        msg.append( "CurrentDataDescCommand.execute()." );
        _log.log( RapLogLevel.DVLPR_WARNING, msg.toString() );
      }
    }
  }


  /**
   * Returns a string to identify this command
   *
   * @return the id of the data descriptor
   */
  public String toString()
  {
    return "CurrentDataDescCommand descriptorId = " + _dataDescId;
  }

}
