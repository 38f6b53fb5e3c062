package edu.lorvalix.rap.jade.model.station;

import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.poi.POIValueObjectImpl;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Holds a list of stations and indexes them by upper-cased, trimmed id. getValues applies the data
 * filter, if one is set.
 */
public class StationsVO extends POIValueObjectImpl
{
  private static final Logger _log =  Logger.getLogger(StationsVO.class.getName());

  private List _stations;

  private Map<String, edu.lorvalix.rap.datatype.Station> _stationNameToStationMap = null;


  public StationsVO(DataDesc desc, List stations)
  {
    super(desc);

    if ((desc == null) || (stations == null))
      throw new NullPointerException("Cannot create StationsVO with a " +
                                   "null  desc, dataLoadedTime or segs in StationsVO() ");

    _stations = stations;
    // Every element must be an edu.lorvalix.rap.datatype.Station. Stations with the same id overwrite
    // each other, so the last one wins.
    _stationNameToStationMap = new HashMap<String, edu.lorvalix.rap.datatype.Station>(_stations.size());

    for(Object obj : _stations)
    {
      edu.lorvalix.rap.datatype.Station station = (edu.lorvalix.rap.datatype.Station)obj;
      _stationNameToStationMap.put(station.getStationId().toUpperCase().trim(), station);
    }

    return;
  }

  /**
   * Get the list of stations in this value object.
   * @return The list of stations
   */
  public List getValuesList()
  {
    return (List)getValues();
  }


  public edu.lorvalix.rap.datatype.Station findStation(String stationName)
  {
    // The lookup upper-cases and trims the name, matching the map keys. A null name throws
    // NullPointerException. The map is built from the unfiltered
    // list.
    return _stationNameToStationMap.get(stationName.toUpperCase().trim());
  }


