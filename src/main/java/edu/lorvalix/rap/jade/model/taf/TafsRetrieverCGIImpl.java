package edu.lorvalix.rap.jade.model.taf;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalUrlDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.station.Station;
import edu.lorvalix.rap.jade.model.station.StationsDataLayer;
import edu.lorvalix.rap.jade.model.station.StationsVO;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util118.net.URLConnectionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Class implementing the Retriever pattern for Tafs
 * when pulling data from the CGI: all the Tafs for the current
 * data time are pulled and then associated with data from the
 * stations file.
 */
public class TafsRetrieverCGIImpl extends RetrieverImpl implements TafsRetriever {

  static private final Logger _log =
      Logger.getLogger(TafsRetrieverCGIImpl.class.getName());

  /**
   * A station layer is needed to associate lat/lon data
   * with the station name in the taf string
   */
  public static final String STATION_DL_ID_ATTR =
      "stationsDataLayerId";

  private StationsDataLayer _stationsDL = null;
  
  /**
   * While true, makeTaf drops any TAF whose ICAO code is not in the stations data. With no
   * stations data loaded, that means every TAF is dropped.
   */
  private boolean _ignoreTafsWithoutStation = true;

  /**
   * See superclass documentation.
   */
  public void resolveXMLObjectRefs(Element element, Map bucket)
      throws Exception {
    super.resolveXMLObjectRefs(element, bucket);
    StationsDataLayer stationsDL =
        (StationsDataLayer) ReferencedObjectUtils.resolveReferencedObject(
            element, STATION_DL_ID_ATTR, bucket);
    // The stations layer is mandatory when loading from XML, even though retrieve() tolerates its
    // absence.
    if (null == stationsDL) {
      throw new InvalidXMLException(
          "No StationsDataLayer available for TafsRetrieverCGIImpl "
          + this.getId());
    }
    setStationsDataLayer(stationsDL);

  }

  /**
   * See superclass documentation.
   */
  public Element toXML(Map bucket) {
    Element element = super.toXML(bucket);
    if (null == element) {
      return null;
    }
    if (null != _stationsDL) {
      // Written as a reference to the stations layer, resolved again through STATION_DL_ID_ATTR on
      // load.
      element = JadeXMLUtils.setAttributeOrContent(element, _stationsDL,
          STATION_DL_ID_ATTR, this.getJAMId());
    }
    return element;
  }

  /**
   * Set the StationsDataLayer from which this class will
   * grab values from for common stations
   * 
   * @param in_DL the StationsDataLayer to use
   */
  public void setStationsDataLayer(StationsDataLayer in_DL) {
    _stationsDL = in_DL;
  }

 /**
   * Utility method for assembling the TafsVO ValueObject.
   *
   * @param desc the DataDesc used to get the value object
   * @param tafs the Tafs List
   *
   * @return the value object (a TafsVO)
   */
  protected ValueObject makeValueObject(final TemporalDataDesc desc,
      final List tafs) {
    // The valid time is the desc's time centroid, not the data time read from the file's first
    // line.
    return new TafsVO(desc, tafs, desc.getTimeCentroid());
  }
  
