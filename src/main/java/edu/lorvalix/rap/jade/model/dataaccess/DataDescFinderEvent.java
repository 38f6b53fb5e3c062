package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * An event that is fired when changes occur to <code>DataDescFinderIF</code>
 * objects.
 * 
 */
public class DataDescFinderEvent extends EventObject
{
  // ----------------------------------------------------------------------
  // Data fields
  // ----------------------------------------------------------------------
  private List _dataSetDescs = new ArrayList();

  // ----------------------------------------------------------------------
  // Constructor
  // ----------------------------------------------------------------------
  public DataDescFinderEvent( Object source )
  {
    super( source );
  }

  /**
   * Constructs a data dataDescFinder event from the specified source and list
   * of dataSetDescs
   */
  public DataDescFinderEvent( Object source, List dataSetDescs )
  {
    this( source );
    // A null list keeps the empty default. A non-null list is kept by reference, not copied.
    if ( dataSetDescs != null )
    {
      _dataSetDescs = dataSetDescs;
    }
  }

  // ----------------------------------------------------------------------
  // Main Functionality
  // ----------------------------------------------------------------------
  public void addDataDesc( DataDesc d )
  {
    if ( d == null )
    {
      throw new NullPointerException(
          "Cannot add a null DataDesc  to DataDescFinderEvent.addDataDesc()" );
    }

    // This adds to the list given to the constructor, if any, so the caller sees the addition.
    _dataSetDescs.add( d );
  }

  public List getDataDescs()
  {
    // Returns the live list, never null.
    return _dataSetDescs;
  }

}
