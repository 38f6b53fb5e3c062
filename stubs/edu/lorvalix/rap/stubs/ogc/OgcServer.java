/*
 * Stand-in for the OGC web servers the WMS and WFS layers talk to (a WMS 1.1.1 map server and a
 * WFS 2.0.0 feature server), which can't be had here. One small HTTP server on localhost:
 *
 * Start:  java ... edu.lorvalix.rap.stubs.ogc.OgcServer <port> <features.gml>
 *
 *   http://localhost:<port>/wms  WMS 1.1.1
 *     GetCapabilities  two layers, "gradient" and "graticule", in EPSG:4326 over the whole globe,
 *                      GetMap in image/png.
 *     GetMap           a PNG (whatever FORMAT asks) of WIDTH x HEIGHT drawn for BBOX (minx,miny,
 *                      maxx,maxy, read as x/y in the request's SRS), the LAYERS drawn in their
 *                      order: "gradient" colours each pixel from its x/y, "graticule" draws
 *                      labelled lines at a step fitted to the box; so every box gives another
 *                      image. TRANSPARENT=TRUE leaves the rest clear. Errors are drawn into the
 *                      image (EXCEPTIONS=INIMAGE) or sent as a ServiceExceptionReport.
 *   http://localhost:<port>/wfs  WFS 2.0.0 GetFeature, key-value pairs (GET: TYPENAMES, FILTER) or
 *                      an XML wfs:GetFeature document (POST: Query typeNames, fes:Filter).
 *                      Answers a wfs:FeatureCollection with the wfs:member elements of the GML file
 *                      (read afresh for every request) whose feature element has the asked type
 *                      (local name compared) and that pass every operator of the filter, all taken
 *                      as and-ed: fes:BBOX (gml:Envelope, corners "lat lon"; the feature's posList
 *                      and pos coordinates, "lat lon" pairs, must touch it), fes:During (the
 *                      gml:timePosition under the feature property the ValueReference names must
 *                      lie in the gml:TimePeriod, ends included) and fes:PropertyIsEqualTo (the
 *                      text of the named property, e.g. gml:name, equals the Literal). A type no
 *                      feature of the file has gets an ows:ExceptionReport.
 * Each request is printed on standard output.
 */
