package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.datatype.Station;
import edu.lorvalix.rap.datatype.StationImpl;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * The <tt>StationLocCache</tt> class provides a very simple caching mechanism
 * for the basis building of an efficient cache of metadata.
 * @see StationImpl
 */
public class StationLocCache {
  /** The Logger */
  private static final Logger _log = Logger.getLogger(StationLocCache.class.getName());

  /** A list containing all the station objects in the cache */
  private List _stationCache;

  /**
   * Construct a new, empty Station Cache
   */
  public StationLocCache() {
    _stationCache = new ArrayList();
  }

  /**
   * Returns the ids of the numResults stations closest to (lon, lat), nearest first. Slots with no
   * station within maxDistance hold "". When numResults reaches the cache size, every id is
   * returned in cache order with no distance check.
   */
  public String[] findClosest(double lon, double lat, double maxDistance, int numResults) {

    if ( numResults >= _stationCache.size() ) {
      _log.log( RapLogLevel.DVLPR_WARNING,
                "All stations returned in StationLocCache.findClosest(), number of stations " +
                "wanted (" + numResults + ") meets or exceeds current cache size(" + _stationCache.size() + ")" );
      String[] names = new String[_stationCache.size()];
      for ( int i = 0; i < names.length; i++ ) {
        Station curStation = (Station) _stationCache.get( i );
        names[i] = curStation.getStationId();
      }
      return names;
    }


    int numResultsFound = 0;
    String[] results = new String[numResults];
    // "-" marks empty slots for the duplicate check below, so equals is never called on a null.
    Arrays.fill(results, "-");


    // Each pass adds the nearest station not yet chosen. Once none remains in range, every later
    // slot gets "".
    while (numResultsFound<numResults) {
      double minDistant = 1e7;
      String minName = "";
      double minLat = 0.0;
      double minLon = 0.0;
      int counter = 0;


      // Search box around the point. Example: maxDistance 100 gives latMargin 1.7986; at lat 60
      // lonMargin is 3.5972, since cos 60 is 0.5.
      double lonMargin = maxDistance*GeoConstants.DEGREES_PER_KM_AT_EQUATOR/Math.cos(lat*(Math.PI/180))*2;
      double latMargin = maxDistance*GeoConstants.DEGREES_PER_KM_AT_EQUATOR*2;
      double maxLatMargin = lat+latMargin;
      double max_lonMargin = lon+lonMargin;
      double minLat_margin = lat-latMargin;
      double minLon_margin = lon-lonMargin;

      Iterator i = _stationCache.iterator();
      while ( i.hasNext() ) {
        Station station = (Station) i.next();

        int index = -1;
        for (int arrayIndex=0;arrayIndex<results.length;arrayIndex++) {
          String s = results[arrayIndex];
          if (s.equals(station.getStationId())) index = arrayIndex;
        }

        if (  index < 0 && (station.getLatitude()  < maxLatMargin &&
                station.getLatitude()  > minLat_margin &&
                station.getLongitude() < max_lonMargin &&
                station.getLongitude() > minLon_margin ) ) {

          counter++;

          double dlon = lon - station.getLongitude();
          double dlat = lat - station.getLatitude();
          // Ranking uses squared degree differences. Only the final maxDistance check uses r from
          // latLonToRTheta.
          double nowDistant = dlon * dlon + dlat * dlat;
          // counter==1 makes the first candidate the starting minimum, whatever its distance.
          if ( minDistant > nowDistant||counter==1 ) {

            minDistant = nowDistant;
            minName = station.getStationId();
            minLat = station.getLatitude();
            minLon = station.getLongitude();
          }
        }
      }
      double[] values = GeoConstants.latLonToRTheta( lat, lon, minLat, minLon );
      double r = values[0];
      double theta = values[1];


      // With no candidate, minLat and minLon are still 0, so the slot is blanked on counter alone.
      if ( maxDistance < r ||counter==0){

        minName = "";
      }
      results[numResultsFound] = minName;
      numResultsFound++;

    }
    return results;
  }

  /**
   * Loads Stations from a stream. It clears the cache and adds all the
   * stations in the input to it. The input must be comma delimited where the
   * first column contains the station ID, the second the latitude and the
   * third the longitude:
   * <code>
   * #Sample comment, 0,0
   * KDEN, 39.633334, -104.65
   * KBJC, 33.45, -109.367
   * </code>
   *
   * @param is stream of station data.
   * @return Returns the number of stations loaded.
   * @throws IOException if unable to read the input
   */
  public int loadFromStream(InputStream is) throws IOException {
    // The cache is cleared first, so a read error midway leaves only the lines already parsed.
    _stationCache.clear();

    // Create a reader for the stream
    BufferedReader reader = new BufferedReader(
        new InputStreamReader(is ) );
    int count = 0;

    // Read in the file a line at a time
    String curLine;
    while ((curLine = reader.readLine()) != null) {
      // Parse the line
      StringTokenizer tokenizer = new StringTokenizer( curLine, ",");
      // Each line needs at least three comma-separated fields, with numeric latitude and
      // longitude, or nextToken or parseFloat throws. The comment header is skipped by its length.
      String name = tokenizer.nextToken();
      if ( name.length() != 4 || name.startsWith( "I" ) ) {
        // skip non ICAO station -- name = letter + 3 alphanumerics
        // skip stations starting with "I"
        continue;
      }

      StationImpl station = new StationImpl( name );
      String latString = tokenizer.nextToken();
      station.setLatitude( Float.parseFloat( latString ) );
      String lonString = tokenizer.nextToken();
      station.setLongitude( Float.parseFloat( lonString ));
      _stationCache.add( station );
      count++;
    }
    return count;
  }

  /**
   * Loads Stations from a text file at a given url. It clears the cache and
   * adds all the stations in the input file to it. The file must be a comma
   * delimited file where the first column contains the station ID, the
   * second the latitude and the third the longitude:
   * <code>
   * #Sample comment, 0,0
   * KDEN, 39.633334, -104.65
   * KBJC, 33.45, -109.367
   * </code>
   *
   * @param url URL of station file.
   * @return Returns the number of stations loaded -- 0 if the file could not be read.
   * @throws IOException if unable to close the input
   */
  public int loadFromUrl( URL url ) throws IOException {

    // A null url fails at once instead of returning 0.
    if ( url == null ) {
      throw new NullPointerException();
    }

    URLConnection con = null;
    InputStream is = null;
    try {
      con = url.openConnection();
      con.setDoInput(true);

      if ( con == null ) {
        return 0;
      }
      else {
        is = con.getInputStream();
        int count = loadFromStream(is);
        is.close();
        return count;
      }
    }
    catch ( IOException ioe ) {
      if ( is != null ) {
        is.close();
      }
      return 0;
    }
  }

  /**
   * The given list is kept, not copied, and must hold Station objects.
   */
  public void setStations(List stations ) {
    _stationCache = stations;
  }
}
