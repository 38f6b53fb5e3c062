package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDescImpl;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.mdv.exts.msg.ReadAllHdrsReplyMsg;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Encapsulates an MDV data descriptor: the server url, the MDV field names
 * and the forecast generation time of the described data.
 * 
 */
public class MdvTemporalDataDescImpl extends TemporalDataDescImpl implements
        MdvTemporalDataDesc {

    // jdom element names and attributes

    public static final String SERVERURL_XML_ATTRIBUTE = "serverUrl";

    public static final String MDVFIELDNAME_XML_ELEMENT = "MdvFieldName";

    public static final String NAME_XML_ATTRIBUTE = "name";

    public static final String FCST_GEN_TIME_ELEMENT = "FcstGenTime";

    public static final String FCST_GEN_TIME_ATTR = "genTime";

    // data attributes
    private String[] _mdvFieldNames = new String[0];

    /**
     * Stays null when there is no gen time. Otherwise it holds the valid time minus the gen time,
     * in seconds.
     */
    private Integer _fcstLeadSecs = null;

    private DsUrl _url;

    private ReadAllHdrsReplyMsg _dataHdrs = null;

    // _rawServerUrl when set to anything other than null will get
    // written directly to xml on the serverUrl attribute of this
    // element.
    private String _rawServerUrl;

    // true if client is using their own url logging info
    private boolean _isUsingUrlLogInfo = false;

    /**
     * Constructor used in creating generic objects (i.e., builders,
     * templates)
     */
    public MdvTemporalDataDescImpl() {
        // The valid time is the current date from the JAM's time manager. The gen time, field
        // names and URL are null.
        this(JAMLocator.getJAMLocator().getJAM(null).getTimeManager().getDate(),
                null, null, null);
    }

    /**
     * Copy-like constructor used to clone this object.
     */
    protected MdvTemporalDataDescImpl(MdvTemporalDataDescImpl copy) {
        // The id becomes "<id>.copy<n>" and the source's counter is then incremented, so repeated
        // clones get distinct ids. The field-name array, URL and headers message are shared with
        // the source.
        this(copy.getId() + ".copy" + copy._cloneCount, copy.getDisplayDesc(),
                copy.getValidTime(), copy.getFcstGenTime(), copy
                        .getMdvFieldNames(), copy.getURL(), copy
                        .isUsingUrlLogInfo());
        this._dataHdrs = copy._dataHdrs;
        copy._cloneCount++;
    }

    /**
     * Constructor for an MdvTemporalDataDesc
     */
    public MdvTemporalDataDescImpl(Date validTime, Date genTime,
            String[] mdvFieldNames, DsUrl url) {
        this(getNewId(), "", validTime, genTime, mdvFieldNames, url, false);
    }

    /**
     * Constructor for an MdvTemporalDataDesc
     */
    public MdvTemporalDataDescImpl(Date validTime, Date genTime,
            String[] mdvFieldNames, DsUrl url, boolean useLogInfo) {
        this(getNewId(), "", validTime, genTime, mdvFieldNames, url, useLogInfo);
    }

    /**
     * Constructor for an MdvTemporalDataDesc
     */
    public MdvTemporalDataDescImpl(Date validTime, Date genTime,
            String[] mdvFieldNames, ReadAllHdrsReplyMsg dataHdrs, DsUrl url, boolean useLogInfo) {
        this( validTime, genTime, mdvFieldNames, url, useLogInfo);
        this._dataHdrs = dataHdrs;
    }

    public MdvTemporalDataDescImpl(String name, String displayDesc,
            Date validTime, Date genTime, String[] mdvFieldNames, DsUrl url,
            boolean useLogInfo) {
        super(name, displayDesc, new JadeTimeRange());

        // The gen time is set before the valid time. The lead seconds are then recomputed below
        // directly from the two arguments. Example: a gen time 6 hours before the valid time gives
        // 21600000 ms / 1000 = 21600. A non-null gen time requires a non-null validTime. As in
        // setFcstGenTime, a gen time of epoch zero leaves the lead null.
        setFcstGenTime(genTime);
        setValidTime(validTime);
        
        setURL( url );
        setIsUsingUrlLogInfo( useLogInfo );
        if (this.getFcstGenTime() != null && genTime.getTime() != 0L) {
            _fcstLeadSecs = new Integer((int) ((validTime.getTime() - genTime
                    .getTime()) / 1000L));
        }
        if (mdvFieldNames == null) {
            this._mdvFieldNames = new String[0];
        } else {
            this._mdvFieldNames = mdvFieldNames;
        }
    }

    /**
     * Cloning creates a new descriptor via the copy constructor; the
     * ReadAllHdrsReplyMsg is shared with the original.
     */
    @Override
    public Object clone() {
        return new MdvTemporalDataDescImpl(this);
    }

    public boolean isUsingUrlLogInfo() {
        return _isUsingUrlLogInfo;
    }

    @Override
    public boolean isForecast() {
        // Only a positive lead counts as a forecast. A zero or negative lead, or no gen time,
        // returns false.
        if (_fcstLeadSecs == null) {
            return false;
        } else {
            return _fcstLeadSecs.intValue() > 0;
        }
    }

    /**
     * Creates and adds descendents to this object, using the element as a
     * guide.
     */
    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket)
            throws Exception {
        super.resolveXMLObjectRefs(element, bucket);
        // mdvFieldName Elements
        List fieldElems = element.getChildren(MDVFIELDNAME_XML_ELEMENT);
        // The array is sized to the number of children. With no MdvFieldName children the names
        // become empty, whereas the finder keeps its existing names in that case.
        String[] fieldNames = new String[fieldElems.size()];
        int i = 0;
        for (Iterator fieldElemIter = fieldElems.iterator(); fieldElemIter
                .hasNext();) {
            Element fieldElem = (Element) fieldElemIter.next();
            Attribute nameAttr = JadeXMLUtils.getReqdAttribute(fieldElem,
                    NAME_XML_ATTRIBUTE);
            fieldNames[i++] = nameAttr.getValue();
        }
        setMdvFieldNames(fieldNames);

        // fcst gen time
        Element fcstGenTimeElem = element
                .getChild(FCST_GEN_TIME_ELEMENT);
        if (fcstGenTimeElem != null) {
            Attribute fcstGenTimeAttr = JadeXMLUtils.getReqdAttribute(
                    fcstGenTimeElem, FCST_GEN_TIME_ATTR);
            // Minute precision with a zone name. Seconds and milliseconds are lost on a toXML
            // round trip, and unparseable text throws ParseException.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "MM/dd/yyyy HH:mm zzz");
            Date genTime = formatter.parse(fcstGenTimeAttr.getValue());
            setFcstGenTime(genTime);
        }

        // url
        Attribute serverUrlAttr = JadeXMLUtils.getReqdAttribute(element,
                SERVERURL_XML_ATTRIBUTE);
        if (serverUrlAttr != null) {
            // The text is kept as read so toXML writes it back unchanged.
            _rawServerUrl = serverUrlAttr.getValue();
            setURL(new DsUrl(serverUrlAttr.getValue()));
        }
    }

    @Override
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if (null == element) {
            return null;
        }

        // server url to XML
        if (null != _rawServerUrl) {
            element.setAttribute(SERVERURL_XML_ATTRIBUTE, _rawServerUrl);
        } else {
            element.setAttribute(SERVERURL_XML_ATTRIBUTE, _url.toString());
        }

        // MdvFieldName details
        String[] fieldNames = this.getMdvFieldNames();
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i] == null) {
                continue;
            }
            Element fnElmt = new Element(MDVFIELDNAME_XML_ELEMENT);
            fnElmt.setAttribute(NAME_XML_ATTRIBUTE, fieldNames[i]);
            element.addContent(fnElmt);
        }

        // FcstGenTime
        if (null != this.getFcstGenTime()) {

            // Must match the pattern used when parsing in resolveXMLObjectRefs.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "MM/dd/yyyy HH:mm zzz");
            StringBuffer fcstGenTime = formatter.format(this.getFcstGenTime(),
                    new StringBuffer(), new FieldPosition(0));

            Element genTimeElmt = new Element(FCST_GEN_TIME_ELEMENT);
            genTimeElmt.setAttribute(FCST_GEN_TIME_ATTR, fcstGenTime.toString());
            element.addContent(genTimeElmt);
        }

        return element;
    }

    /**
     * override of TemporalDataDescImpl.setFcstGenTime to set the forecast lead time
     */
    @Override
    public void setFcstGenTime(Date fcstGenTime) {
        super.setFcstGenTime(fcstGenTime);

        // if a fcstGenTime exists in the data, set the fcstLeadSecs
        if (fcstGenTime != null && (fcstGenTime.getTime() != 0L)) {
            _fcstLeadSecs = new Integer((int) ((getValidTimeCentroid().getTime() - fcstGenTime
                    .getTime()) / 1000L));
        }
    }

    public void setIsUsingUrlLogInfo(boolean usingLogInfo) {
        _isUsingUrlLogInfo = usingLogInfo;
    }

    @Override
    public String[] getMdvFieldNames() {
        return _mdvFieldNames;
    }

    @Override
    public Integer getFcstLeadSecs() {
        return _fcstLeadSecs;
    }

    @Override
    public Integer getFcstLeadMillis() {
        if (_fcstLeadSecs == null) {
            return null;
        }
        // Seconds times 1000 in int arithmetic. Example: 21600 gives 21600000.
        return new Integer(_fcstLeadSecs.intValue() * 1000);
    }

    @Override
    public void setMdvFieldNames(String[] mdvFieldNames) {
        if (mdvFieldNames == null) {
            this._mdvFieldNames = new String[0];
        } else {
            this._mdvFieldNames = mdvFieldNames;
        }
    }

    @Override
    public DsUrl getURL() {
        return _url;
    }

    @Override
    public void setURL(DsUrl url) {
        this._url = url;
    }

    @Override
    public ReadAllHdrsReplyMsg getDataHdrs() {
        return _dataHdrs;
    }

    /**
     * Generates a textual description of this TemporalDataDesc.
     * 
     * @return A string describing this TemporalDataDesc.
     */
    @Override
    public String attributesToString() {
        String result = super.attributesToString() + ", mdvFieldNames = [";
        for (int i = 0; i < _mdvFieldNames.length; i++) {
            result += _mdvFieldNames[i];
            result += ", ";
        }
        result += "], ";
        // When a lead exists the gen time is printed. Otherwise the null lead is printed.
        if (_fcstLeadSecs == null) {
            result += "_fsctLeadSecs = " + _fcstLeadSecs;
        } else {
            result += "fcst gen time = " + this.getFcstGenTime();
        }
        return result;
    }

    @Override
    public int hashCode() {
        if (null != getFcstLeadSecs()) {
            // equals compares the field names in any order, so only their count is used here,
            // never their order.
            return getFcstLeadSecs();
        }
        return getMdvFieldNames().length;
    }

    /**
     * Equal when the base class fields are equal, the MDV field names match
     * in any order and the forecast gen times are equal.
     */
    @Override
    public boolean equals(Object o) {

        // same class
        if (!(o instanceof MdvTemporalDataDescImpl)) {
            return false;
        }

        // base class fields equal
        if (!super.equals(o))
            return false;
        MdvTemporalDataDescImpl otherDesc = (MdvTemporalDataDescImpl) o;

        // mdv specific attributes that need to be equal
        return EqualsUtil.unorderedEquals(this.getMdvFieldNames(),
                otherDesc.getMdvFieldNames())
                && EqualsUtil.nullEquals(this.getFcstGenTime(),
                        otherDesc.getFcstGenTime());
    }
}
