package edu.lorvalix.rap.jade.extensions.opengis.wfs.v2_0_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.Feature;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.FeaturesVO;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.Polygon;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess.WfsDataDesc;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess.WfsTemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WfsRetrieverImplTest
{
    private static final Namespace FES = Namespace.getNamespace("http://www.opengis.net/fes/2.0");
    private static final Namespace GML = Namespace.getNamespace("http://www.opengis.net/gml/3.2");
    private static final Namespace WFS = Namespace.getNamespace("http://www.opengis.net/wfs/2.0");

    private static final String FEATURES =
        "<wfs:FeatureCollection xmlns:wfs='http://www.opengis.net/wfs/2.0'"
        + " xmlns:gml='http://www.opengis.net/gml/3.2' xmlns:ex='http://example.org/wx'>"
        + "<wfs:member><ex:Contour gml:id='c1'><gml:name>Icing</gml:name>"
        + "<ex:geometry><gml:Polygon gml:id='p1'><gml:exterior><gml:LinearRing>"
        + "<gml:posList>40 -105 41 -105 41 -104 40 -105</gml:posList>"
        + "</gml:LinearRing></gml:exterior></gml:Polygon></ex:geometry>"
        + "<ex:obsOrFcstTime><gml:TimeInstant gml:id='t1'>"
        + "<gml:timePosition>2020-01-01T12:00:00Z</gml:timePosition></gml:TimeInstant></ex:obsOrFcstTime>"
        + "<ex:contourValue>3</ex:contourValue></ex:Contour></wfs:member>"
        + "<wfs:member><ex:Contour gml:id='c2'><gml:name>Icing</gml:name>"
        + "<ex:contourValue>5</ex:contourValue></ex:Contour></wfs:member>"
        + "</wfs:FeatureCollection>";

    private static final String EXCEPTION =
        "<ows:ExceptionReport xmlns:ows='http://www.opengis.net/ows/1.1' version='2.0.0'>"
        + "<ows:Exception exceptionCode='InvalidParameterValue'>"
        + "<ows:ExceptionText>Unknown type ex:Nothing</ows:ExceptionText></ows:Exception>"
        + "</ows:ExceptionReport>";

    private HttpServer _server;
    private String _response;
    private String _method;
    private String _query;
    private String _body;

    @Before
    public void startServer() throws IOException
    {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/wfs", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                _method = exchange.getRequestMethod();
                _query = exchange.getRequestURI().getRawQuery();
                _body = new String(readAll(exchange.getRequestBody()), "UTF-8");
                byte[] bytes = _response.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        _server.start();
    }

    @After
    public void stopServer()
    {
        _server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private WfsTemporalDataDesc desc(String featureType)
    {
        String url = "http://127.0.0.1:" + _server.getAddress().getPort() + "/wfs";
        WfsTemporalDataDesc desc = new WfsTemporalDataDesc("wfs", url);
        desc.setFeatureType(featureType);
        // 2020-01-01T11:00:00Z .. 2020-01-01T13:00:00Z
        desc.setValidTimeRange(new JadeTimeRange(new Date(1577876400000L), new Date(1577883600000L)));
        return desc;
    }

    private static Map<String, Object> bbox()
    {
        Point2D.Double[] corners = { new Point2D.Double(-106, 39), new Point2D.Double(-106, 42),
            new Point2D.Double(-103, 42), new Point2D.Double(-103, 39) };
        Map<String, Object> constraints = new HashMap<String, Object>();
        constraints.put(OrientedLonLatArea.class.getName(),
            new OrientedLonLatArea(new Rectangle2D.Double(-106, 39, 3, 3), corners));
        return constraints;
    }

    /** What the WfsLayerHandler's retrievers do with a response. */
    private static ValueObject features(WfsDataDesc desc, Document doc)
    {
        FeaturesVO vo = new FeaturesVO(new Date(), desc);
        vo.parseFromXml(doc);
        return vo;
    }

    /** Checks the bounding box and time period of the request's filter. */
    private static void assertFilter(Element filter)
    {
        Element and = filter.getChild("And", FES);
        Element envelope = and.getChild("BBOX", FES).getChild("Envelope", GML);
        assertEquals("39.0 -106.0", envelope.getChildText("lowerCorner", GML));
        assertEquals("42.0 -103.0", envelope.getChildText("upperCorner", GML));
        Element during = and.getChild("During", FES);
        assertEquals("obsOrFcstTime", during.getChildText("ValueReference", FES));
        Element period = during.getChild("TimePeriod", GML);
        assertEquals("2020-01-01T11:00:00Z", period.getChildText("beginPosition", GML));
        assertEquals("2020-01-01T13:00:00Z", period.getChildText("endPosition", GML));
    }

    @Test
    public void kvpRequestWithBoxAndTimeGivesParsedFeatures() throws Exception
    {
        _response = FEATURES;
        WfsKvpRetrieverImpl retriever = new WfsKvpRetrieverImpl() {
            protected ValueObject createValueObject(WfsDataDesc desc, Map constraints, Document doc) {
                return features(desc, doc);
            }
        };
        retriever.setTimeValueReferenceName("obsOrFcstTime");

        FeaturesVO vo = (FeaturesVO) retriever.retrieve(desc("ex:Contour"), bbox());

        assertEquals("GET", _method);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : _query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("WFS", params.get("SERVICE"));
        assertEquals("2.0.0", params.get("VERSION"));
        assertEquals("GetFeature", params.get("REQUEST"));
        assertEquals("ex:Contour", params.get("TYPENAMES"));
        assertFilter(new SAXBuilder().build(new ByteArrayInputStream(params.get("FILTER").getBytes("UTF-8")))
            .getRootElement());

        assertNotNull(vo);
        List<Feature> features = new ArrayList<Feature>((java.util.Set<Feature>) vo.getValues());
        assertEquals(2, features.size());
        Feature first = features.get(0);
        assertEquals("Icing", first.getName());
        assertEquals("3", first.getLabel());
        assertEquals(1577880000000L, first.getTimeRange().getStartTime().getTime());
        Point2D.Double corner = ((Polygon) first.getGeometries().get(0)).getLonLatArea().getPointsArray()[0];
        assertEquals(-105.0, corner.getX(), 1e-6);
        assertEquals(40.0, corner.getY(), 1e-6);
        assertEquals("5", features.get(1).getLabel());
    }

    @Test
    public void xmlRequestIsPostedAndServerExceptionGivesError() throws Exception
    {
        _response = EXCEPTION;
        WfsXmlRetrieverImpl retriever = new WfsXmlRetrieverImpl() {
            protected ValueObject createValueObject(WfsDataDesc desc, Map constraints, Document doc) {
                return features(desc, doc);
            }
        };
        retriever.setTimeValueReferenceName("obsOrFcstTime");

        ValueObject vo = retriever.retrieve(desc("ex:Nothing"), bbox());

        assertEquals("POST", _method);
        Element getFeature = new SAXBuilder().build(new ByteArrayInputStream(_body.getBytes("UTF-8")))
            .getRootElement();
        assertEquals("GetFeature", getFeature.getName());
        assertEquals(WFS, getFeature.getNamespace());
        assertEquals("2.0.0", getFeature.getAttributeValue("version"));
        Element query = getFeature.getChild("Query", WFS);
        assertEquals("ex:Nothing", query.getAttributeValue("typeNames"));
        assertFilter(query.getChild("Filter", FES));

        assertNull(vo);
        assertEquals(StatusCode.ERROR, retriever.getStatus().getStatusCode());
        assertEquals("Unknown type ex:Nothing", retriever.getStatus().getStatusMessages()[0].getDetails());
    }
}
