package edu.lorvalix.rap.jade.model.metar;

import edu.lorvalix.rap.datatype.StationCloudCondition;
import edu.lorvalix.rap.datatype.StationCloudConditionImpl;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.LonLatRectPOIDataFilter;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalUrlDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.station.Station;
import edu.lorvalix.rap.jade.model.station.StationsDataLayer;
import edu.lorvalix.rap.jade.model.station.StationsVO;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.util.geo.LonLatRect;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util118.net.URLConnectionUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This retriever loads current observations of metars using binary data delivered 
 * from a UTcgi.
 */

public class MetarsRetrieverBinaryImpl extends RetrieverImpl implements MetarsRetriever {

   private static final java.util.logging.Logger _log =
    java.util.logging.Logger.getLogger(
      MetarsRetrieverBinaryImpl.class.getName());
  

  public static final String METARS_RETRIEVER_CGI_ELEMENT = "MetarsRetrieverBinaryImpl";
  public static final String STATIONS_DL_ID_ATTR = "stationsDataLayerId";

  private StationsDataLayer _stationsDataLayer = null;
  
  public MetarsRetrieverBinaryImpl() {
    super();
  } //ctor

  /*
   * Resolves the optional reference to the stations data layer.
   */
  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
    super.resolveXMLObjectRefs(element, bucket);
    Attribute stationsLayerIdAttr = element.getAttribute(STATIONS_DL_ID_ATTR);
    if (stationsLayerIdAttr != null) {
      StationsDataLayer layer = (StationsDataLayer)JadeXMLUtils.getObjectOfClass(stationsLayerIdAttr, bucket, StationsDataLayer.class, element);
      setStationsDataLayer(layer);
    }  
    
  } /* end resolveXMLObjectRefs */

  public void setStationsDataLayer(StationsDataLayer layer) {
    _stationsDataLayer = layer;
  } /* end setStationsDataLayer */


  public Element toXML( Map bucket ) {
    Element element = super.toXML(bucket);
    if ( null == element ) {
      return null;
    } /* end if */
    if (null != _stationsDataLayer) {
      JadeXMLUtils.setAttributeOrContent(
        element, _stationsDataLayer, STATIONS_DL_ID_ATTR, getJAMId());
    } /* end if */
    
    return element;
  } /* end toXML */

  protected MetarsVO makeValueObject(DataDesc desc, List metars) {
    MetarsVO valueObj = new MetarsVO( desc, metars );
    return valueObj;
  } /* end makeValueObject */

  /*
   * @throws RetrieverException
  *
   **/
  @Override
  public ValueObject retrieve( DataDesc desc, Map constraints )
    throws RetrieverException {

    getStatus().clear();

    if ( desc == null || (!(desc instanceof TemporalUrlDataDesc ))) {
      throw new RetrieverException(
        "DataDescriptor parameter in " +
        "MetarsRetrieverBinaryImpl.retrieve() is either null or not a " +
        "TemporalUrlDataDesc.  Cannot retrieve  data. ", desc, constraints);
    } /* end if */
    if (!validateConstraints(constraints)) {
      throw new RetrieverException(
        "Could not retrieve data in MetarsRetrieverBinaryImpl.retrieve() "+
        "due to invalid retriever constraints.", desc, constraints );
    } /* end if */

    TemporalUrlDataDesc metarsDesc = (TemporalUrlDataDesc)desc;

    String requestString = metarsDesc.getUrlString();
    Double minSpacing = (Double)constraints.get("MIN_DEGREES_DISTANCE_APART");

    List metarList = new ArrayList();
    InputStream inputStream = null;

    int numWithoutStation = 0;
    try {
      URL url = new URL( requestString );
      if (_log.isLoggable(Level.FINER)) {
        _log.finer("MetarsRetrieverBinaryImpl: retrieve: contacting " + url);
      }
      inputStream = URLConnectionUtils.getInputStreamNoKeepAlive( url, true );
    }
    catch ( Throwable t ) {
      throw new RetrieverException(
        "Could not open connection to cgi in " +
        "MetarsRetrieverBinaryImpl.retrieve(). " +
        "Cause = ", t, desc, constraints );
    }
    try {
      DataInputStream dataInStream = new DataInputStream( inputStream );

      // Scratch buffer for every fixed-width field and for the raw observation text, so it caps
      // rawObLen at 400 bytes.
      byte[] dummyByteArray = new byte[400];

// Read the number of metars (*4 byte integer*)
     int numMetars = dataInStream.readInt();
//
// Read the lat/lon's (*4 bytes each, float*)
     float minLat = dataInStream.readFloat();
     float maxLat = dataInStream.readFloat();
     float minLon = dataInStream.readFloat();
     float maxLon = dataInStream.readFloat();

// Read the valid time (*4 byte integer*)
     long validTimeSecs = dataInStream.readInt(); //honestly?
     // The stream gives whole seconds; the long multiply turns them into milliseconds without int
     // overflow, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms.
     Date _validTime = new Date(validTimeSecs * 1000L);

// Read the sky condition or all metar info flag (*4 characters*)
     dataInStream.readFully( dummyByteArray, 0, 4 );

     // Uses the platform default charset; the flag must be exactly "xSKY" or "xALL", anything else
     // aborts before any record is read.
     String skyOrAll = new String( dummyByteArray, 0, 4 );

     boolean isFltCatOnly = false;
     // xSKY records carry only visibility, ceiling and coverage; xALL records carry the full
     // observation plus raw text.
     if( skyOrAll.equals("xSKY") ){
      isFltCatOnly = true;
     } else if( skyOrAll.equals("xALL") ){
      isFltCatOnly = false;      
     } else {
      throw new RetrieverException( "Error: Unknown data format: " + skyOrAll +
      " in MetarsRetrieverBinaryImpl.retrieve(). Aborting retrieve.", metarsDesc, constraints );
     }

     Station station = null;
     StationsVO vo = null;
     // Without station data every METAR gets a Station built from the lat/lon in its own record.
     if (_stationsDataLayer != null && _stationsDataLayer.getValueObject() != null) {
       vo = (StationsVO)_stationsDataLayer.getValueObject();
     } else {
       _log.info(getId() + ": retrieve(): no stations data.  Not associating METARs with station location info");
     }

 // Now loop through each station Metar record
     for( int i=0; i<numMetars; i++ ){
// Read the station name (*4 characters*)
       dataInStream.readFully( dummyByteArray, 0, 4 );
       // The four raw bytes, untrimmed, are the lookup key into the station catalog.
       String stationName = new String( dummyByteArray, 0, 4 );  

       station = null;
       if (vo != null) {
         station = (Station)vo.findStation(stationName);
       }
// Read the observation Date (*4 byte integer*)
       long obsTimeSecs = dataInStream.readInt(); //honestly?

// Read the minutes (*4 byte integer*)
       int obsMinutes = dataInStream.readInt(); //honestly?

// Read the station latitude (*4 byte float*) & longitude (*4 byte float*)
       float lat = dataInStream.readFloat();
       float lon = dataInStream.readFloat();

       boolean createdNewStation = false;
       // Stations missing from the catalog are built from the record and counted for the summary
       // log.
       if (station == null) {
         createdNewStation = true;
         numWithoutStation++;
         station = new Station(stationName);
         station.setLat(lat);
         station.setLon(lon);
       }

// Create a Metar object using the specified Station
       Metar metar = new Metar(station);

// Set the Metar's obs Date/time (based on date/hhmm)
       // TODO - cache date and hhmm conversions somewhere for faster creation?
       metar.setObsTime(new Date(obsTimeSecs * 1000L));

       // Sky-only records store the ceiling as read, while full records multiply it by 100.
       if ( isFltCatOnly == true ) {

// Read the current visibility (*4 byte float*)
        float vis = dataInStream.readFloat();
// Read the current ceiling (*4 byte integer*)
        int ceiling = dataInStream.readInt();
        metar.setVisibility(vis);
        metar.setCeiling(ceiling);
        metar.setCeilingManuallySet(false);
// Read the current coverage character string (*24 characters*) (3*4 + 3 spaces/2 bytes)
        dataInStream.readFully( dummyByteArray, 0, 24 );
        String cldCoveragesString = new String( dummyByteArray, 0, 24 );
        // The result is ignored; coverages parsed before a failure stay on the metar.
        boolean isFound = setCloudCoveragesForMetar( metar, cldCoveragesString );

       } else {
// Read the station elevation (*4 byte float*)
        float elev = dataInStream.readFloat();
        // Only record-built stations take the stream elevation; catalog stations keep their own.
        if (createdNewStation) {
          station.setElevation(elev);
        } /* end if */

// Read the current visibility (*4 byte float*)
        float vis = dataInStream.readFloat();

// Read the current ceiling (*4 byte integer*)
        int ceiling = dataInStream.readInt();

// Read the current altimeter setting (*4 byte float*)
        float altim = dataInStream.readFloat();

// Read the current temp (*4 byte float*)
        float temp = dataInStream.readFloat();

// Read the current dewpoint (*4 byte float*)
        float dewp = dataInStream.readFloat();

// Read the current wind direction (*4 byte integer*)
        int windDir = dataInStream.readInt();

// Read the current wind speed (*4 byte integer*)
        int windSpd = dataInStream.readInt();

// Read the current wind gust (*4 byte integer*)
        int windGst = dataInStream.readInt();

// Read the current raw ob length (*4 bytes*)
        int rawObLen = dataInStream.readInt();

// Read the current Metar type, wx, and coverage strings (*44 byte string, 2 bytes for metar type, 16 for wx, 24 for coverage*)
        dataInStream.readFully( dummyByteArray, 0, 44 );
        // The 44-byte block is split by offset: type at 0-1, weather at 2-17, coverage at 18-41;
        // bytes 42-43 are not read.
        String blackString = new String( dummyByteArray, 0, 44 );

// Read the Metar type
        String metarType = new String( dummyByteArray, 0, 2 ).trim();

// Read the Metar WX type
        String wxString = new String( dummyByteArray, 2, 16 ).trim();

// Read the Metar coverage string
        String cldCoveragesString = new String( dummyByteArray, 18, 24 ).trim();

// Set the values on the Metar, then read the raw ob string
        metar.setVisibility(vis);
        // The ceiling is scaled by 100, e.g. 25 becomes 2500.0.
        metar.setCeiling(ceiling*100.0f);
        metar.setCeilingManuallySet(false);
        metar.setAltimeter(altim);
        // Temperatures arrive in Celsius and are stored in Fahrenheit.
        metar.setTemp(celsiusToFahrenheit(temp));
        metar.setDewpoint(celsiusToFahrenheit(dewp));
        metar.setWinddir(windDir);
        metar.setWindspd(windSpd);
        metar.setWindgust(windGst);
        metar.setMetarType(metarType);
        metar.setWxString(wxString);
        setCloudCoveragesForMetar( metar, cldCoveragesString );
        // The raw observation is length-prefixed and variable, so it closes each full record.
        if (rawObLen < 0 || rawObLen > dummyByteArray.length) {
          throw new IOException("Invalid raw ob length " + rawObLen);
        }
        dataInStream.readFully( dummyByteArray, 0, rawObLen );
        String rawOb = new String(dummyByteArray, 0, rawObLen);
        metar.setRawOb(rawOb.trim());
    
       }  // else don't got fltCatOnly

       // Only fully read records are added; one cut short by an IOException is dropped.
       metarList.add(metar);
     } // for each


    } 
    catch (IOException e) {
// May have only retrieved a partial File - return that part
      _log.log(RapLogLevel.DVLPR_WARNING, "Received IOException in " +
        "MetarsRetrieverBinaryImpl.retrieve() which may result in an incomplete " +
        "MetarsVO.  Stack trace follows...");
      LoggerUtils.logStackTrace(_log, e);
      getStatus().addStatusMessage(ResourcePool.NOT_LOADED, 
        "Input/output error may result in incomplete data", e.getMessage(),
        StatusCode.WARNING);
    }
    finally {
      try {
        // inputStream is non-null here because a failed open throws before this try.
        inputStream.close();
      }
      catch ( Throwable t ) {
        //Eat exception - nothing we can do about it at this level
        _log.log(RapLogLevel.DVLPR_WARNING, "Received exception while closing input stream in " +
          "MetarsRetrieverBinaryImpl.retrieve().");
        LoggerUtils.logStackTrace(_log, t);
          
      } 
    } 
    _log.log(RapLogLevel.METHOD_BOUNDARY, "Returning " + metarList.size() + " metars from " +
      "MetarsRetrieverBinaryImpl.retrieve()");
    
    //Filter the list by removing metars that violate the minimum spacing
    if ( minSpacing != null ) {
      ProgDisclosureMetarsDensityFilter spacingFilter =
        new ProgDisclosureMetarsDensityFilter();
      spacingFilter.setDegreeSpacing( minSpacing.floatValue() );
      metarList = (List)spacingFilter.filterData( metarList );
    }
    // validateConstraints has ensured these four are Doubles, so the casts cannot fail.
    double _minLon = ((Double)constraints.get("MINLON")).doubleValue();
    double _maxLon = ((Double)constraints.get("MAXLON")).doubleValue();
    double _minLat = ((Double)constraints.get("MINLAT")).doubleValue();
    double _maxLat = ((Double)constraints.get("MAXLAT")).doubleValue();
    LonLatRectPOIDataFilter lonLatFilter = new LonLatRectPOIDataFilter(
      new LonLatRect(_minLon, _minLat, _maxLon, _maxLat));
    metarList = (List)lonLatFilter.filterData(metarList);
    
    ValueObject valueObj = makeValueObject( desc, metarList);
    setDataLoadedStatus(valueObj);
    // The METAR count is after filtering; numWithoutStation counts all records read.
    _log.fine(getId() + ": retrieved " + ((List)valueObj.getValues()).size() +
              " METARs after filtering, " + numWithoutStation + " without station info " +
              "(before filtering)");
    return valueObj;
    
  } //end retrieve

  protected void setDataLoadedStatus(ValueObject valueObject) {
    // The cast holds because makeValueObject here always builds a MetarsVO.
    setValidTimeOnStatus(((MetarsVO)valueObject).getValidTime(), getStatus());
  } /* end setDataLoadedStatus */


  /**
  * Adds up to four cloud coverages parsed from the given string to the metar.
  *
  * @return true if four coverages were parsed, else false
  */
  private boolean setCloudCoveragesForMetar(
    Metar metar,
    String cldCvgs ) {

    // Splits on whitespace; fewer than four tokens makes nextToken throw, which returns false with
    // the earlier coverages already added.
    StringTokenizer toker = new StringTokenizer( cldCvgs );

    try {
      for ( int i=0; i<4; i++ ) {
        String thisCldCvg = toker.nextToken();
        // Tokens longer than four characters keep their first three, e.g. "BKN025" becomes "BKN";
        // shorter ones are parsed whole.
        if (thisCldCvg.length() > 4) {
          metar.addCloudCondition(
            new StationCloudConditionImpl(
            StationCloudCondition.CloudCoverageType.parse(thisCldCvg.substring(0, 3)), null));
        } 
        else {
          metar.addCloudCondition(
            new StationCloudConditionImpl(
            StationCloudCondition.CloudCoverageType.parse(thisCldCvg), null));
        }

      } //end for each coverage string
      return true;
    }
    catch ( Throwable t ) {
      return false;
    } 
  } //end setCloudCoverages



  /**
  * Validates the data retriever constraints to be sure that all of the
  * expected values are correct types.
  *
  * @param constraints 
  * @return true if all params are OK, else false
  */
  protected boolean validateConstraints( Map constraints ) {
    // Null constraints throw instead of returning false.
    if (constraints == null) {
      throw new NullPointerException("Cannot retrieve with null constraints in " +
        "MetarsRetrieverBinaryImpl.retrieve()");
    }

    // The spacing and flight-category keys are optional, but if present they must have the right
    // type.
    if (constraints.get("MIN_DEGREES_DISTANCE_APART") != null  &&
        (!(constraints.get("MIN_DEGREES_DISTANCE_APART") instanceof Double))) {
      
      logConstraintsWarning(_log, "MIN_DEGREES_DISTANCE_APART",
        constraints.get("MIN_DEGREES_DISTANCE_APART"));
      return false;
    }

    if ((constraints.get("FLT_CAT_DATA_ONLY") != null) &&
        (!(constraints.get("FLT_CAT_DATA_ONLY") instanceof Boolean))) {
      logConstraintsWarning(_log, "FLT_CAT_DATA_ONLY",
        constraints.get("FLT_CAT_DATA_ONLY"));
      return false;
    }

    // The four bounds are required; a missing key fails instanceof and rejects the constraints.
    if (!(constraints.get("MINLAT") instanceof Double)) {
      logConstraintsWarning(_log, "MINLAT",
        constraints.get("MINLAT"));
      return false;
    }

    if (!(constraints.get("MINLON") instanceof Double)) {
      logConstraintsWarning(_log, "MINLON",
        constraints.get("MINLON"));
      return false;
    }

    if (!(constraints.get("MAXLAT") instanceof Double)) {
      logConstraintsWarning(_log, "MAXLAT",
        constraints.get("MAXLAT"));
      return false;
    }

    if (!(constraints.get("MAXLON") instanceof Double)) {
      logConstraintsWarning(_log, "MAXLON",
        constraints.get("MAXLON"));
      return false;
    }
    return true;
  } //end validateConstraints


  /**
  * Logs a warning message about an invalid constraint.
  */
  private static void logConstraintsWarning(
    java.util.logging.Logger log,
    String                   constraintName,
    Object                   constraint ) {
    log.log(RapLogLevel.INFO,
      "Invalid parameter " + constraintName +
      " in the constraints given to MetarsRetrieverBinaryImpl.retrieve() in " +
      "validateConstraints()... " +
      constraintName + " = " + constraint + ".");
  } //end logConstraintsWarning


  private float celsiusToFahrenheit( float celsiusValue ) {
    // For example, 20 C gives 68 F.
    return  ( (float)( 1.8 * celsiusValue ) ) + 32.0f;
  } //end celsiusToFahrenheit
  
} //end class MetarsRetrieverBinaryImpl
