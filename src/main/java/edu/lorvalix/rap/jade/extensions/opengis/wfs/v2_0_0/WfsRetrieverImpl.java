package edu.lorvalix.rap.jade.extensions.opengis.wfs.v2_0_0;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess.WfsDataDesc;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess.WfsTemporalDataDesc;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0.kvp.WfsKvpRetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.geo.LonLatRect;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.URLUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Common part of the WFS 2.0.0 GetFeature retrievers. It builds the filter
 * (bounding box of the constraints, time range of a temporal data desc on the
 * time value reference, feature name), reads the response, reports a server
 * exception and hands the document to createValueObject. The subclasses only
 * send the request: key-value pairs with GET, or an XML document with POST.
 * Bounding box, constraint checks, response parsing and exception reports
 * are those of the WFS 1.0.0 retriever.
 */
public abstract class WfsRetrieverImpl extends RetrieverImpl {

    public static final String WFS_VERSION = "2.0.0";
    public static final String WFS_NAMESPACE_URL = "http://www.opengis.net/wfs/2.0";
    public static final String FES_NAMESPACE_URL = "http://www.opengis.net/fes/2.0";
    public static final String GML_NAMESPACE_URL = "http://www.opengis.net/gml/3.2";

    public static final Namespace WFS_NAMESPACE = Namespace.getNamespace("wfs", WFS_NAMESPACE_URL);
    public static final Namespace FES_NAMESPACE = Namespace.getNamespace("fes", FES_NAMESPACE_URL);
    public static final Namespace GML_NAMESPACE = Namespace.getNamespace("gml", GML_NAMESPACE_URL);

    /**
     * Latitude first, as in the posList of the features returned.
     */
    public static final String SRS_NAME = "urn:ogc:def:crs:EPSG::4326";

    /** The property the feature name is compared with. */
    public static final String FEATURE_NAME_PROPERTY = "gml:name";

    private static final Logger _log = Logger.getLogger(WfsRetrieverImpl.class.getName());

    /** Milliseconds each blocking read of the response may take. */
    private static final int READ_TIMEOUT = 150000;

    private String _timeValueReferenceName = null;

    /**
     * Makes the value object from a response that is not an exception report.
     */
    protected abstract ValueObject createValueObject(WfsDataDesc dataDesc, Map constraints, Document doc);

    /**
     * Sends the GetFeature request to the service and returns the response.
     *
     * @param filter the fes:Filter element, or null for none
     */
    protected abstract InputStream openGetFeature(WfsDataDesc dataDesc, URL serviceUrl, Element filter)
        throws IOException;

    /**
     * Name or XPath of the feature property holding the time to filter on;
     * null (the default) requests features of any time.
     */
    public void setTimeValueReferenceName(String timeValueReferenceName) {
        _timeValueReferenceName = timeValueReferenceName;
    }

