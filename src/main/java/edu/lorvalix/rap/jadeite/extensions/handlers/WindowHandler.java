/*
 * Reads one Window XML element and applies it: the frame size and screen position, the display
 * background color, a startup click point, and the font size of the status post-renderer. It also
 * writes the current window state back out as an equivalent element. Width/height, xOrigin/yOrigin
 * and startLatitude/startLongitude are each checked as a pair. Only one of a pair is an error, and
 * if neither is present that step is skipped. setApp must be called before handleElement.
 * getStateXml reads the config and status renderer that handleElement stored, so it relies on
 * handleElement having run first.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.extensions.app.SimpleJadeApp;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.renderer.DLStatusPostRenderer;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.graphics.ColorParser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class WindowHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler
{
  private static final String HELP_TEXT =
    "<Window> element (optional, only one of these allowed):\n" +
      "\n" +
      "   width           = pixel width of the window, if the screen is big enough\n" +
      "   height          = pixel height of the window, if the screen is big enough\n" +
      "   xOrigin         = (optional) pixel x location of the upper left of the window, measured from upper left of the screen\n" +
      "   yOrigin         = (optional) pixel y location of the upper left of the window, measured from upper left of the screen (positive downwards)\n" +
      "   backgroundColor = (optional) defaults to white\n" +
      "   startLatitude   = (optional) The starting latitude for windows that adjust their content based on mouse click position\n" +
      "   startLongitude  = (optional) The starting longitude for windows that adjust their content based on mouse click position\n" +
      "   statusFontSize  = (optional) The font size for the planview Layer list and status messages.\n";

  public static final String WINDOW_ELEMENT = "Window";
  public static final String WIDTH_ATTR     = "width";
  public static final String HEIGHT_ATTR    = "height";
  public static final String X_ATTR         = "xOrigin";
  public static final String Y_ATTR         = "yOrigin";
  public static final String BACKGROUND_COLOR_ATTR = "backgroundColor";
  public static final String START_LAT_ATTR = "startLatitude";
  public static final String START_LON_ATTR = "startLongitude";
  public static final String STATUS_FONT_SIZE_ATTR = "statusFontSize";

  /**
   * Sizes below these minimums are rejected with an exception. Sizes above the screen size are
   * instead clamped down to it.
   */
  public static final int MIN_WIDTH  = 400;
  public static final int MIN_HEIGHT = 350;

  private List<String> _handledElementNames = new ArrayList<String>();

  private SimpleJadeApp   _app = null;
  private JadeiteConfig   _config;

  /**
   * The first status post-renderer found in the container view during handleElement. It stays null
   * if there is none, and then statusFontSize is neither applied nor written out.
   */
  private DLStatusPostRenderer _statusRenderer;

  public WindowHandler()
  {
    _handledElementNames.add(WINDOW_ELEMENT);
  }

  public List<String> getHandledElementNames() { return _handledElementNames; }

  public String getHelpText() { return HELP_TEXT; }

  public String getXMLElementName(){ return "Handler"; }

  public void setApp(SimpleJadeApp finApp) { _app = finApp; }

  public void handleElement(Element windowElement, JAM central, JadeiteConfig config)
    throws HandlerException
  {
    // The frame is reached through _app, so setApp must come first.
    if (_app == null)
      throw new HandlerException("<Window> encountered an internal error. The _app is null," +
                                 " and needs to be set before processing the element! Therefore," +
                                 " ignoring the element.");

    Toolkit toolkit = Toolkit.getDefaultToolkit();

    Attribute widthAttr = windowElement.getAttribute(WIDTH_ATTR);
    Attribute heightAttr= windowElement.getAttribute(HEIGHT_ATTR);
    Attribute xAttr     = windowElement.getAttribute(X_ATTR);
    Attribute yAttr     = windowElement.getAttribute(Y_ATTR);
    Attribute colorAttr = windowElement.getAttribute(BACKGROUND_COLOR_ATTR);

    if (widthAttr != null && heightAttr == null ||
        widthAttr == null && heightAttr != null)
    {
      throw new HandlerException("<Window> requires both width and height attributes.");
    }
    else if (widthAttr != null && heightAttr != null)
    {
      try
      {
        int width = widthAttr.getIntValue();
        int height= heightAttr.getIntValue();

        // For example, a width of 300 is rejected, while a width of 5000 on a 1920-pixel-wide
        // screen becomes 1920.
        if (width < MIN_WIDTH || height < MIN_HEIGHT)
        {
          throw new HandlerException("<Window>'s width must be >= " + MIN_WIDTH +
                                     " and the height must be >= " + MIN_HEIGHT + ".");
        }

        if (width > toolkit.getScreenSize().width)
          width = toolkit.getScreenSize().width;

        if (height > toolkit.getScreenSize().height)
          height = toolkit.getScreenSize().height;

        // The location step below reads the frame's width and height to keep it on screen, so it
        // runs after this size step.
        _app.setFrameSize(new Dimension(width, height));
      }
      catch (DataConversionException e)
      {
        throw new HandlerException("<Window> has non-integer width and/or height attributes. ");
      }
    }

    if (xAttr != null && yAttr == null ||
        xAttr == null && yAttr != null)
    {
      throw new HandlerException("<Window> requires both xOrigin and yOrigin attributes.");
    }
    else if (xAttr != null && yAttr != null)
    {
      try
      {
        int xLoc = xAttr.getIntValue();
        int yLoc = yAttr.getIntValue();

        // The zero floor is applied before the screen-edge limit. With a 1920-wide screen and an
        // 800-wide frame, an xOrigin of 1500 becomes 1120. A frame wider than the screen gets a
        // negative x from the second limit.
        if (xLoc < 0) xLoc = 0;
        if (yLoc < 0) yLoc = 0;

        // keep the frame on the screen
        if (xLoc > (toolkit.getScreenSize().width - _app.getFrame().getWidth()))
          xLoc = toolkit.getScreenSize().width - _app.getFrame().getWidth();

        if (yLoc > (toolkit.getScreenSize().height - _app.getFrame().getHeight()))
          yLoc = toolkit.getScreenSize().height - _app.getFrame().getHeight();

        _app.getFrame().setLocation(xLoc, yLoc);
      }
      catch (Exception e)
      {
        throw new HandlerException("<Window> has non-integer xOrigin and/or yOrigin attributes. ");
      }
    }

    if (colorAttr != null)
    {
      try
      {
        Color color = ColorParser.parseColor(colorAttr.getValue());
        // The parsed color goes into the config. getStateXml later reads the background from the
        // container view, not from this value.
        config.setBackgroundColor(color);
      }
      catch (ParseException e)
      {
        throw new HandlerException("<Window> could not parse the backgroundColor attribute.", e);
      }
    }

    // The values come back as strings and are converted with Double.parseDouble below. A null
    // string means the attribute was not supplied.
    String startLatStr = HandlerUtils.getDoubleAttributeString(windowElement, START_LAT_ATTR, false);
    String startLonStr = HandlerUtils.getDoubleAttributeString(windowElement, START_LON_ATTR, false);

    // For example, startLatitude 40 and startLongitude -105 give the point (-105, 40).
    if (startLatStr != null && startLonStr != null)
    {
      // x is longitude, y is latitude
      config.setStartupClickPoint(new Point2D.Double(Double.parseDouble(startLonStr),
                                                     Double.parseDouble(startLatStr)));
    }
    else if ((startLatStr != null && startLonStr == null) ||
             (startLatStr == null && startLonStr != null))
    {
      throw new HandlerException("<Window> requires both " + START_LAT_ATTR +
                                 " and " + START_LON_ATTR + " attributes.");
    }

    // Kept for getStateXml, which reads the container view and its current area of interest
    // through this config.
    _config = config;

    // Only the first DLStatusPostRenderer in the list is used. The break stops the search there.
    for (DLContainerViewPostRenderer r : config.getDLContainerView().getPostRenderers())
      if (r instanceof DLStatusPostRenderer)
      {
        _statusRenderer = (DLStatusPostRenderer)r;
        break;
      }

    // The literal string matches STATUS_FONT_SIZE_ATTR.
    String statusFontStr = HandlerUtils.getIntegerAttributeString(windowElement, "statusFontSize", false);

    if (_statusRenderer != null && statusFontStr != null)
    {
      int size = Integer.parseInt(statusFontStr);

      Font font = _statusRenderer.getFont();
      // Only the size changes; the font's name and style are kept. For example, a bold font of
      // size 12 with statusFontSize 16 becomes the same bold font at size 16.
      font = new Font(font.getName(), font.getStyle(), size);
      _statusRenderer.setFont(font);
    }
  }

  /**
   * Builds a single self-closing Window element from live state rather than from the values
   * originally read. It uses the current frame size and on-screen position and the container
   * view's background. The start coordinates come from the centroid of the current area of
   * interest, so reloading the element starts at the current view center.
   */
  public String getStateXml()
  {
    StringBuilder sb = new StringBuilder();

    sb.append("<").append(WINDOW_ELEMENT).append(" ");

    sb.append(WIDTH_ATTR).append("=\"").append(_app.getFrame().getWidth()).append("\" ");
    sb.append(HEIGHT_ATTR).append("=\"").append(_app.getFrame().getHeight()).append("\" ");
    // The on-screen coordinates are doubles and are truncated to int, matching the integer form
    // handleElement expects.
    sb.append(X_ATTR).append("=\"").append((int)_app.getFrame().getLocationOnScreen().getX()).append("\" ");
    sb.append(Y_ATTR).append("=\"").append((int)_app.getFrame().getLocationOnScreen().getY()).append("\" ");
    sb.append(BACKGROUND_COLOR_ATTR).append("=\"").append(ColorParser.getColorString(_config.getDLContainerView().getBackground())).append("\" ");

    GeoLocation center = _config.getDLContainerView().getViewSpaceCoordinator().getCurrentAOI().getWorldPolygon().getCentroid();
    sb.append(START_LAT_ATTR).append("=\"").append(center.getLatitude()).append("\" ");
    sb.append(START_LON_ATTR).append("=\"").append(center.getLongitude()).append("\" ");

    // statusFontSize is written only when a status renderer was found, so the output stays
    // consistent with what handleElement can apply.
    if (_statusRenderer != null)
      sb.append(STATUS_FONT_SIZE_ATTR).append("=\"").append(_statusRenderer.getFont().getSize()).append("\" ");

    sb.append("/>\n");

    return sb.toString();
  }
}
