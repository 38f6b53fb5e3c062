/*
 * Matches point-like objects to the nearest entry of an array of sample points by distance in
 * miles. findClosestDataPoints puts each station at its nearest sample index when within the limit
 * and returns an array aligned with the sample points. findClosestIndexAlongPath returns that
 * index for one POI, or -1. Both scan linearly: the first sample point seeds the minimum and only
 * strictly smaller distances replace it.
 */
package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.geo.LonLatPoint;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class XSectUtils {

  private static final Logger _log = Logger.getLogger( XSectUtils.class.getName() );

  public static Object[] findClosestDataPoints(
        LonLatPoint[] samplePts, List stations, float maxDistanceInMiles ) {
    
    Object[] range = new Object[samplePts.length];
    int numSamplePoints = samplePts.length;
    Iterator itStations = stations.iterator();
    
    while( itStations.hasNext() ) {
      Object station = itStations.next();
      
      int closestIndex = -1;
      double closestDistance = -1.0;
      
      for( int i = 0; i < numSamplePoints; i++ ) {
        
        double distInMiles = -1;
        
        if ( station instanceof POI ) {
          distInMiles = samplePts[i].distanceInMiles(((POI)station).getX(), ((POI)station).getY());
        } else if ( station instanceof GeoLocation ) {
          distInMiles = samplePts[i].distanceInMiles(((GeoLocation)station).getLongitude(), ((GeoLocation)station).getLatitude());
        } else {
          // A station of an unsupported type is logged once for every sample point and leaves
          // closestIndex at -1.
          _log.severe("Attempting to find closest station for: " 
              + station + ", which is neither a " + POI.class.getName() + " nor a " + GeoLocation.class.getName());
          continue;
        }

        // The first point seeds the minimum because closestDistance starts at -1, a value no real
        // distance would beat. Ties keep the earlier index, so distances 5, 3, 3 give index 1.
        if( i == 0 ) {
          closestIndex = 0;
          closestDistance = distInMiles;
        } else {
          if( distInMiles < closestDistance ) {
            closestIndex = i;
            closestDistance = distInMiles;
          }
        }
      }
      
      // stations that matched no sample point keep closestIndex -1 and are skipped
      if( closestIndex >= 0 && closestDistance <=
          maxDistanceInMiles ) {

        // When several stations share a nearest index, the one met last in the list keeps the
        // slot; indexes that no station claims stay null.
        range[closestIndex] = station;
      }
    }

    return range;
  }
  
  public static int findClosestIndexAlongPath( 
                        LonLatPoint[] samplePts, 
                        POI poi, 
                        float maxDistanceInMiles) {
    
    int numSamplePoints = samplePts.length;
    LonLatPoint lonLat;
    int closestIndex = -1;
    double distInMiles;
    double closestDistance = -1;
    
    for (int i = 0; i < numSamplePoints; ++i) {
      lonLat = samplePts[i];
      distInMiles = lonLat.distanceInMiles(poi.getX(), poi.getY());
      if (i == 0) { 
        closestIndex = 0;
        closestDistance = distInMiles;
      } else {
        if (distInMiles < closestDistance) {
          closestIndex = i;
          closestDistance = distInMiles;
        }
      }
    }    
    
    // With no sample points closestIndex stays -1, so the result is -1 whatever the limit.
    if( closestDistance <= maxDistanceInMiles ) {
      return closestIndex;
    }
    
    
    //if nothing qualified, then we return index of -1 
    return -1;
  }
  

}
