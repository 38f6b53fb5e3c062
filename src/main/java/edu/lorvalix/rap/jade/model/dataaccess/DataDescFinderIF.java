package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.transfer.DeleteableListener;

import java.util.List;

/**
 * Interface for DataDescFinder.
 */
public interface DataDescFinderIF extends JadeXMLizable, Copyable, 
                                          DeleteableListener
{
 /**
  * Set this DataDescFinder's status.
  * @param status
  */
  public void setStatus(Status status);
  
 /**
  * Get this DataDescFinder's status.
  * @return status
  */
  public Status getStatus();
  
 /**
  * Add a List of DataDescs to the available DataDescs
  * returned from this DataDescFinder.
  * @param  List of DataDescs.
  */
  public void addAvailDataDescs(List dataDescs);
  
 /**
  * Add a single DataDesc to the DataDescs avail for this DataDescFinder.
  * @param dataDesc
  */
  public void addAvailDataDesc(DataDesc dataDesc);
  
 /**
  * Remove a dataDesc from the available dataDescs for this dataDescFinder
  * @param dataDesc
  * @return true if the item was in this finder, false o.w.
  */
  public boolean removeAvailDataDesc(DataDesc dataDesc);

 /**
  * Return List of available DataDescs.
  * @return List of DataDescs
  */
  public List getAvailDataDescs();
  
 /**
  * Return the current DataDesc.
  * @return DataDesc
  */
  public DataDesc getCurrentDataDesc();

 /**
  * Get the helper used when updating data desces
  * @return DataDescFinderHelperIF which will be called when the finder needs
  * to update available data desces
  */
  public DataDescFinderHelperIF getFinderHelper();

 /**
  * Set the available dataDescs.
  * @param dataDescs
  */
  public void setAvailDataDescs(List dataDescs);

 /**
  * Set the current dataDesc.
  * @param currDataDesc
  * @return true if the desc changed, false otherwise
  */
  public boolean setCurrentDataDesc(DataDesc currDataDesc);
  
 /**
  * Add a DataDescFinderListener.
  * @param listener
  */
  public void addDataDescFinderListener(DataDescFinderListener listener);
  
 /**
  * Remove a DataDescFinderListener.
  * @param listener
  * @return true if listener found in finder, false otherwise
  */
  public boolean removeDataDescFinderListener(DataDescFinderListener 
                                              listener);

 /**
  * Tell the finder to ignore any load requests
  * @param ignore
  */
  public void setIgnoreLoad(boolean ignore);
  

 /**
  * Return the DataDescFinder's current ignore load value
  * @return boolean
  */
  public boolean isIgnoringLoading();

 /**
  * Revert the DataDescFinder to its last valid ignore load setting.
  */
  public void revertLoadingState();
}
