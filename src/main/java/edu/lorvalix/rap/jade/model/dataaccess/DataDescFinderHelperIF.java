package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.List;

/**
 * Interface which details how a DataDescFinder helper must operate
 */
public interface DataDescFinderHelperIF
{
 /**
  * getFinder
  * @return DataDescFinder
  */
  public DataDescFinder getFinder();
  
 /**
  * getName
  * @return String
  */
  public String getName();
  
 /**
  * getRetrievedDataDescs
  * @return List
  */
  public List getRetrievedDataDescs();
  
 /**
  * setFinder
  * @param    DataDescFinder
  */
  public void setFinder(DataDescFinder finder);
  
 /**
  * setName
  * @param    String name
  */
  public void setName(String n);
  
 /**
  * setRetrievedDataDescs
  * @param    List of DataDescs
  */
  public void setRetrievedDataDescs(List dataDescs);
  
 /**
  * Synchronize the finders DataDescs w/the recently updated DataDescs in
  * this helper.
  */
  public void syncDataDescs();

 /**
  * re-implement in subclass for construction/initialization  
  **/
  public void initialize();
  
 /**
  * validate
  * @return boolean
  */
  public boolean validate();
  
 /**
  * retrieveDataDescs
  * @return List
  */
  public List retrieveDataDescs();
}
