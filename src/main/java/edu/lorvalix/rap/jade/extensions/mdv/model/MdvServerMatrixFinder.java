package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataDriveable;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelperIF;
import edu.lorvalix.rap.jade.model.dataaccess.MatrixAllForecastsFilter;
import edu.lorvalix.rap.jade.model.dataaccess.MatrixFilter;
import edu.lorvalix.rap.jade.model.dataaccess.MatrixFinder;
import edu.lorvalix.rap.jade.model.dataaccess.MatrixForecastsForGentimesInRangeFilter;
import edu.lorvalix.rap.jade.model.dataaccess.MatrixSingleGentimeFilter;
import edu.lorvalix.rap.jade.model.dataaccess.MatrixValidTimeFilter;
import edu.lorvalix.rap.jade.model.dataaccess.ServerDataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.mdv.exts.msg.ReadAllHdrsReplyMsg;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Description finder for an MDV server, working with MDV matrix headers.
 */
public class MdvServerMatrixFinder extends MatrixFinder implements ServerDataDescFinder, DataDriveable, MdvDataDescFinder {

    private static final Logger _log = Logger.getLogger(MdvServerMatrixFinder.class.getName());
    public static final String SERVERURL_XML_ATTRIBUTE = "serverUrl";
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
    
    private String[] _mdvFieldNames = new String[0];
    private DsUrl _url;
    private String _rawServerUrl;
    private String _rawTunnelUrl;
    private Date _genTime = null;
    private boolean _isUsingUrlLogInfo = false;
    private boolean _isDataDriven = false;
    private ReadAllHdrsReplyMsg _dataHdrs = null;
    /**
     * The default is 30 * 1000 = 30000 ms, or 30 seconds. The same default applies to connect.
     */
    private int _readTimeoutMs = 30 * 1000;
    private int _connectTimeoutMs = 30 * 1000;
    private boolean _hasAConfiguredReadTimeout = false;
    private boolean _hasAConfiguredConnectTimeout = false;

    public MdvServerMatrixFinder() {
        // do nothing
    }

    public MdvServerMatrixFinder(int finderMode, DsUrl url, String[] fieldNames, JadeTimeRange timeRange) {
        // Loading is suppressed while the three setters each revalidate, then re-enabled once all
        // are set.
        setIgnoreLoad(true);
        setURL(url);
        setMdvFieldNames(fieldNames);
        setTimeRange(timeRange);
        setIgnoreLoad(false);
    }

    @Override
    public Object copy(CopySettings settings) throws Exception {
        // The copy gets its own DsUrl and its own field-name array, so later changes to either
        // object do not reach the other.
        MdvServerMatrixFinder copy = (MdvServerMatrixFinder) super.copy(settings);
        copy.setIgnoreLoad(true);
        copy.setURL(new DsUrl(getURL()));
        copy._rawServerUrl = _rawServerUrl;
        copy._rawTunnelUrl = _rawTunnelUrl;
        int fieldCnt = getMdvFieldNames().length;
        // With no field names, setMdvFieldNames is not called on the copy.
        if (fieldCnt > 0) {
            String[] fieldNames = new String[fieldCnt];
            System.arraycopy(getMdvFieldNames(), 0, fieldNames, 0, fieldCnt);
            copy.setMdvFieldNames(fieldNames);
        }
        // A new JAM id is registered only when settings are non-null and key_GenerateJamId is
        // true.
        if (null != settings && settings.isValueTrue("key_GenerateJamId")) {
            try {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            } catch (Exception e) {
                throw new TransferException("Could not copy MdvServerMatrixFinder " + getId() + ": " + e);
            }
        }
        // The copy ends with this instance's ignore-load state, not simply false.
        copy.setIgnoreLoad(isIgnoringLoading());
        return copy;
    }

    @Override
    protected void populateFilterMap() {
        addToFilterMap(new MatrixAllForecastsFilter());
        addToFilterMap(new MatrixForecastsForGentimesInRangeFilter());

        // _genTime may still be null here. setGenTime pushes later values into this filter.
        addToFilterMap(new MatrixSingleGentimeFilter(_genTime));

        addToFilterMap(new MatrixValidTimeFilter());

    }
    
    @Override
    protected void initializeFilters() {
        // Valid-time is both the default and the initial current filter.
        setDefaultMatrixFilter(MatrixValidTimeFilter.getFilterId());
        setCurrentMatrixFilter(MatrixValidTimeFilter.getFilterId());
    }


    @Override
    public DataDescFinderHelperIF getFinderHelper() {
        return new MdvServerMatrixFinderHelper(this);
    }

    public String[] getMdvFieldNames() {
        return _mdvFieldNames;
    }

    public DsUrl getURL() {
        return _url;
    }

    /**
     * @return the isUsingUrlLogInfo
     */
    public boolean isUsingUrlLogInfo() {
        return _isUsingUrlLogInfo;
    }

