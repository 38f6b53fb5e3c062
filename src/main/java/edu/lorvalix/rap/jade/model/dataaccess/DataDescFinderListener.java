package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * Interface implemented by observers of DataDescFinders.
 */
public interface DataDescFinderListener
{
 /**
  * availDataDesc has changed on DataDescFinder
  * @param    DataDescFinderEvent
  */
  public void availDataDescsChanged(DataDescFinderEvent e);
  
 /**
  * currentDataDesc has changed on DataDescFinder
  * @param    DataDescFinderEvent
  */
  public void currentDataDescChanged(DataDescFinderEvent e);

 /**
  * availDatadesc is invalid
  * @param    DataDescFinderEvent
  */
  public void availDataDescsInvalid(DataDescFinderEvent e);
}