   /**
    * Finds the closest weather stations to the input location,
    * up to a certain maximum number of stations. Hence, if the user wants the
    * 4 closest stations, the returned result will be a Station[] of at most
    * length 4. An empty Station[] of length 0 is returned if no stations are found.
    * The returned result is not necessarily sorted in any order.
    *
    * @param lon - the input 'x' or longitude coordinate. Assumes that incoming
    *              lon is in -180 to 180 degrees regime.
    * @param lat - the input 'y' or latitude coord
    * @param maxDistance - the maximum distance radius to consider.
    * @param numResults - maximum number of results
    * @return edu.lorvalix.rap.datatype.Station[] which is the closest rTheta stations, or rather, the
    *           closest x-y stations satisfying this criteria.
    */
   public edu.lorvalix.rap.datatype.Station[] findClosest(double lon, double lat, double maxDistance, int numResults)
   {
     lon = LonLatPoint.scaleLongitude(lon); // I am assuming that incoming lon is in -180 to 180 degrees regime.
     double x = lon;
     double y = lat;
     List stationsList = (List)getValues();
     // When the request covers the whole (filtered) list, every station within maxDistance is
     // returned unsorted.
     if (numResults >= stationsList.size())
     { // handles case where caller wants ALL stations
       _log.log(RapLogLevel.DVLPR_WARNING,
                "All stations within maxDistance returned in StationCache.findClosest(), " +
                "number of stations wanted (" + numResults +
                ") meets or exceeds current cache size("
                + stationsList.size() + ")");
       List<edu.lorvalix.rap.datatype.Station> stations = new ArrayList<edu.lorvalix.rap.datatype.Station>();
       for (int i = 0; i < stationsList.size(); i++)
       {
         edu.lorvalix.rap.datatype.Station curStation = (edu.lorvalix.rap.datatype.Station)stationsList.get(i);
         if (GeoConstants.latLonToRTheta(y, x, curStation.getLatitude(), curStation.getLongitude())[0] <= maxDistance)
           stations.add(curStation);
       }
       return stations.toArray(new edu.lorvalix.rap.datatype.Station[0]);
     }
     int numResultsFound = 0;
     // A negative numResults throws NegativeArraySizeException.
     edu.lorvalix.rap.datatype.Station[] results = new edu.lorvalix.rap.datatype.Station[numResults];
     // Placeholder station whose id ("-") is unlike any real station id. It marks
     // result slots for which no station was found and is filtered out at the end.
     Station defaultStation = new Station("-");
     Arrays.fill(results, defaultStation);
     // lets fill up the result array until it is full with up to numResults Stations.
     while(numResultsFound < numResults)
     {
       // I must declare variables inside of the look to have a different scope
       double minDistant = 10000000; // a really big number. Need distance in rect degrees.
       edu.lorvalix.rap.datatype.Station minStation = null;
       double minLat = 0, minLon = 0;
       // running counter for number of stations found by the loop below.
       int counter = 0;
       // The search box is twice maxDistance, turned from km into degrees at the equator.
       // Longitude is widened by 1/cos(lat). For example, maxDistance 100 at lat 60 gives
       // latMargin ≈ 1.80 and lonMargin ≈ 3.60. Near the poles lonMargin grows without bound.
       double lonMargin = maxDistance * GeoConstants.DEGREES_PER_KM_AT_EQUATOR / Math.cos(lat* (Math.PI/180)) * 2.0;
       // as a conceivable future optimization, this can be declared and calculated outside of the while loop.
       double latMargin = maxDistance * GeoConstants.DEGREES_PER_KM_AT_EQUATOR * 2.0;
       // as a conceivable future optimization, this can be declared and calculated outside of the while loop.
       double maxLatMargin = lat + latMargin;
       double max_lonMargin = lon + lonMargin;
       double minLat_margin = lat - latMargin;
       double minLon_margin = lon - lonMargin;
       // Each pass rescans every station and picks the nearest one not already placed. Once a pass
       // finds nothing, every later pass also finds nothing.
       for(Iterator i = stationsList.iterator(); i.hasNext();)
       {
         edu.lorvalix.rap.datatype.Station station = (edu.lorvalix.rap.datatype.Station)i.next();
         int index = -1;
         for(int arrayIndex = 0; arrayIndex < results.length; arrayIndex++)
         {
           // Matching is by id, so stations that share an id count as one. A station whose id is
           // "-" is always skipped.
           if (results[arrayIndex].getStationId().equals(station.getStationId()))
            index = arrayIndex;
         }
         if (index >= 0) continue; // the station was already found, so continue merrily.
           // if any of these are true, then throw out this station because it is too far away.
            if (!((station.getLatitude() < maxLatMargin) && (station.getLatitude() > minLat_margin) &&
                  (station.getLongitude() < max_lonMargin) && (station.getLongitude() > minLon_margin)))
                  continue;
           counter++;
           double dlon = x - station.getLongitude();
           double dlat = y - station.getLatitude();
           // This is a squared planar distance in degrees with no latitude correction, used only
           // for ranking.
           double nowDistant = (dlon*dlon + dlat*dlat); // square of the distance, in rect degrees.
           // counter == 1 makes the first candidate in the box the starting minimum.
           if ((minDistant > nowDistant) || (counter == 1))
           {
             minDistant = nowDistant;
             minStation = station;
             minLat = station.getLatitude();
             minLon = station.getLongitude();
           }
       }
       // r is compared with maxDistance; theta is not used. When counter is 0, minLat/minLon are
       // 0, but the placeholder is stored anyway.
       double [] values = GeoConstants.latLonToRTheta(y, x, minLat, minLon);
       double r = values[0];
       double theta = values[1];
       if ((maxDistance < r) || (counter == 0))
       {
         minStation = defaultStation;
       }
       results[numResultsFound] = minStation;
       numResultsFound++;
     }
     /* Default stations may have been stored in the result array for slots where
        no station was found. So I must filter the results array and return it below.
     */
     List<edu.lorvalix.rap.datatype.Station> resultsList = new ArrayList<edu.lorvalix.rap.datatype.Station>();
     for(edu.lorvalix.rap.datatype.Station station: results)
     {
       // The placeholder is matched by identity, not by id.
       if ((station == null) || (station == defaultStation)) continue;
       resultsList.add(station);
     }
     results = resultsList.toArray(new edu.lorvalix.rap.datatype.Station[0]);
     if (results.length == 0)
     { // at no time should this function return null!!
       results = new Station[0];
     }
     return results;
   }


  // this overrides the JADE abstract class methods:

  public POI getPOI(double x, double y, double z)
  {
    // Coordinates are compared with exact double equality. Elements must be POIs. Returns null
    // when nothing matches.
    Iterator iter = ((List)getValues()).iterator();
    while (iter.hasNext())
    {
      POI poi = (POI)iter.next();
      if ((poi.getX() == x) && (poi.getY() == y) && (poi.getZ() == z))
          return poi;
    }
    return null;
  }


  public Collection getPOIs()
  {
    return (Collection)getValues();
  }


  public Object getValues()
  {
    // A filter result is used only if it is a List. Otherwise a warning is logged and the internal
    // list itself is returned, not a copy.
    if (this.getDataFilter() != null)
    {
      Object filteredStationsObject = this.getDataFilter().filterData(_stations);

      if ((filteredStationsObject != null) && (filteredStationsObject instanceof List))
      {
        List filteredStations = (List)filteredStationsObject;
        return filteredStations;
      }
      else
      {
        _log.log(RapLogLevel.DVLPR_WARNING, "The DataFilter on this " +
            "StationsVO should return a List, rather than a " +
            (filteredStationsObject == null ? "null" : filteredStationsObject.getClass().getName()) +
            ".  Returning unfiltered List of stations. ");
        return _stations;
      }
    }
    else
      return _stations;
  }
}