    /**
     * @param isUsingUrlLogInfo the isUsingUrlLogInfo to set
     */
    private void setIsUsingUrlLogInfo(boolean isUsingUrlLogInfo) {
        this._isUsingUrlLogInfo = isUsingUrlLogInfo;
    }

    @Override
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
     * @see XMLResolvable#resolveXMLObjectRefs
     */
    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        super.resolveXMLObjectRefs(element, bucket);

        setIgnoreLoad(true);

        //URL
        Attribute serverUrlAttr = JadeXMLUtils.getReqdAttribute(element, SERVERURL_XML_ATTRIBUTE);
        if (serverUrlAttr != null) {
            // The raw string is kept so toXML writes back exactly what was read rather than
            // DsUrl.toString().
            setURL(new DsUrl(serverUrlAttr.getValue()));
            _rawServerUrl = serverUrlAttr.getValue();

        }

        //MDVFIELDNAMES
        List fieldElems = element.getChildren(MDVFIELDNAME_XML_ELEMENT);
        List fieldNameList = new ArrayList();
        Iterator i = fieldElems.iterator();
        while (i.hasNext()) {
            Element fieldElem = (Element) i.next();
            Attribute nameAttr = JadeXMLUtils.getReqdAttribute(fieldElem, NAME_XML_ATTRIBUTE);
            fieldNameList.add(nameAttr.getValue());
        }
        if (fieldNameList.size() > 0) {
            // fieldNameList is reused below to build the tunnel URL, even when it is empty.
            setMdvFieldNames((String[]) fieldNameList.toArray(new String[0]));
        }

        //LOG INFO
        Attribute useUrlLogInfoAttr = element.getAttribute(USE_URL_LOG_INFO_ATTRIBUTE);
        if (useUrlLogInfoAttr != null) {
            setIsUsingUrlLogInfo(useUrlLogInfoAttr.getBooleanValue());
        }


