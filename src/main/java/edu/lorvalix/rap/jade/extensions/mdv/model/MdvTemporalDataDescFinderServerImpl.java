/*
 * Holds the settings of a server-side finder for MDV temporal data descriptions: a server URL, MDV
 * field names, a numeric search mode and, in one mode only, a gen time. resolveXMLObjectRefs reads
 * these settings from a JDOM element, toXML writes them back, and copy builds a duplicate. The
 * setters for mode, field names, URL and gen time each call revalidateAvailDataDescs. The
 * constructor and the XML load raise the ignore-load flag before calling those setters and lower
 * or revert it afterwards. getFinderHelper hands a helper built over this instance to the
 * data-access layer.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataDriveable;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelperIF;
import edu.lorvalix.rap.jade.model.dataaccess.ServerDataDescFinder;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.mdv.exts.msg.ReadAllHdrsReplyMsg;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class MdvTemporalDataDescFinderServerImpl extends
        MdvTemporalDataDescFinder implements ServerDataDescFinder, DataDriveable {

    /**
     * Used only by isFinderAttributesValid to log developer warnings.
     */
    private static final Logger _log = Logger
            .getLogger(MdvTemporalDataDescFinderServerImpl.class.getName());

    // jdom element names and attributes
    public static final String SERVERURL_XML_ATTRIBUTE = "serverUrl";

    public static final String TUNNELURL_XML_ATTRIBUTE = "tunnelUrl";

    /**
     * When this attribute is true, the tunnel URL read from XML gets the field names, the JAM
     * title and this finder's id appended to it.
     */
    public static final String USE_URL_LOG_INFO_ATTRIBUTE = "useUrlLogInfo";

    public static final String MDVFIELDNAME_XML_ELEMENT = "MdvFieldName";

    public static final String NAME_XML_ATTRIBUTE = "name";

    public static final String MODE_ATTRIBUTE = "mode";

    // mode values
    public static final String VALID_MODE_STRING = "VALID_MODE";

    /**
     * These mode strings are the accepted values of the mode attribute, and _finderModes maps each
     * numeric mode to one of them.
     */
    public static final String FORECASTS_FOR_GENTIMES_IN_TIMERANGE_STRING = "FORECASTS_FOR_GENTIMES_IN_TIMERANGE_MODE";

    public static final String FCSTS_IN_TIMERANGE_STRING = "FCSTS_IN_TIMERANGE_MODE";

    public static final String GENTIMES_IN_TIMERANGE_STRING = "GENTIMES_IN_TIMERANGE_MODE";

    public static final String VALID_TIMES_FOR_A_GENTIME_STRING = "VALID_TIMES_FOR_A_GENTIME_MODE";

    public static final String VALID_MULTIPLE_GENTIMES_IN_TIMERANGE_STRING = "VALID_MULTIPLE_GENTIMES_IN_TIMERANGE_MODE";

    // numeric values for modes
    public static final int VALID_TIMERANGE_MODE = 0;

    public static final int FORECASTS_FOR_GENTIMES_IN_TIMERANGE_MODE = 1;

    public static final int FORECASTS_TIMERANGE_MODE = 2;

    public static final int GENTIMES_IN_TIMERANGE_MODE = 3;

    public static final int VALID_TIMES_FOR_A_GENTIME_MODE = 4;

    public static final int VALID_MULTIPLE_GENTIMES_IN_TIMERANGE_MODE = 6;

    /**
     * Maps each numeric mode, boxed as an Integer, to the string that toXML writes; a lookup for
     * an int not put here returns null.
     */
    private static Map _finderModes = new HashMap();
    static {
        _finderModes.put(new Integer(VALID_TIMERANGE_MODE),
                VALID_MODE_STRING);
        _finderModes.put(new Integer(FORECASTS_FOR_GENTIMES_IN_TIMERANGE_MODE),
                FORECASTS_FOR_GENTIMES_IN_TIMERANGE_STRING);
        _finderModes.put(new Integer(FORECASTS_TIMERANGE_MODE),
                FCSTS_IN_TIMERANGE_STRING);
        _finderModes.put(new Integer(GENTIMES_IN_TIMERANGE_MODE),
                GENTIMES_IN_TIMERANGE_STRING);
        _finderModes.put(new Integer(VALID_TIMES_FOR_A_GENTIME_MODE),
                VALID_TIMES_FOR_A_GENTIME_STRING);
        _finderModes.put(
                new Integer(VALID_MULTIPLE_GENTIMES_IN_TIMERANGE_MODE),
                VALID_MULTIPLE_GENTIMES_IN_TIMERANGE_STRING);
    }

    // default attribute values
    private int _finderMode = VALID_TIMERANGE_MODE;

    /**
     * setMdvFieldNames turns null into an empty array, so this field stays non-null once set
     * through it.
     */
    private String[] _mdvFieldNames = new String[0];

    // default buffer of 12 hours
    private int _fcstGenTimeBuffer = 12 * 60 * 60;

    /**
     * Null until setURL is called, because setURL rejects null; the default constructor therefore
     * leaves it null.
     */
    private DsUrl _url;

    /**
     * Server URL text exactly as read from XML; toXML prefers it over the DsUrl's toString, and
     * setURL clears it.
     */
    private String _rawServerUrl;

    /**
     * Tunnel URL text as read from XML, before any log-info path is appended.
     */
    private String _rawTunnelUrl;

    /**
     * Non-null only in VALID_TIMES_FOR_A_GENTIME_MODE, because setFinderMode clears it for every
     * other mode and setGenTime throws outside that mode.
     */
    private Date _genTime = null;

    private boolean _isUsingUrlLogInfo = false;

    private boolean _isDataDriven = false;

    /**
     * Stored and returned here, but not read by any other code in this class.
     */
    private ReadAllHdrsReplyMsg _dataHdrs = null;

    /** Creates a new instance of MdvTemporalDataDescFinderServerImpl */
    public MdvTemporalDataDescFinderServerImpl() {
    }

    /**
     * Every setter below calls revalidateAvailDataDescs, so the flag is raised for the whole
     * sequence. Because setURL throws on null, a null url makes this constructor fail.
     */
    public MdvTemporalDataDescFinderServerImpl(int finderMode, DsUrl url,
            String[] fieldNames, JadeTimeRange timeRange) {
        setIgnoreLoad(true);
        setFinderMode(finderMode);
        setURL(url);
        setMdvFieldNames(fieldNames);
        setTimeRange(timeRange);
        setIgnoreLoad(false);
    }

    /**
     * Copies finder mode, url and field names from source instance into
     * destination instance.
     * 
     * @throws Exception
     */
    @Override
    public Object copy(CopySettings settings) throws Exception {
        // super.copy creates the instance; the cast assumes it returns this class.
        MdvTemporalDataDescFinderServerImpl copy = (MdvTemporalDataDescFinderServerImpl) super
                .copy(settings);
        copy.setIgnoreLoad(true);
        copy.setFinderMode(this.getFinderMode());
        // deep copy of the url
        copy.setURL( new DsUrl( this.getURL() ) );
        // The names go into a new array so the copy does not share the source's array; with zero
        // names, setMdvFieldNames is not called on the copy.
        int fieldCnt = this.getMdvFieldNames().length;
        if (fieldCnt > 0) {
            String[] fieldNames = new String[fieldCnt];
            System
                    .arraycopy(this.getMdvFieldNames(), 0,
                            fieldNames, 0, fieldCnt);
            copy.setMdvFieldNames(fieldNames);
        }
        // With key_GenerateJamId set, the copy is registered in the bucket under this finder's JAM
        // id; any failure there becomes a TransferException carrying this id and the cause's text.
        if (settings != null && settings.isValueTrue("key_GenerateJamId")) {
            try {
                JadeXMLUtils.initInBucket(copy, this.getJAMId());
            } catch (Exception e) {
                throw new TransferException("Could not copy"
                        + " MdvTemporalDataDescFinder " + this.getId() + ": "
                        + e);
            }
        }
        copy.setIgnoreLoad(this.isIgnoringLoading());
        return copy;
    }

    @Override
    public DataDescFinderHelperIF getFinderHelper() {
        // Each call returns a new helper wrapping this finder.
        return new MdvTempDataDescFinderServerImplHelper(this);
    }

    public int getFinderMode() {
        return _finderMode;
    }

    public String[] getMdvFieldNames() {
        return _mdvFieldNames;
    }

    public DsUrl getURL() {
        return _url;
    }

    public boolean isUsingUrlLogInfo() {
        return _isUsingUrlLogInfo;
    }

    private void setIsUsingUrlLogInfo(boolean usingLogInfo) {
        _isUsingUrlLogInfo = usingLogInfo;
    }

    public Date getGenTime() {
        return _genTime;
    }

    public boolean isDataDriven() {
        return _isDataDriven;
    }

    @Override
    public void setDataDriven(boolean dataDriven) {
        _isDataDriven = dataDriven;
    }

    public ReadAllHdrsReplyMsg getDataHdrs() {
        return _dataHdrs;
    }

    public void setDataHdrs(ReadAllHdrsReplyMsg dataHdrs) {
        _dataHdrs = dataHdrs;
    }

    /**
     * Creates and adds descendents to this object, using the element as a
     * guide.
     */
    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket)
            throws Exception {

        // The superclass resolves its part first; the flag then stays raised until
        // revertLoadingState at the end of this method.
        super.resolveXMLObjectRefs(element, bucket);
        setIgnoreLoad(true);

        Attribute serverUrlAttr = JadeXMLUtils.getReqdAttribute(element,
                SERVERURL_XML_ATTRIBUTE);
        if (serverUrlAttr != null) {
            setURL(new DsUrl(serverUrlAttr.getValue()));
            // This must come after setURL, which resets _rawServerUrl to null; swapping the two
            // lines would lose the raw text.
            _rawServerUrl = serverUrlAttr.getValue();
        }

        // The attribute is optional, and when it is absent the current mode is kept (mode 0 by
        // default). As an example, "GENTIMES_IN_TIMERANGE_MODE" selects mode 3, and any mode other
        // than 4 also clears the gen time.
        Attribute modeAttr = element.getAttribute(MODE_ATTRIBUTE);
        if (modeAttr != null) {
            if (modeAttr.getValue().equals(VALID_MODE_STRING)) {
                setFinderMode(VALID_TIMERANGE_MODE);
            } else if (modeAttr.getValue().equals(
                    FORECASTS_FOR_GENTIMES_IN_TIMERANGE_STRING)) {
                setFinderMode(FORECASTS_FOR_GENTIMES_IN_TIMERANGE_MODE);
            } else if (modeAttr.getValue().equals(FCSTS_IN_TIMERANGE_STRING)) {
                setFinderMode(FORECASTS_TIMERANGE_MODE);
            } else if (modeAttr.getValue().equals(GENTIMES_IN_TIMERANGE_STRING)) {
                setFinderMode(GENTIMES_IN_TIMERANGE_MODE);
            } else if (modeAttr.getValue().equals(VALID_TIMES_FOR_A_GENTIME_STRING)) {
                setFinderMode(VALID_TIMES_FOR_A_GENTIME_MODE);
            } else if (modeAttr.getValue().equals(
                    VALID_MULTIPLE_GENTIMES_IN_TIMERANGE_STRING)) {
                setFinderMode(VALID_MULTIPLE_GENTIMES_IN_TIMERANGE_MODE);
            } else {
                // A mode string that matches no known value stops the load with
                // InvalidXMLException.
                throw new InvalidXMLException("Element "
                        + element.getName()
                        + " with id "
                        + this.getId()
                        + " is expecting an optional"
                        + " mode attribute whose value is one of "
                        + VALID_MODE_STRING + ", "
                        + FORECASTS_FOR_GENTIMES_IN_TIMERANGE_STRING + ", "
                        + FCSTS_IN_TIMERANGE_STRING + ", "
                        + GENTIMES_IN_TIMERANGE_STRING + ", or "
                        + VALID_TIMES_FOR_A_GENTIME_STRING + ".");
            }
        }

        // Each MdvFieldName child is read for its name attribute, in document order. When there
        // are no children, the current field names are left unchanged.
        List fieldElems = element.getChildren(MDVFIELDNAME_XML_ELEMENT);
        List fieldNameList = new ArrayList();
        for (Iterator i = fieldElems.iterator(); i.hasNext();) {
            Element fieldElem = (Element) i.next();
            Attribute nameAttr = JadeXMLUtils.getReqdAttribute(fieldElem,
                    NAME_XML_ATTRIBUTE);
            fieldNameList.add(nameAttr.getValue());
        }
        if (fieldNameList.size() > 0) {
            setMdvFieldNames((String[]) fieldNameList
                    .toArray(new String[0]));
        }

        Attribute useUrlLogInfoAttr = element
                .getAttribute(USE_URL_LOG_INFO_ATTRIBUTE);
        if (useUrlLogInfoAttr != null) {
            // JDOM raises DataConversionException if the text is not a boolean value.
            setIsUsingUrlLogInfo(useUrlLogInfoAttr.getBooleanValue());
        }

        // This step comes after useUrlLogInfo because the branch depends on that flag, and after
        // the server URL because it writes into getURL().
        Attribute tunnelAttr = element.getAttribute(TUNNELURL_XML_ATTRIBUTE);
        if (tunnelAttr != null) {
            _rawTunnelUrl = tunnelAttr.getValue();
            // when using url log info, append the field names, the JAM title
            // and this finder's id to the tunnel url
            if (isUsingUrlLogInfo()) {
                String tunnelUrl = tunnelAttr.getValue();
                String logPartUrl = null;
                for (Iterator iter = fieldNameList.iterator(); iter.hasNext();) {
                    tunnelUrl = tunnelUrl + "/" + (String) iter.next();
                }
                JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
                tunnelUrl = tunnelUrl + "/"
                        + (URLEncoder.encode(jam.getTitle(), "UTF-8"));
                tunnelUrl = tunnelUrl + "/" + this.getId();
                // Only the DsUrl gets the extended form; _rawTunnelUrl keeps the text as it was
                // read.
                this.getURL().setTunnelUrl(tunnelUrl);
            } else {
                this.getURL().setTunnelUrl(tunnelAttr.getValue());
            }
        }

        revertLoadingState();
    }

    @Override
    public Element toXML(Map bucket) {
        // When the superclass yields no element, nothing is added.
        Element element = super.toXML(bucket);
        if (null == element) {
            return null;
        }

        // server url to XML
        if (null != _rawServerUrl) {
            // The raw text is written back unchanged; otherwise the DsUrl's toString is used.
            element.setAttribute(SERVERURL_XML_ATTRIBUTE, _rawServerUrl);
        } else if (this.getURL() != null) {
            element.setAttribute(SERVERURL_XML_ATTRIBUTE, this.getURL().toString() );
        }
        // With log info on, the raw tunnel text is written because the extended URL would get the
        // path appended a second time on the next load.
        if (isUsingUrlLogInfo() && null != _rawTunnelUrl) {
            element.setAttribute(TUNNELURL_XML_ATTRIBUTE, _rawTunnelUrl);
        } else if(null != getURL() && null != getURL().getTunnelUrl()) {
            element.setAttribute(TUNNELURL_XML_ATTRIBUTE, getURL().getTunnelUrl());
        }
        if(isUsingUrlLogInfo()) {
            // Written only when true; an absent attribute leaves the flag false on load.
            element.setAttribute(USE_URL_LOG_INFO_ATTRIBUTE, String.valueOf(isUsingUrlLogInfo()));
        }

        // mode
        int finderMode = this.getFinderMode();
        // don't save the VALID_TIMES_FOR_A_GENTIME_MODE
        if (finderMode == VALID_TIMES_FOR_A_GENTIME_MODE) {
            // The gen time is not written to XML, so a reloaded finder in mode 4 would have none
            // and fail isFinderAttributesValid; mode 0 is saved instead.
            finderMode = VALID_TIMERANGE_MODE;
        }
        element.setAttribute(MODE_ATTRIBUTE,
                (String) _finderModes.get(new Integer(finderMode)));

        // MdvFieldName details
        String[] fieldNames = this.getMdvFieldNames();
        // Writes one child per field name, in array order, matching what resolveXMLObjectRefs
        // reads.
        for (int i = 0; i < fieldNames.length; i++) {
            Element fieldNameElmt = new Element(MDVFIELDNAME_XML_ELEMENT);
            fieldNameElmt.setAttribute(NAME_XML_ATTRIBUTE, fieldNames[i]);
            element.addContent(fieldNameElmt);
        }

        return element;
    }

    /**
     * Can be used to test for validity if needed.
     * 
     * Note this version, checks that the _url is not null.
     * 
     */
    protected boolean isFinderAttributesValid() {

        // A null URL makes the attributes invalid; it can only be null when setURL was never
        // called.
        if (this.getURL() == null) {
            _log
                    .log(
                            RapLogLevel.DVLPR_WARNING,
                            ("Invalid serverUrlString in MdvTemporalDataDescFinderServerImpl.validateFinderAttributes() "
                                    + "-  _url = " + this
                                    .getURL()));
            return false;
        }

        // This check only logs a warning and does not make the result false.
        if (this.getMdvFieldNames() == null) {
            _log
                    .log(
                            RapLogLevel.DVLPR_WARNING,
                            ("_mdvFieldNames in MdvTemporalDataDescFinderServerImpl."
                                    + "validateFinderAttributes() is null - "
                                    + "MdvTemporalDataDescs will have zero length array for "
                                    + "mdvFieldNames."));
        }

        // Mode 4 is valid only after setGenTime has supplied a non-null time.
        if (_finderMode == VALID_TIMES_FOR_A_GENTIME_MODE) {
            if (this.getGenTime() == null) {
                _log.log(RapLogLevel.DVLPR_WARNING, this.getId() + ": mode is "
                        + VALID_TIMES_FOR_A_GENTIME_STRING
                        + ", genTime is required");
                return false;
            }
        }
        return true;
    }

    @Override
    protected Class getCompatibleDataDescClass() {
        return MdvTemporalDataDesc.class;
    }

    /**
     * @return Returns the _fcstGenTimeBuffer.
     */
    public int getFcstGenTimeBuffer() {
        // Measured in seconds: 12 * 60 * 60 = 43200. No setter for it is defined in this class.
        return _fcstGenTimeBuffer;
    }

    /**
     * @param finderMode
     *            The _finderMode to set.
     */
    public void setFinderMode(int finderMode) {
        this._finderMode = finderMode;
        // Switching to any other mode drops the gen time, so going back to mode 4 needs another
        // setGenTime call.
        if (_finderMode != VALID_TIMES_FOR_A_GENTIME_MODE) {
            _genTime = null;
        }
        revalidateAvailDataDescs();
    }

    /**
     * @param mdvFieldNames
     *            The _mdvFieldNames to set.
     */
    public void setMdvFieldNames(String[] mdvFieldNames) {
        // Null becomes an empty array; otherwise the caller's array is stored as is, so later
        // changes the caller makes to it show up here.
        if (mdvFieldNames == null) {
            _mdvFieldNames = new String[0];
        } else {
            _mdvFieldNames = mdvFieldNames;
        }
        revalidateAvailDataDescs();
    }

    /**
     * @param url
     *            The _url to set.
     */
    public void setURL(DsUrl url) {
        // Null is rejected with NullPointerException. Both raw strings are cleared so that toXML
        // falls back to the new URL's text.
        if ( url == null ) {
            throw new NullPointerException( "Cannot pass null to in " +
                "MdvTemporalDataDescFinderServerImpl.setURL()" );
        }
        this._url = url;
        _rawServerUrl = null;
        _rawTunnelUrl = null;
        revalidateAvailDataDescs();
    }

    /**
     * Sets the gen time; only allowed in VALID_TIMES_FOR_A_GENTIME_MODE.
     */
    public void setGenTime(Date genTime) {
        // Callers must call setFinderMode(VALID_TIMES_FOR_A_GENTIME_MODE) first. A null gen time
        // is accepted here, but isFinderAttributesValid then returns false.
        if (_finderMode != VALID_TIMES_FOR_A_GENTIME_MODE) {
            throw new IllegalStateException(
                    "Gen time only used in VALID_TIMES_FOR_A_GENTIME_MODE mode");
        }
        this._genTime = genTime;
        revalidateAvailDataDescs();
    }
}
