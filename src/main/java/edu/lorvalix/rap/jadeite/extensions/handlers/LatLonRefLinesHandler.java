/*
 * Turns a LatLonReferenceLines configuration element into a tick renderer drawn around the plan
 * view. handleElement reads the optional color and font-size attributes and configures a new
 * LatLonRefTickPostRenderer. It registers that renderer as a post renderer on the config's
 * DLContainerView and keeps a reference to it. getStateXml later reads that kept renderer back, so
 * a saved state reproduces the current settings. A bad attribute raises a HandlerException naming
 * it, before anything is added to the view.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.view.renderer.LatLonRefTickPostRenderer;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.util.graphics.ColorParser;

import java.awt.Color;
import java.awt.Font;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Handles the (optional) latitude/longitude reference lines around the plan view.
 */
public class LatLonRefLinesHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler
{

  // finals
  private static final String HELP_TEXT = 
    "<LatLonReferenceLines> element (optional):\n\n" +
    "  If present, latitude/longitude reference lines are rendered around the edge of the plan view.\n" +
    "   foregroundColor              = optional.  The foreground color for the reference lines.  Default: 'black'\n" +
    "   backgroundColor              = optional.  The background color for the reference lines.  Default: 'white'\n" +
    "   fontSize                     = optional.  The font point size for the reference line labels.  Default: 10";
  public static final String REF_LINES_ELEM = "LatLonReferenceLines";
  public static final String BGCOLOR_ATTR = "backgroundColor";
  public static final String FGCOLOR_ATTR = "foregroundColor";
  public static final String FONT_SIZE_ATTR = "fontSize";

  
  //member variables
  private List<String> _handledElementNames = new ArrayList();
  /**
   * Set only by handleElement, and replaced on each call, so getStateXml reports only the most
   * recently handled element.
   */
  private LatLonRefTickPostRenderer _tickRenderer;

  
  //constructor
  public LatLonRefLinesHandler()
  {
    _handledElementNames.add(REF_LINES_ELEM);
  }
  
  
  public List<String> getHandledElementNames() {
    return _handledElementNames;
  }

  public String getHelpText() {
    return HELP_TEXT;
  }
  
  public String getXMLElementName() {
    return "Handler";
  }

  
  public void handleElement(Element element, JAM jam, JadeiteConfig config) throws HandlerException {

    // create a LatLonRefTickPostRenderer, get settings from element and set them on renderer
    // and add renderer to the DLContainerView
    LatLonRefTickPostRenderer tickRenderer = new LatLonRefTickPostRenderer();
    // These defaults stay in effect for any attribute the element omits.
    Color fgColor = Color.white;
    Color bgColor = Color.black;
    int fontSize = 10;
    
    Attribute fgColorAttr = element.getAttribute(FGCOLOR_ATTR);
    if (fgColorAttr != null) {
      try {
        fgColor = ColorParser.parseColor(fgColorAttr.getValue());
      } catch (ParseException e) {
        throw new HandlerException("<LatLonReferenceLines> could not parse the " + FGCOLOR_ATTR + " attribute.", e);
      }
    }
    Attribute bgColorAttr = element.getAttribute(BGCOLOR_ATTR);
    if (bgColorAttr != null) {
      try {
        bgColor = ColorParser.parseColor(bgColorAttr.getValue());
      } catch (ParseException e) {
        throw new HandlerException("<LatLonReferenceLines> could not parse the " + BGCOLOR_ATTR + " attribute.", e);
      }
    }

    
    Attribute fontSizeAttr = element.getAttribute(FONT_SIZE_ATTR);
    if (fontSizeAttr != null) {
      try {
        fontSize = Integer.parseInt(fontSizeAttr.getValue());
        // The out-of-range throw is caught by the catch below along with NumberFormatException, so
        // both end as the same HandlerException. For example "0", "73" and "12pt" all fail, while
        // "1" through "72" pass.
        if (fontSize < 1 || fontSize > 72)
          throw new RuntimeException("Font size must be positive and less than or equal to 72");
      } catch (RuntimeException re) { //i.e., not a number or out of range
        throw new HandlerException("<LatLonReferenceLines> could not parse the " + FONT_SIZE_ATTR + " attribute.", re);
      }
    }
    
    // Settings are applied only after every attribute has parsed, so a failure leaves no partly
    // configured renderer.
    tickRenderer.setForegroundColor(fgColor);
    tickRenderer.setBackgroundColor(bgColor);
    tickRenderer.setFontSize(fontSize);
    tickRenderer.setFontStyle(Font.PLAIN);
    
    //add to view
    config.getDLContainerView().addPostRenderer(tickRenderer, 0);

    // store the renderer for later use in generating getState Xml
    _tickRenderer = tickRenderer;

  }
  
  /**
   * Returns the state of this element.
   * @return the state of this element
   */
  public String getStateXml() {
    // No element was handled, so there is no state to write and the caller gets null rather than
    // an empty element.
    if (_tickRenderer == null)
      return null;
    else
    {
      StringBuilder builder = new StringBuilder();
      builder.append("<" + REF_LINES_ELEM + " ");
      // Values come from the renderer rather than the parsed attributes, so they match what is
      // actually drawn. The output uses the same attribute names handleElement reads, so it can be
      // parsed again.
      builder.append(FONT_SIZE_ATTR + "=\"" + _tickRenderer.getFontSize() + "\" ");
      builder.append(BGCOLOR_ATTR + "=\"" + ColorParser.getColorString(_tickRenderer.getBackgroundColor()) + "\" ");
      builder.append(FGCOLOR_ATTR + "=\"" + ColorParser.getColorString(_tickRenderer.getForegroundColor()) + "\" ");
      builder.append("/>\n");
      return builder.toString();
    }
  }

}
