package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataDriveable;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderEvent;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelperIF;
import edu.lorvalix.rap.jade.model.dataaccess.ServerDataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDescFinder;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.mdv.exts.msg.ReadAllHdrsReplyMsg;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Finds SpdbDataDesc objects.
 */
public class SpdbTemporalFinderServer extends DataDescFinder implements ServerDataDescFinder,
		DataDriveable, TemporalDataDescFinder {
  /**
   * The logger
   */
  private static final Logger _log = Logger
      .getLogger(SpdbTemporalFinderServer.class.getName());

  /** The amount of padding, in milliseconds, to add to BOTH ends of the
   * time range passed to setTimeRange()   */
  private static long TIME_RANGE_PADDING = 0;

  /**
   * Default number of seconds *before* "now" for our file searches. [1 hour]
   */
  private static long DEFAULT_SECONDS_BEFORE_NOW = 60 * 60;
  /**
   * Default number of seconds *after* "now" that we're interested in. [1 hour]
   */
  private static long DEFAULT_SECONDS_AFTER_NOW = 60 * 60;

  /**
   * Time range we care about.
   */
  private JadeTimeRange _timeRange = makeDefaultTimeRange();
  public static final String SERVERURL_XML_ATTRIBUTE = "serverUrl";
  /**
   * Optional fake url that will be reported from the URL.
   */
  public static final String TUNNELURL_XML_ATTRIBUTE = "tunnelUrl";
  public static final String USE_URL_LOG_INFO_ATTRIBUTE = "useUrlLogInfo";
  public static final String MDVFIELDNAME_XML_ELEMENT = "MdvFieldName";
  public static final String NAME_XML_ATTRIBUTE = "name";
  public static final String MODE_ATTRIBUTE = "mode";
  public static final String VALID_MODE_STRING = "VALID_MODE";
  public static final String FORECASTS_FOR_GENTIMES_IN_TIMERANGE_STRING = "FORECASTS_FOR_GENTIMES_IN_TIMERANGE_MODE";
  public static final String FCSTS_IN_TIMERANGE_STRING = "FCSTS_IN_TIMERANGE_MODE";
  public static final String GENTIMES_IN_TIMERANGE_STRING = "GENTIMES_IN_TIMERANGE_MODE";
  public static final String VALID_TIMES_FOR_A_GENTIME_STRING = "VALID_TIMES_FOR_A_GENTIME_MODE";
  public static final String VALID_MULTIPLE_GENTIMES_IN_TIMERANGE_STRING = "VALID_MULTIPLE_GENTIMES_IN_TIMERANGE_MODE";

  /**
   * Both type arrays default to one element so their lengths match. setDataTypes2() requires its
   * length to equal this array's.
   */
  private int [] _dataTypes = new int [] {0};
  private int [] _dataTypes2 = new int [] {0};

  /**
   * Make the default time range, which depends on the number of seconds
   * before and after "now", and also the current JAM's time.
   */

  private static JadeTimeRange makeDefaultTimeRange()
  {
    // With no JAM registered there is no clock to centre on, so the default range is null; a
    // finder built this way has no time range until setTimeRange() is called.
    if(JAMLocator.getJAMLocator().getJAMCount() < 1)
      return null;
    // default is centered on the current time
    Date now = JAMLocator.getJAMLocator().getJAM(null).getTimeManager().getDate();
    // The range spans DEFAULT_SECONDS_BEFORE_NOW before to DEFAULT_SECONDS_AFTER_NOW after the JAM
    // time, each times 1000 for milliseconds. For example, a JAM time of 12:00 gives 11:00 to
    // 13:00.
    return new JadeTimeRange(
      new Date(now.getTime() - (DEFAULT_SECONDS_BEFORE_NOW * 1000)),
      new Date(now.getTime() + (DEFAULT_SECONDS_AFTER_NOW * 1000))
    );
  }

  /**
   * Same two-hour window as the default range, but around a caller-supplied time instead of the
   * JAM clock.
   */
  private static JadeTimeRange makeTimeRange(final Date centroid)
  {
    // centered on the given centroid
    return new JadeTimeRange(
      new Date(centroid.getTime() - (DEFAULT_SECONDS_BEFORE_NOW * 1000)),
      new Date(centroid.getTime() + (DEFAULT_SECONDS_AFTER_NOW * 1000))
    );
  }


  /**
   * The data query mode to use.
   */
  private int _finderMode = 2;

  /**
   * The MDV field names being searched for, if any.
   */
  private String[] _mdvFieldNames = new String[0];

  /**
   * Amount of generation time batching to perform for most server request
   * modes.
   */
  private int _fcstGenTimeBuffer = 43200; // buffer around forecast gen times

  /**
   * URL of the data server.
   */
  private DsUrl _url;

  /**
   * The raw server URL string as read from XML.
   */
  private String _rawServerUrl;

  /**
   * The raw tunnel URL string as read from XML.
   */
  private String _rawTunnelUrl;

  /** The query time */
  private Date _queryTime = null;

  /** Whether the server used the information in the Log (<code>JadeEvent</code>) data
   * as the URL information when finding data instead of any specified URL.
   */
  private boolean _isUsingUrlLogInfo = false;

  /**
   * Whether this SpdbTemporalFinderServer is data driven. The default is false.
   */
  private boolean _isDataDriven = false;

  /**
   * The data headers, or null if none have been set.
   */
  private ReadAllHdrsReplyMsg _dataHdrs = null;


  /**
   * Default constructor -- for deserialization.
   */
  public SpdbTemporalFinderServer() {
    super();
  }

  /**
   * Construct a new instance of SpdbTemporalFinderServer
   *
   * @param finderMode
   * @param url
   * @param timeRange
   */
  public SpdbTemporalFinderServer(
    final int finderMode,
    final DsUrl url,
    final JadeTimeRange timeRange
  ) {
    super();

    // Each setter below calls revalidateAvailDataDescs(). While loading is ignored, the helper
    // returns an empty list instead of querying the server, so no request is made before all three
    // attributes are set.
    setIgnoreLoad(true); // allow loading of attributes

    setFinderMode(finderMode);
    setURL(url);
    setTimeRange(timeRange);
    // The constructor always ends with loading enabled, unlike copy(), which restores the source's
    // own state.
    setIgnoreLoad(false); // re-enable loading
  }

  /**
   * {@inheritDoc}
   */
  public Object copy(final CopySettings settings) throws Exception
  {
    final SpdbTemporalFinderServer copy = (SpdbTemporalFinderServer)super.copy(settings);

    // As in the constructor, this keeps the setters below from triggering server queries on a
    // half-built copy.
    copy.setIgnoreLoad(true); // allow loading of attributes

    // Copy and set local attributes
    copy.setFinderMode(getFinderMode());
    // A separate DsUrl is given to the copy because setTunnelUrl() changes a DsUrl in place. A
    // shared instance would let one finder's tunnel URL change the other's.
    copy.setURL(new DsUrl(getURL()));
    copy._rawServerUrl = _rawServerUrl;
    copy._rawTunnelUrl = _rawTunnelUrl;

    // The names are copied into a new array so later changes to this finder's array do not show up
    // in the copy. With no names, the copy keeps whatever super.copy() left.
    int fieldCnt = getMdvFieldNames().length;
    if(fieldCnt > 0) {
      String[] fieldNames = new String[fieldCnt];
      System.arraycopy(getMdvFieldNames(), 0, fieldNames, 0, fieldCnt);
      copy.setMdvFieldNames(fieldNames);
    }

    // add transfer mechanism for preserving JAMId. This will occur
    // if we are transfering across JAMs.
    if(null != settings
      && settings.isValueTrue("key_GenerateJamId"))
    {
      try
      {
        JadeXMLUtils.initInBucket(copy, getJAMId());
      }
      catch(Exception e)
      {
        // Any failure while re-registering under the JAM id is reported as a TransferException
        // naming this finder.
        throw new TransferException(
          "Could not copy SpdbTemporalFinderServer " + getId()
          +": " + e
        );
      }
    }

    // The copy ends in the same loading state as this finder, not always enabled.
    copy.setIgnoreLoad(isIgnoringLoading());
    return copy;
  }

  /**
   * {@inheritDoc}
   */
  public DataDescFinderHelperIF getFinderHelper()
  {
    return new SpdbTemporalFinderServerHelper(this);
  }  


  /**
   * {@inheritDoc}
   */
  public void setAvailDataDescs(final List descList)
  {
    // The current desc is captured first and put back through the no-event setter. Replacing the
    // list then fires only the availability-changed event, and the selection is preserved.
    DataDesc currDesc = getCurrentDataDesc();
    setAvailDataDescsNoop(descList);
    setCurrentDataDescNoop(currDesc);
    fireAvailDataDescsChangedEvent(
      new DataDescFinderEvent(this)
    );
  }


  /**
   * {@inheritDoc}
   */
  public boolean setCurrentDataDesc(final DataDesc newDesc)
  {
    // Prevent firing of event if the newDesc equals the current data desc.
    if(null != newDesc && newDesc.equals(getCurrentDataDesc())) {
      // An equal, non-null desc is a no-op with no event. A null desc always fires, even when the
      // current desc is already null.
      return false;
    }

    setCurrentDataDescNoop(newDesc);
    fireCurrentDataDescChangedEvent(
      new DataDescFinderEvent(this)
    );
    return true;
  }


  // =========================================================================
  //
  // Public attribute methods
  //
  // =========================================================================

  /**
   * {@inheritDoc}
   */

  public int getFinderMode() {
    return _finderMode;
  }


  /**
   * {@inheritDoc}
   */
  public String [] getMdvFieldNames() {
    return _mdvFieldNames;
  } 



  /**
   * {@inheritDoc}
   */
  public DsUrl getURL() {
    return _url;
  }


  /**
   * {@inheritDoc}
   */
  public boolean isUsingUrlLogInfo() {
    return _isUsingUrlLogInfo;
  }

  /**
   * Set whether this server uses the Logged URL information or any specified
   * URL.
   */
  private void setIsUsingUrlLogInfo(boolean usingLogInfo) {
    _isUsingUrlLogInfo = usingLogInfo;
  }


  /**
   * {@inheritDoc}
   */
  public Date getQueryTime() {
    return _queryTime;
  }

  // =========================================================================
  //
  // DataDriveable Methods
  //
  // =========================================================================

  /**
   * {@inheritDoc}
   */
  public boolean isDataDriven()
  {
    return _isDataDriven;
  }


  /**
   * {@inheritDoc}
   */
  public void setDataDriven(final boolean dataDriven)
  {
    _isDataDriven = dataDriven;
  }


  /**
   * {@inheritDoc}
   */
  public ReadAllHdrsReplyMsg getDataHdrs() {
    return _dataHdrs;
  }


  /**
   * Set the data headers.
   */
  public void setDataHdrs(ReadAllHdrsReplyMsg dataHdrs) {
    _dataHdrs = dataHdrs;
  }

  //==========================================================================
  //
  // XML support
  //
  //==========================================================================


  /**
   *  Resolve any cross-referenced XML objects using the supplied Map.
   *  <code>DataDriveable</code> references are also resolved using this
   *  method.
   *
   * @param element    the XML element describing this object
   * @param bucket     the bucket containing previously initialized XML objects
   *
   * @throws Exception                when the XML cannot be resolved
   */
  public void resolveXMLObjectRefs(final Element element, final Map bucket) throws Exception
  {
    super.resolveXMLObjectRefs(element, bucket);

    setIgnoreLoad(true);  // allow loading of attributes

    // serverUrl
    Attribute serverUrlAttr = JadeXMLUtils.getReqdAttribute(element, SERVERURL_XML_ATTRIBUTE);
    // The raw string is kept so that toXML() writes serverUrl back exactly as read, rather than as
    // DsUrl.toString() renders it.
    if(serverUrlAttr != null) {
      // Store the raw server url string. This string is required to
      // support this SpdbTemporalFinderServer on server to server jade
      // communications.
      setURL(new DsUrl(serverUrlAttr.getValue()));
      _rawServerUrl = serverUrlAttr.getValue();
    }

    // MdvFieldName
    List fieldElems = element.getChildren(MDVFIELDNAME_XML_ELEMENT);
    // Have a List to record all fieldNames in jdom Document
    List fieldNameList = new ArrayList();
    Iterator i = fieldElems.iterator();
    while(i.hasNext()) {
      Element fieldElem = (Element)i.next();
      // Every MdvFieldName element must carry a name attribute.
      Attribute nameAttr = JadeXMLUtils.getReqdAttribute(fieldElem, NAME_XML_ATTRIBUTE);
      fieldNameList.add(nameAttr.getValue());
    }
    // Set _mdvFieldNames based on List
    if(fieldNameList.size() > 0) {
      // When the XML has no MdvFieldName elements, any field names set earlier are kept.
      setMdvFieldNames(
        (String[])fieldNameList.toArray(new String[0])
      );
    }

    // Whether logged URL information is used to build the tunnel URL.
    Attribute useUrlLogInfoAttr = element.getAttribute(USE_URL_LOG_INFO_ATTRIBUTE);
    // useUrlLogInfo must be read before tunnelUrl, because it decides how the tunnel URL is built.
    if(null != useUrlLogInfoAttr) {
      setIsUsingUrlLogInfo(useUrlLogInfoAttr.getBooleanValue());
    }

    // Get the fake URL for the query.
    Attribute tunnelAttr = element.getAttribute(TUNNELURL_XML_ATTRIBUTE);
    if(null != tunnelAttr) {
      _rawTunnelUrl = tunnelAttr.getValue();
      // The tunnel URL is set on getURL(), so serverUrl must already be set by this point.
      if(isUsingUrlLogInfo()) {
        // append field names, JAM title and id to the tunnel URL
        String tunnelUrl = tunnelAttr.getValue();
        String logPartUrl = null;
        Iterator iter = fieldNameList.iterator();
        while(iter.hasNext()) {
            // Field names are appended in document order. For example, a tunnel URL "T" with
            // fields a and b, JAM title "My Jam" and finder id 7 becomes "T/a/b/My+Jam/7";
            // URLEncoder turns the space into '+'.
            tunnelUrl = tunnelUrl + "/" + (String)iter.next();
        }
        JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
        // URL encode the JAM title
        tunnelUrl += ("/" + URLEncoder.encode(jam.getTitle(), "UTF-8"));
        tunnelUrl += ("/" + getId());
        getURL().setTunnelUrl(tunnelUrl);
      }
      else {
        getURL().setTunnelUrl(tunnelAttr.getValue());
      }
    }
    // Pairs with the setIgnoreLoad(true) above, restoring the earlier loading state rather than
    // forcing loading on.
    revertLoadingState();
  }


  /**
   *  Returns XML representation of this object. See XMLSerializeable.
   *
   *  @param bucket  a <code>Map</code> containing <code>Object</code> to
   *                 <code>GUID</code> mappings to use for object references in
   *                 the XML output.
   */
  public Element toXML(final Map bucket)
  {
    Element e = super.toXML(bucket);

    if(null == e) return null;

    // serverUrl
    if(null != _rawServerUrl) {
      // The raw XML string takes precedence over the parsed URL, so reading and then writing keeps
      // the attribute unchanged.
      e.setAttribute(SERVERURL_XML_ATTRIBUTE, _rawServerUrl);
    }
    else if(getURL() != null) {
      e.setAttribute(SERVERURL_XML_ATTRIBUTE, getURL().toString());
    }

    // When log info was used, the tunnel URL is written as read, without the field names, title
    // and id that resolveXMLObjectRefs appends.
    if(isUsingUrlLogInfo() && null != _rawTunnelUrl) {
      e.setAttribute(TUNNELURL_XML_ATTRIBUTE, _rawTunnelUrl);
    }
    else if(null != getURL() && null != getURL().getTunnelUrl()) {
      // tunnelUrl
      e.setAttribute(TUNNELURL_XML_ATTRIBUTE, getURL().getTunnelUrl());
    }

    // MdvFieldNames & _useUrlLogInfo - the field names are saved in both cases, since the
    // tunnel URL is written as read and gets them appended again on reading
    if(isUsingUrlLogInfo()) {
      e.setAttribute(USE_URL_LOG_INFO_ATTRIBUTE, String.valueOf(isUsingUrlLogInfo()));
    }
    String[] fieldNames = getMdvFieldNames();
    for(int j = 0; j < fieldNames.length; j++) {
      Element fieldElem = new Element(MDVFIELDNAME_XML_ELEMENT);
      fieldElem.setAttribute(NAME_XML_ATTRIBUTE, fieldNames[j]);
      e.addContent(fieldElem);
    }
    // useUrlLogInfo is written only when true. A missing attribute reads back as the default,
    // false.
    return e;
  }


  /**
   * {@inheritDoc}
   */
  protected boolean isFinderAttributesValid() {
    if(getURL() == null) {
      // no server URL set
      _log.log(RapLogLevel.DVLPR_WARNING, "Invalid serverUrlString in SpdbTemporalFinderServer.validateFinderAttributes() -  _url = " + getURL());
      return false;
    }
    // setMdvFieldNames() turns null into an empty array, so this only warns and never makes the
    // attributes invalid.
    if(getMdvFieldNames() == null) {
      _log.log(RapLogLevel.DVLPR_WARNING, "_mdvFieldNames in SpdbTemporalFinderServer.validateFinderAttributes() is null - MdvTemporalDataDescs will have zero length array for mdvFieldNames.");
    }
    // "valid" if we get here.
    return true;
  }


  /**
   * {@inheritDoc}
   */
  public void setTimeRange(final JadeTimeRange timeRange) {
    // insist that this is not null
    if(timeRange == null) {
      throw new NullPointerException("Cannot pass null to in SpdbTemporalFinderServerImpl.setTimeRange()");
    }
    JadeTimeRange newTimeRange = timeRange;
    // The padding widens both ends. For example, a padding of 60000 turns 10:00–11:00 into
    // 09:59–11:01. The padded range is what getTimeRange() returns.
    if(TIME_RANGE_PADDING != 0) {
      newTimeRange = new JadeTimeRange(
        new Date(timeRange.getStartTime().getTime() - TIME_RANGE_PADDING),
        new Date(timeRange.getEndTime().getTime() + TIME_RANGE_PADDING)
      );
    }
    _timeRange = newTimeRange;
    // The helper compares its cloned range with this one in validate(), so a changed range makes
    // any existing helper stale.
    revalidateAvailDataDescs();
  }


  /**
   * {@inheritDoc}
   */
  public JadeTimeRange getTimeRange() {
    return _timeRange;
  }


  /**
   * {@inheritDoc}
   */
  protected Class getCompatibleDataDescClass() {
    return SpdbDataDescImpl.class;
  }

  /**
   * {@inheritDoc}
   */
  public int getFcstGenTimeBuffer() {
    return _fcstGenTimeBuffer;
  }


  // =========================================================================
  //
  // Public modifier methods
  //
  // =========================================================================

  /**
   * {@inheritDoc}
   */
  public void setFinderMode(final int finderMode) {
    _finderMode = finderMode;

    revalidateAvailDataDescs();
  }


  /**
   * {@inheritDoc}
   */
  public void setMdvFieldNames(final String[] mdvFieldNames) {
    if(mdvFieldNames == null) {
      // Null is stored as an empty array, so getMdvFieldNames() never returns null.
      _mdvFieldNames = new String[0];
    }
    else {
      // The caller's array is stored as is, so later changes to it show through.
      _mdvFieldNames = mdvFieldNames;
    }   
    revalidateAvailDataDescs();
  }


  /**
   * {@inheritDoc}
   */
  public void setURL(final DsUrl url) {
    // insist that this is not null
    if(url == null) {
      throw new NullPointerException("Cannot pass null to in SpdbTemporalFinderServer.setURL()");
    }   
    // Unlike setUrl(), this rejects null and triggers revalidation.
    _url = url;
    _rawServerUrl = null;
    _rawTunnelUrl = null;
    revalidateAvailDataDescs();
  }


  /**
   * {@inheritDoc}
   */
  public void setQueryTime(final Date queryTime) {
    _queryTime = queryTime;
    revalidateAvailDataDescs();
  }

  // =========================================================================
  //
  // Extensions modifier methods
  //
  // =========================================================================

  /**
   * Get a single DsURL.
   *
   * @return a single DsUrl.
   */
  public DsUrl getUrl() {
    return _url;
  }


  /**
   * Set a single DsURL.
   */
  public void setUrl(DsUrl _url) {
    // This sets the field directly, with no null check and no revalidation of the available descs.
    this._url = _url;
  }


  /**
   * For extended functions.
   */

  public List<DsUrl> getURLs() {
    // The list always has exactly one entry, and a new list is built on each call.
    List<DsUrl> urls = new ArrayList<DsUrl>();
    urls.add(_url);
    return urls;
  }

  /**
   *  Set the data type(s) to be retrieved from the SPDB server.  All
   *  of the data type(s) will be retrieved from the SPDB server and
   *  available in the resulting data set.
   */
  public void setDataTypes(int [] dataTypes) {
     // An empty array is rejected. Set this before setDataTypes2(), whose length is checked
     // against the array stored here.
     if(dataTypes.length < 1)
        throw new IllegalArgumentException("Invalid data type");
     _dataTypes = dataTypes;
  }

  /**
   * Return the data type(s) that this SPDB virtual data set will retrieve.
   */
  public int [] getDataTypes() {
     return _dataTypes;
  }

  /**
   *  Set the secondary data type(s) to be retrieved from the SPDB server,
   *  one for each data type.
   */
  public void setDataTypes2(int [] dataTypes) {
     // The number of datatypes2 must match the number of datatypes
     if(dataTypes.length != _dataTypes.length)
        throw new IllegalArgumentException("The number of dataTypes2 must match the number of dataTypes");
     // Both checks must pass. The helper reads dataTypes2 at the same index as each data type.
     if(dataTypes.length < 1)
        throw new IllegalArgumentException("Invalid data type");
     _dataTypes2 = dataTypes;
  }

  /**
   * Return the secondary data type(s) that this SPDB virtual data set will retrieve.
   */
  public int [] getDataTypes2() {
     return _dataTypes2;
  }

  /**
   * Main program just for testing.
   */
  public static void main(String [] args) {
    String urlStr = "spdbp:Metar2Symprod:simple//spdb-server.example:8080:pecan/spdb/metar?use_http=true";
    DsUrl url = null;
    try {
      url = new DsUrl(urlStr);
    }
    catch(DsUrlInvalidException e) {
      System.err.println("ERROR -- Could not create DsUrl from string: " + urlStr);
      return;
    }
    String[] fieldNames = new String[] {"flt_cat"};

    Date centroid = new Date(1435276800000L);
    SpdbTemporalFinderServer finder = new SpdbTemporalFinderServer(
      2, url, makeTimeRange(centroid)
    );
    finder.setQueryTime(centroid);
    SimpleDateFormat format = new SimpleDateFormat();
    format.setTimeZone(TimeZone.getTimeZone("UTC "));
    System.err.println("Looking for data at " + format.format(
      finder.getQueryTime()));

    List descs = finder.getAvailDataDescs();
    System.err.println("    Found records: " + descs.size());

    Iterator iter = descs.iterator();
    while(iter.hasNext()) {
      SpdbDataDescImpl desc = (SpdbDataDescImpl)iter.next();
      Date centroidTime = desc.getTimeCentroid();
      System.err.println("Time Centroid: " + format.format(centroidTime));
    }
  }

}
