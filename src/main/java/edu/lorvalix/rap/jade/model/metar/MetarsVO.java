/*
 * Holds the metar observations for one data description and serves them through the optional data
 * filter inherited from the base value object. The constructor scans the list once to record the
 * latest observation time, which getValidTime falls back to when the description is not temporal.
 * getValues, getPOIs, getPOI and getStations all read through that same filtered view, so setting
 * a filter changes what each of them returns.
 */
package edu.lorvalix.rap.jade.model.metar;

import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.poi.POIValueObjectImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * A value object for metars.
 */
public class MetarsVO extends POIValueObjectImpl {

  private static final Logger _log = Logger.getLogger(
    MetarsVO.class.getName());

  private Date _validTime;


  private float _spacingFactor;

  private boolean _isSkyOnly;

  private List _metars;

  /**
   * Starts at the epoch so the first observation after it replaces it; an empty list leaves the
   * latest time at the epoch.
   */
  private Date _latestTime = new Date( 0 );

  private boolean _retrieverAppliedSpacing = false;

  public MetarsVO( DataDesc desc, List metars ) 
  {
    super(desc);
    
    _validTime = null;
    if ( desc == null || metars == null ) {
      throw new NullPointerException( "Cannot create MetarsVO with a null " +
        " desc, dataLoadedTime or segs in MetarsVO() " );
    }

    _metars = metars;

    for ( Object _metar : _metars) {
      // Every element must be an edu.lorvalix.rap.datatype.Metar, or this cast throws
      // ClassCastException during construction.
      edu.lorvalix.rap.datatype.Metar obj = (edu.lorvalix.rap.datatype.Metar)_metar;
      if ( obj.getObservationTime().after( _latestTime ) ) {
        _latestTime = obj.getObservationTime();
      }
    }
  } //ctor

  /**
   * Returns the latest observation time among the metars.
   */
  public Date getLatestTime()
  {
    return _latestTime;
  }

  public POI getPOI(double x, double y, double z)
  {
    for (Object o : (List) getValues())
    {
      POI poi = (POI) o;
      // Matches by exact double equality, returning the first metar whose three coordinates all
      // equal the arguments, or null if none do.
      if (poi.getX() == x && poi.getY() == y && poi.getZ() == z)
      {
        return poi;
      }
    }
    return null;
  } 

  public Collection getPOIs()
  {
    return (Collection) getValues();
  } 

  public Date getValidTime() {
    if ( getDataDesc() instanceof TemporalDataDesc ) {
      TemporalDataDesc desc = (TemporalDataDesc)getDataDesc();
      return desc.getTimeCentroid();
    }
    return getLatestTime();
  }

  public Object getValues() {
    if (getDataFilter() != null) {
      Object filteredMetars = getDataFilter().filterData(_metars);
      // A filter result that is not a List is logged and the unfiltered list is returned instead,
      // so callers that cast the result to List do not fail.
      if (!(filteredMetars instanceof List)) {
        _log.log(RapLogLevel.DVLPR_WARNING,
          "The DataFilter on this MetarsVO should return a List, rather " +
          "than a " + filteredMetars.getClass().getName() + ".  Returning unfiltered " +
          "List of metars. ");
        
        return _metars;
      }
      else {
        return filteredMetars;
      }
    }
    else {
      return _metars;
    }
  } //getValues

  public List getValuesList() {
    //Wrapper that does a typecast for convenience and safety.
    return (List)getValues();
  } //getValuesList

  public List getStations() {
    List metars = (List)getValues();
    List stations = new ArrayList( metars.size() );
    for (Object metar : metars) {
      edu.lorvalix.rap.datatype.Metar curMetar = (edu.lorvalix.rap.datatype.Metar) metar;
      stations.add(curMetar.getStation());
    } 
    return stations;
  } //getStations

  public String toString() {
    String result = "MetarsVO = ";
    result += "Metars: " + _metars + "\n";
    return result;
  } //toString
 
}