    /**
     * A service URL (http or https) is sent a GetFeature request; any other
     * location is read as a saved response.
     */
    public ValueObject retrieve(DataDesc desc, Map constraints) throws RetrieverException {
        getStatus().clear();
        if (!(desc instanceof WfsDataDesc)) {
            throw new RetrieverException(getId() + ": DataDesc is either null or not a WfsDataDesc.",
                                         desc, constraints);
        }
        if (!WfsKvpRetrieverImpl.validateConstraints(constraints)) {
            throw new RetrieverException(getId() + ": invalid bounding box constraint.", desc, constraints);
        }
        WfsDataDesc dataDesc = (WfsDataDesc) desc;

        InputStream inStream = null;
        try {
            URL url = URLUtils.getURL(dataDesc.getUrlString());
            if (url.getProtocol().equalsIgnoreCase("http") || url.getProtocol().equalsIgnoreCase("https")) {
                inStream = openGetFeature(dataDesc, url, createFilter(dataDesc, constraints));
            }
            else {
                inStream = url.openStream();
            }
            Document doc = WfsKvpRetrieverImpl.parseResponse(new BufferedInputStream(inStream));

            String errorText = WfsKvpRetrieverImpl.getErrorText(doc);
            if (errorText != null) {
                _log.warning(getId() + ": server encountered an exception: " + errorText);
                getStatus().addStatusMessage(
                    new StatusMessage(ResourcePool.SERVER_REPLY_ERROR, dataDesc.getUrlString(), errorText,
                                      StatusCode.ERROR));
                return null;
            }

            ValueObject vo = createValueObject(dataDesc, constraints, doc);
            setDataLoadedStatus(vo);
            return vo;
        }
        catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
            getStatus().clear();
            getStatus().addStatusMessage(
                new StatusMessage(ResourcePool.FILE_NF, dataDesc.getUrlString(), "", StatusCode.ERROR));
            return null;
        }
        finally {
            if (inStream != null) {
                try {
                    inStream.close();
                }
                catch (IOException ioe) {
                    // nothing left to do with it
                }
            }
        }
    }

    /**
     * The fes:Filter for the request, or null when there is nothing to filter
     * on. It ands together: the constraints' bounding box, the temporal data
     * desc's valid time range on the time value reference, and the feature
     * name.
     */
    protected Element createFilter(WfsDataDesc dataDesc, Map constraints) {
        List<Element> operators = new ArrayList<Element>();

        LonLatRect llr = WfsKvpRetrieverImpl.getLatLonBBoxConstraint(constraints);
        if (llr != null) {
            Element bbox = new Element("BBOX", FES_NAMESPACE);
            if (dataDesc.getLocationFilterPropertyName() != null) {
                bbox.addContent(createValueReference(dataDesc.getLocationFilterPropertyName()));
            }
            Element envelope = new Element("Envelope", GML_NAMESPACE);
            envelope.setAttribute("srsName", SRS_NAME);
            envelope.addContent(new Element("lowerCorner", GML_NAMESPACE)
                                .setText(llr.getMinLat() + " " + llr.getMinLon()));
            envelope.addContent(new Element("upperCorner", GML_NAMESPACE)
                                .setText(llr.getMaxLat() + " " + llr.getMaxLon()));
            bbox.addContent(envelope);
            operators.add(bbox);
        }

        if (_timeValueReferenceName != null && _timeValueReferenceName.trim().length() > 0 &&
            dataDesc instanceof WfsTemporalDataDesc) {
            JadeTimeRange range = ((WfsTemporalDataDesc) dataDesc).getValidTimeRange();
            if (range != null && range.getStartTime() != null && range.getEndTime() != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));

                Element during = new Element("During", FES_NAMESPACE);
                during.addContent(createValueReference(_timeValueReferenceName.trim()));
                Element period = new Element("TimePeriod", GML_NAMESPACE);
                period.setAttribute(new Attribute("id", "requestedTimePeriod", GML_NAMESPACE));
                period.addContent(new Element("beginPosition", GML_NAMESPACE)
                                  .setText(format.format(range.getStartTime())));
                period.addContent(new Element("endPosition", GML_NAMESPACE)
                                  .setText(format.format(range.getEndTime())));
                during.addContent(period);
                operators.add(during);
            }
        }

        if (dataDesc.getFeatureName() != null && dataDesc.getFeatureName().trim().length() > 0) {
            Element equalTo = new Element("PropertyIsEqualTo", FES_NAMESPACE);
            equalTo.addContent(createValueReference(FEATURE_NAME_PROPERTY));
            equalTo.addContent(new Element("Literal", FES_NAMESPACE).setText(dataDesc.getFeatureName().trim()));
            operators.add(equalTo);
        }

        if (operators.isEmpty()) {
            return null;
        }
        Element filter = new Element("Filter", FES_NAMESPACE);
        filter.addNamespaceDeclaration(GML_NAMESPACE);
        if (operators.size() == 1) {
            filter.addContent(operators.get(0));
        }
        else {
            Element and = new Element("And", FES_NAMESPACE);
            for (Element operator : operators) {
                and.addContent(operator);
            }
            filter.addContent(and);
        }
        return filter;
    }

    private Element createValueReference(String name) {
        return new Element("ValueReference", FES_NAMESPACE).setText(name);
    }

    /**
     * A connection with the read timeout and, when the data desc asks for
     * it, basic authentication.
     */
    protected HttpURLConnection openConnection(WfsDataDesc dataDesc, URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setAllowUserInteraction(false);
        connection.setUseCaches(false);
        connection.setReadTimeout(READ_TIMEOUT);
        if (dataDesc.isUsingAuthentication() && dataDesc.getUsername() != null) {
            String password = (dataDesc.getPassword() == null) ? "" : dataDesc.getPassword();
            String credentials = dataDesc.getUsername() + ":" + password;
            connection.setRequestProperty("Authorization", "Basic " +
                Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
        }
        return connection;
    }
}
