package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.util.geo.GeoLocation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * A POI Data filter which enables you to filter out Data POIs by whether or
 * not they fall within the bounds specified by a given latitude-longitude
 * bound.
 */
public class LatLonBoundsPOIFilter implements DataFilter {

   private static final Logger _log =
      Logger.getLogger(LatLonBoundsPOIFilter.class.getName());

   private float _minLat, _minLon, _maxLat, _maxLon;

   
   /**
    * Constructs this filter based on the given minimum and maximum latitudes
    * and longitudes;
    * 
    * @param minLat the minimum latitude
    * @param minLon the minimum longitude
    * @param maxLat the maximum latitude
    * @param maxLon the maximum longitude
    */
   public LatLonBoundsPOIFilter(float minLat, float minLon, float maxLat, float maxLon) {
      // Only the latitude order is checked. With minLon above maxLon, no item can pass the
      // longitude test.
      if (minLat >= maxLat)
         throw new IllegalArgumentException("Min latitude must be less than the max latitude");

      _minLat = minLat;
      _minLon = minLon;
      _maxLat = maxLat;
      _maxLon = maxLon;
   }

   /**
    * Private copy constructor.
    */
   private LatLonBoundsPOIFilter(LatLonBoundsPOIFilter filter) {
      // Fields are copied directly without revalidation, because the source was already checked
      // when it was constructed.
      _minLat = filter._minLat;
      _minLon = filter._minLon;
      _maxLat = filter._maxLat;
      _maxLon = filter._maxLon;
   }

   
   /**
    * Returns a copy of this filter.
    */
   public Object clone() {
      return new LatLonBoundsPOIFilter(this);
   }
   
   /**
    * Iterates through a list of POIs or GeoLocations, and returns a new list
    * of those which fall inside the lat-lon bounds specified.
    */
   public Object filterData(Object data) {
      // Input that is not a List is logged and yields null, not an empty list.
      if (!(data instanceof List)) {
         _log.severe(LatLonBoundsPOIFilter.class.getName() + " given an object to "+
            "filter which is not a List (of POIs or GeoLocations)!");
         return null;
      }
      List list = (List)data;

      // Matches go into a new list, and the input list is left unchanged.
      List filteredItems = new ArrayList();
      for (Iterator iter = list.iterator(); iter.hasNext();) {
         Object item = iter.next();
         if (item instanceof POI) {
            POI poi = (POI)item;
            // For POIs, x is compared to longitude and y to latitude. All bounds are inclusive, so
            // a point at exactly maxLat is kept.
            if (poi.getX() >= _minLon && poi.getX() <= _maxLon &&
                poi.getY() >= _minLat && poi.getY() <= _maxLat) {
               
               filteredItems.add(poi);
            }
         } else if (item instanceof GeoLocation) {
            GeoLocation location = (GeoLocation)item;
            // GeoLocations use the same inclusive bounds as POIs.
            if (location.getLongitude() >= _minLon && location.getLongitude() <= _maxLon &&
                location.getLatitude()  >= _minLat && location.getLatitude()  <= _maxLat) {
               
               filteredItems.add(item);
            }
         } else {
            _log.severe(LatLonBoundsPOIFilter.class.getName() + " applied to list of objects "+
               "which are not all "+POI.class.getName() + " or " +
               GeoLocation.class.getName() + "! Found a "+item.getClass().getName());
            // The first item of another type stops the scan. Matches found so far are returned and
            // later items are never examined.
            return filteredItems;
         }
      }

      return filteredItems;
   }
}