        Attribute tunnelAttr = element.getAttribute(TUNNELURL_XML_ATTRIBUTE);
        //TUNNELURL
        if (tunnelAttr != null) {
            _rawTunnelUrl = tunnelAttr.getValue();
            // With log info on, the tunnel URL becomes base + "/" + each field name + "/" +
            // encoded JAM title + "/" + finder id. For example, fields A and B, title "My Map" and
            // id f1 give base/A/B/My+Map/f1. Only the title is URL-encoded.
            if (isUsingUrlLogInfo()) {
                String tunnelUrl = tunnelAttr.getValue();
                String logPartUrl = null;
                Iterator iter = fieldNameList.iterator();
                while (iter.hasNext()) {
                    tunnelUrl += "/" + (String) iter.next();
                }
                JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
                tunnelUrl += "/" + URLEncoder.encode(jam.getTitle(), "UTF-8");
                tunnelUrl += "/" + getId();
                getURL().setTunnelUrl(tunnelUrl);
            } else {
                getURL().setTunnelUrl(tunnelAttr.getValue());
            }
        }
        revertLoadingState();
    }

    @Override
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if (null == element) {
            //something's wrong
            return null;
        }

        //set serverurl
        if (null != _rawServerUrl) {
            // The raw string as read takes precedence over the DsUrl form.
            element.setAttribute(SERVERURL_XML_ATTRIBUTE, _rawServerUrl);
        } else if (getURL() != null) {
            element.setAttribute(SERVERURL_XML_ATTRIBUTE, getURL().toString());
        }         
        if (isUsingUrlLogInfo() && null != _rawTunnelUrl) {
            element.setAttribute(TUNNELURL_XML_ATTRIBUTE, _rawTunnelUrl);
        } else if (null != getURL() && null != getURL().getTunnelUrl()) {
            element.setAttribute(TUNNELURL_XML_ATTRIBUTE, getURL().getTunnelUrl());
        }
        // Only a true value is written. An absent attribute reads back as the default false.
        if (isUsingUrlLogInfo()) {
            element.setAttribute(USE_URL_LOG_INFO_ATTRIBUTE, String.valueOf(isUsingUrlLogInfo()));
            
        }
        
        //set mdvFieldNames
        String[] fieldNames = getMdvFieldNames();
        for (int i = 0; i < fieldNames.length; i++) {
            Element fieldNameElmt = new Element(MDVFIELDNAME_XML_ELEMENT);
            fieldNameElmt.setAttribute(NAME_XML_ATTRIBUTE, fieldNames[i]);
            element.addContent(fieldNameElmt);
        }

        return element;
    }

    /**
     * A URL is required. Null field names only log a warning, because setMdvFieldNames turns null
     * into an empty array. The single-gentime filter also requires a gen time.
     */
    protected boolean isFinderAttributesValid() {
        //        must have url
        if (getURL() == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Invalid serverUrlString in MdvServerMatrixFinder.validateFinderAttributes() -  _url = " + getURL());
            return false;
        }
        //        must have field names... check for null. Not enough to check length because empty
        //        array is OK.  Calling setMdvFieldNames w/ null arg will set
        //        _mdvFieldNames to new String[0]
        if (getMdvFieldNames() == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "_mdvFieldNames in MdvServerMatrixFinder.validateFinderAttributes() is null - MdvTemporalDataDescs will have zero length array for mdvFieldNames.");

        }
        //        the single gentime filter needs a gen time
        if (getCurrentMatrixFilter().getFilterName() == MatrixSingleGentimeFilter.getFilterId() && getGenTime() == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, getId() + ": current filter is " + getCurrentMatrixFilter().getFilterName() + ", genTime is required");
            return false;
        }

        //        ...all OK!
        return true;
    }

    @Override
    protected Class getCompatibleDataDescClass() {
        return TemporalDataDesc.class;
    }

    /**
     * Sets the mdvFieldNames, if null, swaps in a zero length array.
     *
     * @param mdvFieldNames
     */
    public void setMdvFieldNames(String[] mdvFieldNames) {
        if (mdvFieldNames == null) {
            _mdvFieldNames = new String[0];
        } else {
            _mdvFieldNames = mdvFieldNames;
        }
        revalidateAvailDataDescs();
    }

    /**
     * Sets the MdvServerMatrixFinder's DsUrl
     *
     * @throws NullPointerException
     * @param url
     */
    public void setURL(DsUrl url) {
        // Null is rejected explicitly before it can reach revalidation.
        if (url == null) {
            throw new NullPointerException("Cannot pass null to in MdvServerMatrixFinder.setURL()");
        }

        this._url = url;
        _rawServerUrl = null;
        _rawTunnelUrl = null;
        revalidateAvailDataDescs();
    }

    @Override
    public void setGenTime(Date genTime) {
        // Gen time is accepted only while the single-gentime filter is current. Otherwise it
        // throws and leaves state unchanged.
        if (getCurrentMatrixFilter().getFilterName() != MatrixSingleGentimeFilter.getFilterId()) {
            throw new IllegalStateException("Gen time only used in " + MatrixSingleGentimeFilter.getFilterId() + " mode");
        }

        this._genTime = genTime;
        // That filter was built with the gen time at populateFilterMap time, so it must be updated
        // here as well.
        MatrixFilter filt = getFilterForName(MatrixSingleGentimeFilter.getFilterId());
        if (filt instanceof MatrixSingleGentimeFilter) {
            MatrixSingleGentimeFilter gentimeFilter = (MatrixSingleGentimeFilter) filt;
            gentimeFilter.setGenTime(genTime);
        }
        revalidateAvailDataDescs();
    }

    /**
     * Sets the read timeout value for the MdvServerDdfs created by this
     * finder. Default timeout value is 30 seconds.
     *
     * @param readTimeoutMs The read timeout value, in milliseconds
     */
    public void setReadTimeout(int readTimeoutMs) {
        // No range check is made. Any value is stored and marked as configured.
        _readTimeoutMs = readTimeoutMs;
        _hasAConfiguredReadTimeout = true;
    }

    /**
     * Sets the connect timeout value for the MdvServerDdfs created by this
     * finder. Default timeout value is 30 seconds.
     *
     * @param connectTimeoutMs The connect timeout value, in milliseconds
     */
    public void setConnectTimeout(int connectTimeoutMs) {
        _connectTimeoutMs = connectTimeoutMs;
        _hasAConfiguredConnectTimeout = true;
    }

    /** Undoes any settings on the connect or read timeout of this class, making all
     *  subsequent MdvServerDdfs instantiated with this class use the default.
     */
    public void useDefaultTimeouts() {
        // Only the flags are cleared. The stored millisecond values remain, so the getters still
        // return the last configured values. Callers must check hasAConfigured*Timeout to know
        // whether to use them.
        _hasAConfiguredReadTimeout = false;
        _hasAConfiguredConnectTimeout = false;
    }

    /** Gets the read timeout value used by the MdvServerDdfs created by this class.
     *
     * @return the read timeout used, in milliseconds
     */
    public int getReadTimeout() {
        return _readTimeoutMs;
    }

    /** Gets the connect timeout value used by the MdvServerDdfs created by this class.
     *
     * @return the connect timeout used, in milliseconds
     */
    public int getConnectTimeout() {
        return _connectTimeoutMs;
    }

    /** Returns true if this class has a configuration for a custom read timeout.
     *  Calling useDefaultTimeouts() will reset this state to false.
     *
     * @return true if a custom read timeout is used; false if the default is used
     */
    public boolean hasAConfiguredReadTimeout() {
        return _hasAConfiguredReadTimeout;
    }

    /** Returns true if this class has a configuration for a custom connect timeout.
     *  Calling useDefaultTimeouts() will reset this state to false.
     *
     * @return true if a custom connect timeout is used; false if the default is used
     */
    public boolean hasAConfiguredConnectTimeout() {
        return _hasAConfiguredConnectTimeout;
    }

}
