package edu.lorvalix.rap.jade.extensions.meteorogram.model;

import edu.lorvalix.rap.datatype.Station;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Adds a Station constraint to the Constraints the meteorogram is
 * to be retrieved with.
 */
public class MeteorogramDataLayer extends DataLayer
{
      
  ////////////////////////////////////////////////////////////////////////////
  // Data Members
  ////////////////////////////////////////////////////////////////////////////

  public static final Logger _log =
    Logger.getLogger(MeteorogramDataLayer.class.getName());
  
  /**
   * Key under which getConstraints stores the station id. MeteorogramRetriever reads the station
   * back with this same key, so both sides must use the constant.
   */
  public static final String STATION_STRING_CONSTRAINT =
    "STATION_STRING_CONSTRAINT";
  
  /**
   * The station to request meteorograms for.
   */
  private Station _station;
  
  /////////////////////////////////////////////////////////////////////////////
  // Constructors
  /////////////////////////////////////////////////////////////////////////////
  
  public MeteorogramDataLayer()
  {
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // Accessors
  /////////////////////////////////////////////////////////////////////////////

  public Station getStation()
  {
    return _station;
  }
  
  /**
   * Set the station to retrieve meteorograms for.
   * @param aStation the Staion to retrieve meteorograms for.
   */
  public void setStation(Station aStation)
  {
    // The station is stored before revalidating, so it stays set even if the revalidation below
    // fails.
    _station = aStation;
    
    try
    {
      // A new station changes the constraints, so the value object is rebuilt at once. A
      // RetrieverException is only logged and never reaches the caller.
      revalidateValueObject();
    }
    catch(RetrieverException re)
    {
      LoggerUtils.logStackTrace(_log, re);
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // DataLayer Implementation
  /////////////////////////////////////////////////////////////////////////////
  
  /* (non-Javadoc)
   * @see edu.lorvalix.rap.jade.model.DataLayer#getConstraints()
   * Adds the station id of the selected station, if any, under
   * STATION_STRING_CONSTRAINT.
   */  
  protected Map getConstraints()
  {
    // A new map is built on every call. With no station it stays empty, so no station constraint
    // is sent.
    Map rval = new HashMap();
    
    if (_station!=null)
      rval.put(STATION_STRING_CONSTRAINT, _station.getStationId());
    
    return rval;
  }
}