package edu.lorvalix.rap.stubs.ogc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import edu.lorvalix.rap.util.io.IOUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OgcServer
{
  private static final String WFS_NS = "http://www.opengis.net/wfs/2.0";

  private static final String[] WMS_LAYERS = { "gradient", "graticule" };

  private static final double[] STEPS = { 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5, 10, 20, 30, 45, 90 };

  private final HttpServer _server;

  private final File _gmlFile;

  /**
   * Listen on the port of localhost (0 picks a free port); the WFS serves the features of gmlFile.
   */
  public OgcServer(int port, File gmlFile) throws IOException
  {
    _gmlFile = gmlFile;
    _server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    _server.createContext("/wms", new HttpHandler()
    {
      public void handle(HttpExchange exchange) throws IOException
      {
        _serve(exchange, true);
      }
    });
    _server.createContext("/wfs", new HttpHandler()
    {
      public void handle(HttpExchange exchange) throws IOException
      {
        _serve(exchange, false);
      }
    });
  }

  public int getPort()
  {
    return _server.getAddress().getPort();
  }

  public void start()
  {
    _server.start();
  }

  public void stop()
  {
    _server.stop(0);
  }

  public static void main(String[] args) throws IOException
  {
    if (args.length != 2)
    {
      System.err.println("usage: OgcServer <port> <features.gml>");
      System.exit(2);
    }
    OgcServer server = new OgcServer(Integer.parseInt(args[0]), new File(args[1]));
    server.start();
    System.out.println("WMS at http://localhost:" + server.getPort() + "/wms, WFS at http://localhost:" +
                       server.getPort() + "/wfs (features of " + args[1] + ")");
  }

  private void _serve(HttpExchange exchange, boolean wms) throws IOException
  {
    String query = exchange.getRequestURI().getRawQuery();
    byte[] body = IOUtils.getBytes(exchange.getRequestBody());
    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() +
                       (body.length > 0 ? " " + new String(body, "UTF-8") : ""));
    Map<String, String> params = _params(query);
    String[] reply;
    byte[] bytes;
    try
    {
      if (wms)
      {
        String request = params.get("REQUEST");
        if ("GetCapabilities".equalsIgnoreCase(request))
          reply = new String[] { "application/vnd.ogc.wms_xml", _capabilities() };
        else if ("GetMap".equalsIgnoreCase(request) || "Map".equalsIgnoreCase(request))
        {
          _send(exchange, "image/png", getMap(params));
          return;
        }
        else
          reply = new String[] { "application/vnd.ogc.se_xml",
                                 _serviceException("unknown WMS request " + request) };
      }
      else
        reply = new String[] { "text/xml", getFeature(params, body) };
      bytes = reply[1].getBytes("UTF-8");
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
      String message = wms ? _serviceException(String.valueOf(exc))
                           : _exceptionReport("NoApplicableCode", String.valueOf(exc));
      // WMS failures caught here go out as text/xml, whereas WMS 1.1.1 names
      // application/vnd.ogc.se_xml as the type of a ServiceExceptionReport, the type the
      // unknown-request branch above does use.
      reply = new String[] { "text/xml", message };
      bytes = message.getBytes("UTF-8");
    }
    _send(exchange, reply[0], bytes);
  }

  private static void _send(HttpExchange exchange, String type, byte[] bytes) throws IOException
  {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(200, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }

  // -- WMS ---------------------------------------------------------------------------------------

  private static String _capabilities()
  {
    StringBuilder layers = new StringBuilder();
    for (String name : WMS_LAYERS)
      layers.append("<Layer queryable=\"0\"><Name>").append(name).append("</Name><Title>")
        .append(Character.toUpperCase(name.charAt(0))).append(name.substring(1))
        .append("</Title><Style><Name>default</Name><Title>Default</Title></Style></Layer>");
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
      "<WMT_MS_Capabilities version=\"1.1.1\">" +
      "<Service><Name>OGC:WMS</Name><Title>Stand-in WMS</Title></Service>" +
      "<Capability><Request>" +
      "<GetCapabilities><Format>application/vnd.ogc.wms_xml</Format></GetCapabilities>" +
      "<GetMap><Format>image/png</Format></GetMap>" +
      "</Request><Exception><Format>application/vnd.ogc.se_xml</Format>" +
      "<Format>application/vnd.ogc.se_inimage</Format></Exception>" +
      "<Layer><Title>Stand-in WMS</Title><SRS>EPSG:4326</SRS>" +
      "<LatLonBoundingBox minx=\"-180\" miny=\"-90\" maxx=\"180\" maxy=\"90\"/>" +
      layers + "</Layer></Capability></WMT_MS_Capabilities>";
  }

  private static String _serviceException(String text)
  {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ServiceExceptionReport version=\"1.1.1\">" +
      "<ServiceException>" + _escape(text) + "</ServiceException></ServiceExceptionReport>";
  }

  /**
   * @return the PNG for a GetMap request's parameters.
   */
  byte[] getMap(Map<String, String> params) throws IOException
  {
    // SRS and STYLES are never read, so every SRS gets the same drawing, unlike a WMS 1.1.1
    // server, which answers an SRS it does not offer with an InvalidSRS exception.
    int width = Integer.parseInt(params.get("WIDTH"));
    int height = Integer.parseInt(params.get("HEIGHT"));
    boolean transparent = "TRUE".equalsIgnoreCase(params.get("TRANSPARENT"));
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    if (!transparent)
    {
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, width, height);
    }
    String error = null;
    String[] box = params.get("BBOX") == null ? new String[0] : params.get("BBOX").split(",");
    String layers = params.get("LAYERS");
    if (box.length != 4)
      error = "BBOX must be minx,miny,maxx,maxy";
    else if (layers == null || layers.length() == 0)
      error = "no LAYERS given";
    else
    {
      double minX = Double.parseDouble(box[0]);
      double minY = Double.parseDouble(box[1]);
      double maxX = Double.parseDouble(box[2]);
      double maxY = Double.parseDouble(box[3]);
      for (String layer : layers.split(","))
      {
        if (layer.equals("gradient"))
          _drawGradient(image, minX, minY, maxX, maxY);
        else if (layer.equals("graticule"))
          _drawGraticule(g, width, height, minX, minY, maxX, maxY);
        else
          error = "unknown layer " + layer;
      }
    }
    if (error != null)
    {
      // Only the literal value INIMAGE draws the error into the image. The value WMS 1.1.1 defines
      // and the capabilities advertise, application/vnd.ogc.se_inimage, does not match, so it gets
      // a thrown error and an XML report instead.
      if (!"INIMAGE".equalsIgnoreCase(params.get("EXCEPTIONS")))
        throw new IOException(error);
      g.setColor(Color.RED);
      g.drawString(error, 5, 15);
    }
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  /**
   * Hue from x (a full turn every 20 units), brightness from y, half transparent.
   */
  private static void _drawGradient(BufferedImage image, double minX, double minY, double maxX, double maxY)
  {
    int width = image.getWidth();
    int height = image.getHeight();
    for (int j = 0; j < height; j++)
    {
      double y = maxY - (j + 0.5) * (maxY - minY) / height;
      float brightness = (float) (0.6 + 0.4 * Math.cos(Math.toRadians(y * 4)));
      for (int i = 0; i < width; i++)
      {
        double x = minX + (i + 0.5) * (maxX - minX) / width;
        float hue = (float) (((x % 20) + 20) % 20 / 20);
        int rgb = Color.HSBtoRGB(hue, 0.6f, brightness) & 0xffffff;
        image.setRGB(i, j, (0x80 << 24) | rgb);
      }
    }
  }

  /**
   * Lines at the first step giving at most 8 of them across the wider side, labelled.
   */
  private static void _drawGraticule(Graphics2D g, int width, int height,
                                     double minX, double minY, double maxX, double maxY)
  {
    double span = Math.max(maxX - minX, maxY - minY);
    double step = STEPS[STEPS.length - 1];
    for (double s : STEPS)
      if (span / s <= 8)
      {
        step = s;
        break;
      }
    g.setStroke(new BasicStroke(1));
    g.setFont(new Font("SansSerif", Font.PLAIN, 10));
    for (double x = Math.ceil(minX / step) * step; x <= maxX; x += step)
    {
      int i = (int) Math.round((x - minX) / (maxX - minX) * width);
      g.setColor(new Color(0, 0, 128, 200));
      g.drawLine(i, 0, i, height);
      g.drawString(_label(x, step), i + 2, height - 4);
    }
    for (double y = Math.ceil(minY / step) * step; y <= maxY; y += step)
    {
      int j = (int) Math.round((maxY - y) / (maxY - minY) * height);
      g.setColor(new Color(0, 0, 128, 200));
      g.drawLine(0, j, width, j);
      g.drawString(_label(y, step), 2, j - 2);
    }
  }

  private static String _label(double value, double step)
  {
    int decimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
    return String.format(Locale.US, "%." + decimals + "f", value);
  }

  // -- WFS ---------------------------------------------------------------------------------------

  /**
   * @return the response to a GetFeature request given as key-value pairs or as a posted body.
   */
  String getFeature(Map<String, String> params, byte[] body) throws Exception
  {
    String typeNames;
    Element filter = null;
    if (body.length > 0)
    {
      Element getFeature = _parse(body).getDocumentElement();
      if (!"GetFeature".equals(getFeature.getLocalName()))
        return _exceptionReport("OperationNotSupported", "not a GetFeature request: " + getFeature.getLocalName());
      Element query = _first(getFeature, "Query");
      if (query == null)
        return _exceptionReport("MissingParameterValue", "no Query");
      typeNames = query.getAttribute("typeNames");
      filter = _first(query, "Filter");
    }
    else
    {
      // Only GetFeature is served here. GetCapabilities and DescribeFeatureType, which a WFS 2.0
      // server offers, get an OperationNotSupported report, and SERVICE and VERSION are never
      // checked.
      if (!"GetFeature".equalsIgnoreCase(params.get("REQUEST")))
        return _exceptionReport("OperationNotSupported", "unknown WFS request " + params.get("REQUEST"));
      typeNames = params.get("TYPENAMES");
      if (typeNames == null)
        typeNames = params.get("TYPENAME");
      if (params.get("FILTER") != null)
        filter = _parse(params.get("FILTER").getBytes("UTF-8")).getDocumentElement();
    }
    if (typeNames == null || typeNames.length() == 0)
      return _exceptionReport("MissingParameterValue", "no type names");

    Document file = _parse(Files.readAllBytes(_gmlFile.toPath()));
    Element fileRoot = file.getDocumentElement();
    List<Element> members = new ArrayList<Element>();
    for (Node n = fileRoot.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        members.add((Element) n);

    List<String> types = new ArrayList<String>();
    for (String type : typeNames.split(","))
      types.add(_localName(type.trim()));
    for (String type : types)
    {
      boolean known = false;
      for (Element member : members)
        known |= type.equals(_feature(member).getLocalName());
      if (!known)
        return _exceptionReport("InvalidParameterValue", "Unknown type " + typeNames);
    }

    Document response = _newDocument();
    Element root = (Element) response.importNode(fileRoot, false);
    response.appendChild(root);
    int count = 0;
    for (Element member : members)
    {
      Element feature = _feature(member);
      // COUNT, STARTINDEX and SORTBY are never read, so every matching member is returned in file
      // order rather than paged or sorted as a WFS 2.0 server would do.
      if (types.contains(feature.getLocalName()) && (filter == null || _passes(feature, filter)))
      {
        root.appendChild(response.importNode(member, true));
        count++;
      }
    }
    // The numberMatched, numberReturned and timeStamp attributes that a WFS 2.0 FeatureCollection
    // carries are added only when the GML file's root is in the WFS 2.0 namespace. Any other root
    // is sent back as it is, holding just the matching members.
    if (WFS_NS.equals(fileRoot.getNamespaceURI()))
    {
      root.setAttribute("numberMatched", String.valueOf(count));
      root.setAttribute("numberReturned", String.valueOf(count));
      root.setAttribute("timeStamp", _format(new Date()));
    }
    return _toString(response);
  }

  /**
   * The feature element of a wfs:member, or the element itself when it is no member.
   */
  private static Element _feature(Element member)
  {
    if (!"member".equals(member.getLocalName()) && !"featureMember".equals(member.getLocalName()))
      return member;
    for (Node n = member.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        return (Element) n;
    return member;
  }

  /**
   * Each operator is looked up anywhere under the filter, so fes:And, fes:Or and fes:Not wrapped
   * around them change nothing, and any operator other than these three is skipped. A WFS 2.0
   * server applies that logic instead of treating every operator as and-ed.
   */
  private static boolean _passes(Element feature, Element filter) throws Exception
  {
    NodeList envelopes = filter.getElementsByTagNameNS("*", "Envelope");
    for (int i = 0; i < envelopes.getLength(); i++)
    {
      Element envelope = (Element) envelopes.item(i);
      double[] lower = _numbers(_text(_first(envelope, "lowerCorner")));
      double[] upper = _numbers(_text(_first(envelope, "upperCorner")));
      double[] bounds = _bounds(feature);
      if (bounds == null || bounds[0] > upper[0] || bounds[2] < lower[0] ||
          bounds[1] > upper[1] || bounds[3] < lower[1])
        return false;
    }
    NodeList durings = filter.getElementsByTagNameNS("*", "During");
    for (int i = 0; i < durings.getLength(); i++)
    {
      Element during = (Element) durings.item(i);
      Element property = _property(feature, _text(_first(during, "ValueReference")));
      Element position = property == null ? null : _first(property, "timePosition");
      if (position == null)
        return false;
      long time = _parseTime(_text(position));
      if (time < _parseTime(_text(_first(during, "beginPosition"))) ||
          time > _parseTime(_text(_first(during, "endPosition"))))
        return false;
    }
    NodeList equals = filter.getElementsByTagNameNS("*", "PropertyIsEqualTo");
    for (int i = 0; i < equals.getLength(); i++)
    {
      Element equal = (Element) equals.item(i);
      Element property = _property(feature, _text(_first(equal, "ValueReference")));
      if (property == null || !_text(property).equals(_text(_first(equal, "Literal"))))
        return false;
    }
    return true;
  }

  /**
   * The child of the feature the value reference's first step names (prefix ignored).
   */
  private static Element _property(Element feature, String reference)
  {
    String name = _localName(reference.split("/")[0]);
    for (Node n = feature.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && name.equals(n.getLocalName()))
        return (Element) n;
    return null;
  }

  /**
   * @return min lat, min lon, max lat, max lon of the feature's coordinates, or null for none.
   */
  private static double[] _bounds(Element feature)
  {
    double[] bounds = null;
    for (String tag : new String[] { "posList", "pos" })
    {
      NodeList lists = feature.getElementsByTagNameNS("*", tag);
      for (int i = 0; i < lists.getLength(); i++)
      {
        double[] values = _numbers(_text((Element) lists.item(i)));
        for (int k = 0; k + 1 < values.length; k += 2)
        {
          if (bounds == null)
            bounds = new double[] { values[k], values[k + 1], values[k], values[k + 1] };
          bounds[0] = Math.min(bounds[0], values[k]);
          bounds[1] = Math.min(bounds[1], values[k + 1]);
          bounds[2] = Math.max(bounds[2], values[k]);
          bounds[3] = Math.max(bounds[3], values[k + 1]);
        }
      }
    }
    return bounds;
  }

  private static String _exceptionReport(String code, String text)
  {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
      "<ows:ExceptionReport xmlns:ows=\"http://www.opengis.net/ows/1.1\" version=\"2.0.0\">" +
      "<ows:Exception exceptionCode=\"" + code + "\"><ows:ExceptionText>" + _escape(text) +
      "</ows:ExceptionText></ows:Exception></ows:ExceptionReport>";
  }

  // -- helpers -----------------------------------------------------------------------------------

  private static Map<String, String> _params(String query) throws IOException
  {
    Map<String, String> params = new HashMap<String, String>();
    if (query == null)
      return params;
    for (String pair : query.split("&"))
    {
      int eq = pair.indexOf('=');
      if (eq > 0)
        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").toUpperCase(Locale.US),
                   URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    return params;
  }

  private static Document _newDocument() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().newDocument();
  }

  private static Document _parse(byte[] xml) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setExpandEntityReferences(false);
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
  }

  private static String _toString(Document doc) throws Exception
  {
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    StringWriter out = new StringWriter();
    transformer.transform(new DOMSource(doc), new StreamResult(out));
    return out.toString();
  }

  /**
   * The first descendant with the local name, in any namespace, or null.
   */
  private static Element _first(Element parent, String localName)
  {
    if (parent == null)
      return null;
    NodeList list = parent.getElementsByTagNameNS("*", localName);
    return list.getLength() == 0 ? null : (Element) list.item(0);
  }

  private static String _text(Element element)
  {
    return element == null ? "" : element.getTextContent().trim();
  }

  private static String _localName(String name)
  {
    return name.substring(name.indexOf(':') + 1);
  }

  private static double[] _numbers(String text)
  {
    String[] parts = text.trim().split("\\s+");
    double[] values = new double[parts.length];
    for (int i = 0; i < parts.length; i++)
      values[i] = Double.parseDouble(parts[i]);
    return values;
  }

  private static long _parseTime(String text)
  {
    return OffsetDateTime.parse(text).toInstant().toEpochMilli();
  }

  private static String _format(Date date)
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  private static String _escape(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
