package edu.lorvalix.rap.jade.model.dataaccess;

/**
 * Interface for constraining data
 */
public interface DataFilter extends Cloneable
{

  /**
   * The XML element name for a filter. Nothing in this interface reads it.
   */
  public static final String DATA_FILTER_ELEMENT = "DataFilter";

  /**
   * Return the filtered data.
   * @param  dataToFilter The data used in filtering.
   * @return The filtered data.
   */
  public Object filterData(Object dataToFilter);
  
  /**
   * Return a clone of the DataFilter
   * @return clone of DataFilter
   */
  public Object clone();
  
}
