package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.logging.Logger;

/**
 * Minimal implementation of a DataDescFinder using DataDescImpl.
 */ 
public class DataDescFinderImpl extends DataDescFinder
{
 /**
  * Constants
  */
  private static final Logger _log = 
    Logger.getLogger(DataDescFinderImpl.class.getName());

 /**
  * getCompatibleDataDescClass
  * @return Class of DataDesc  
  */   
  protected Class getCompatibleDataDescClass()
  {
    // DataDescImpl is the descriptor class this finder reports as compatible.
    return DataDescImpl.class;
  }
}