  /**
   * Utility method for making a Taf from the input string
   *
   * @param tafString the String with the taf string
   * @param stationsVO the current Stations object
   *
   * @return a Taf, or null if the string does not start with a 4-char ICAO code
   */
  protected Taf makeTaf(String tafString, StationsVO stationsVO) throws IOException {
    Taf taf = new Taf();
    
    // read first chars of taf string ... 4-char ICAO code should be there
    Reader reader = new BufferedReader( new StringReader(tafString));
    // With default syntax, a token starting with a digit comes back as TT_NUMBER and is rejected.
    // An empty line gives TT_EOF and is rejected too. For "KDEN 121130Z ...", the first word is
    // KDEN.
    StreamTokenizer tokenizer = new StreamTokenizer(reader);
    
    int tokenType;
    tokenType = tokenizer.nextToken(); // this should pull out just the first token
    if (tokenType != StreamTokenizer.TT_WORD) {
      return null;
    }
    else {
      // Only exactly four characters pass: "KDEN" is accepted, while "DEN" or "KDENX" yield null.
      if (tokenizer.sval.length() != 4) {
        return null;
      }
    }

    String icao = tokenizer.sval;

    Station station = null;
    if (stationsVO != null) {
      station = (Station) stationsVO.findStation(icao);
    }

    // if configured to not use tafs whose stations
    // aren't in the Stations file, then ignore the taf
    if (_ignoreTafsWithoutStation && (station == null)) {
      return null;
    }
    
    // replace commas in the string ...
    tafString = tafString.replace(',','\n');
    taf.setRawText(tafString);

    // set the location of the taf ...
    if (station == null) {
      station = new Station(icao);
    }
    taf.setStation(station);

    return taf;
  }

  
  /**
   * Return the taf data for the given data desc.
   *
   * @param desc the DataDesc in question
   * @param constraints a Map of constraints
   *
   * @return a TafsVO with the 2D data
   */
  public ValueObject retrieve(final DataDesc desc, final Map constraints)
      throws RetrieverException {
    
    // Status is cleared at the start of every load, including loads that later fail.
    getStatus().clear();

    final List<Taf> data = new ArrayList<Taf>();

    // a counter variable
    int numWithNoStation = 0;

    // check the stations
    if ((_stationsDL == null) || (_stationsDL.getValueObject() == null)) {
      // Missing stations data is only logged. With the default ignore flag, every TAF is then
      // dropped.
      _log.info(getId() + ": retrieve(): no stations data.  " +
          "Not associating TAFs with station location info");
    }

    // Assumes the desc is a TemporalUrlDataDesc. Any other desc fails with a ClassCastException,
    // not a RetrieverException.
    final TemporalUrlDataDesc urlDesc = (TemporalUrlDataDesc) desc;
    try {

      URL url = URLUtils.getURL(urlDesc.getUrlString());
      if (url == null) {
        throw new RetrieverException(getId() + ": url '" +
              urlDesc.getUrlString() + "' not found.  Not loading stations",
              desc, constraints);
      }
      // open the stream without keep-alive
      InputStream is = URLConnectionUtils.getInputStreamNoKeepAlive(url);
      // Bytes are decoded with the platform default charset.
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      try {

      int count = 0;
      String curLine;

      // Taf files have the unix timestamp
      // of the data on the first line

      // get data time from first line
      String dataTimeString = reader.readLine();
      // The first line holds seconds since the epoch. Multiplying by 1000L keeps the product in
      // long, so 1200000000 becomes 1200000000000 ms without int overflow. An empty or non-numeric
      // first line throws NumberFormatException, which escapes unwrapped.
      int dataTimeInt = Integer.parseInt(dataTimeString);
      final Date profileTime = new Date(dataTimeInt * 1000L);

      // then read each taf up to end of file
      StationsVO vo = (_stationsDL == null) ? null : (StationsVO) _stationsDL.getValueObject();
      while ((curLine = reader.readLine()) != null) {
        
        // Lines that makeTaf rejects are skipped silently and are not counted anywhere.
        final Taf taf = makeTaf(curLine, vo);
        if (taf == null) {
          continue;
        }
        // Stations still at their default latitude are counted as unknown for the log line below,
        // but the TAF is kept.
        if (taf.getStation().isDefaultLatitude())
          numWithNoStation++;

              
        data.add(taf);
        count++;
      }
      } finally {
        reader.close();
      }
    } catch (IOException ioe) {
      throw new RetrieverException(getId() + ": caught IOException", ioe,
          desc, constraints);
    }

    _log.log(RapLogLevel.DVLPR_WARNING, getId() + ": Loaded " + data.size() 
        + " tafs, " + numWithNoStation + " had an unknown station");

    final ValueObject valueObj = makeValueObject(urlDesc, data);
    setDataLoadedStatus(valueObj);
    return valueObj;
  }

  /**
   * See superclass documentation.
   */
  protected void setDataLoadedStatus(ValueObject valueObject) {
    // Assumes the object came from makeValueObject, so it is a TafsVO.
    final TafsVO tafsVO = (TafsVO) valueObject;
    setValidTimeOnStatus(tafsVO.getValidTime(), this.getStatus());
  }
}
