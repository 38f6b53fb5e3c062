package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.util.geo.LonLatArea;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 
 * AreaHandler parses zero-to-many Area configuration elements out of a
 * Jadeite configuration file. It automatically creates an AOI for each one
 * in the display, and remembers the areas so that they and the last-visited
 * region can be written back out as state. (See 
 * DLContainerView.getViewSpaceCoordinator().getViewportAreaInWorldCoords(),
 * ViewSpaceCoordinator.addUserAOI(), and
 * DLContainerView.zoomToWorldPoly() for specifics.)
 * 
 * AreaHandler shows a sample usage:
 *  <Handler classname="edu.lorvalix.rap.jadeite.extensions.handlers.AreaHandler">
 *    <Area 
 *          minLon="-74.25" 
 *          minLat="39.0" 
 *          maxLon="-70.0" 
 *          maxLat="41.3333" 
 *          name="Eastern Waters"
 *          defaultView="false"
 *      />
 *   <!-- other <Area> definitions (if any) go here -->
 *   <!-- the attributes are: minLon,maxLon,minLat,maxLat,name,defaultView -->
 *   <Area 
 *          minLon="-100.0" 
 *          minLat="35.0" 
 *          maxLon="-90.0" 
 *          maxLat="40.0" 
 *          name="Midwest"
 *          defaultView="true"
 *      />
 *  </Handler> 
 *  
 *  The defaultView attribute is a boolean value which indicates whether or not
 *  that specific Area should be visible by default when the Jadeite app starts up.
 *  (If more than one Area has a defaultView property of true, the last one listed
 *  will be the one which is displayed.) 
 *  
 *  Each Area specification must contain four floating point values 
 *  which determine a minimum and maximum longitude and latitude which will be 
 *  used to create an AOI, named by the optional name attribute. An Area without
 *  a name is used as the default view unless defaultView says otherwise.
 */
public class AreaHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler {

  private static final String HELP_TEXT = "<Area> element (optional, any number of these allowed):\n\n"
      + "   name        = the name of the Area shown in the display. If this is omitted, the Area will be automatically used as the default area on startup.\n"
  + "   minLon      = the minimum longitude of the lat/lon bounding box defining the Area in decimal degrees or degrees, minutes, seconds\n"
  + "   minLat      = the minimum latitude of the lat/lon bounding box defining the Area in decimal degrees or degrees, minutes, seconds\n"
  + "   maxLon      = the maximum longitude of the lat/lon bounding box defining the Area in decimal degrees or degrees, minutes, seconds\n"
  + "   maxLat      = the maximum latitude of the lat/lon bounding box defining the Area in decimal degrees or degrees, minutes, seconds\n"
  + "   defaultView = (optional) true or false; if true, then the Area will be the default view for the main window\n"
      + "\n Notes:\n" +
      "   - If more than one Area has a defaultView of true, then the last one listed will be the default view";

  public final static Logger    _log               = Logger.getLogger(AreaHandler.class.getName());
  public final static String    AREA_ELEMENT       = "Area";
  private final static String MIN_LON_ATTR      = "minLon";
  private final static String MIN_LAT_ATTR      = "minLat";
  private final static String MAX_LON_ATTR      = "maxLon";
  private final static String MAX_LAT_ATTR      = "maxLat";
  private final static String NAME_ATTR         = "name";
  private final static String DEFAULT_VIEW_ATTR = "defaultView";

  /**
   * Five decimals in the written bounds, e.g. -74.25 is written as "-74.25000".
   */
  private final static int    PRECISION         = 5;                   // number of decimal digits in % format spec

  private List<String>        _handledElementNames;
  private JadeiteConfig       _config;
  /**
   * Every area actually added to the view, in config order; getStateXml writes them back out.
   */
  private List<OrientedLonLatArea> _areas;

  public AreaHandler() {
    super();
    _handledElementNames = new ArrayList<String>();
    _handledElementNames.add(AREA_ELEMENT);
    _areas = new ArrayList<OrientedLonLatArea>();
  }

  public List<String> getHandledElementNames() {
    return _handledElementNames;
  }

  public String getHelpText() {
    return AreaHandler.HELP_TEXT;
  }

  public String getXMLElementName() {
    return "Handler";
  }

  /**
   * All four bounds are required, otherwise a HandlerException is thrown. The name is optional. An
   * unnamed area is the default view unless defaultView is given, and an explicit defaultView wins
   * either way.
   */
  public void handleElement(Element element, JAM jam, JadeiteConfig config)
      throws HandlerException {
    Attribute minLonAttr = element.getAttribute(MIN_LON_ATTR);
    Attribute minLatAttr = element.getAttribute(MIN_LAT_ATTR);
    Attribute maxLonAttr = element.getAttribute(MAX_LON_ATTR);
    Attribute maxLatAttr = element.getAttribute(MAX_LAT_ATTR);
    Attribute nameAttr = element.getAttribute(NAME_ATTR);
    Attribute defaultViewAttr = element.getAttribute(DEFAULT_VIEW_ATTR);
    boolean isDefaultView = false;

    // Kept so getStateXml can read the current viewport, so getStateXml needs at least one prior
    // handleElement call.
    _config = config;
    
    if (minLonAttr != null && minLatAttr != null && maxLonAttr != null
        && maxLatAttr != null) {
      
      if ((nameAttr == null) || nameAttr.getValue().equals("")) {
        // an unnamed area becomes the default view
        isDefaultView = true;
      } 
      
      // A given defaultView also overrides the unnamed-area rule, e.g. an unnamed Area with
      // defaultView="false" is not zoomed to.
      if (defaultViewAttr != null) {
        try {
          isDefaultView = defaultViewAttr.getBooleanValue();
        }
        catch (Exception e) {
          throw new HandlerException(
              "Area configuration requires a \"" + DEFAULT_VIEW_ATTR +"\" attribute" +
                  " of either \"true\" or \"false\".");
        }
      } 
        
      // NaN is only a placeholder: leaving the try below means all four were parsed, or it throws.
      double minLon = Double.NaN;
      double minLat = Double.NaN;
      double maxLon = Double.NaN;
      double maxLat = Double.NaN;

      // parse area specs from the config
      try {        
        // The values are used as given. Min and max are not compared or swapped, and one bad value
        // rejects the whole Area.
        minLon = Double.parseDouble(minLonAttr.getValue());
        minLat = Double.parseDouble(minLatAttr.getValue());
        maxLon = Double.parseDouble(maxLonAttr.getValue());
        maxLat = Double.parseDouble(maxLatAttr.getValue());
        
      }
      catch (NumberFormatException e) {
        throw new HandlerException(
            "Area element could not parse one of the" +
                " \"" + MIN_LAT_ATTR + "," +
                MAX_LON_ATTR + "," +
                NAME_ATTR + "," + 
                DEFAULT_VIEW_ATTR +"\" attributes.");        
      }
      
      // set area in ViewSpaceCoordinator to name and lat/lon box dimensions given
      // in config file
      try { 
        DLContainerView dlcv = config.getDLContainerView();
        if (dlcv != null) {
          ViewSpaceCoordinator vsc = dlcv.getViewSpaceCoordinator();  
    
          // Corners run (minLon,minLat), (minLon,maxLat), (maxLon,maxLat), (maxLon,minLat). For
          // the sample "Eastern Waters" that is (-74.25,39.0), (-74.25,41.3333), (-70.0,41.3333),
          // (-70.0,39.0). The count 4 must match the array length.
          OrientedLonLatArea lonLatArea =
              new OrientedLonLatArea(new LonLatArea(4, new LonLatPoint[] {
                  new LonLatPoint(minLon, minLat), new LonLatPoint(minLon, maxLat),
                  new LonLatPoint(maxLon, maxLat), new LonLatPoint(maxLon, minLat) }));
          
          // name the area if a name was given
          if ((nameAttr != null) && (!nameAttr.getValue().equals(""))) {
            lonLatArea.setName(nameAttr.getValue());
          }
          // Areas are registered and remembered only when a DLContainerView exists; otherwise the
          // element is accepted and nothing is recorded.
          vsc.addUserAOI(lonLatArea);
          _areas.add(lonLatArea);
          
          // Each default area is zoomed to as it is handled, so when several are default the last
          // one handled is what shows.
          if (isDefaultView) {
            dlcv.zoomToWorldPoly(lonLatArea);
          }
        }
      }
      catch (Exception e) {
        // Any failure here is logged and swallowed, so handleElement returns normally even if the
        // AOI was not added.
        _log.severe("Could not locate JAM in Jadeite AreaHandler.handleElement()");
      }
    } else {
      throw new HandlerException("Area configuration requires \"" +
          MIN_LAT_ATTR + "," +
          MAX_LON_ATTR + "," +
          NAME_ATTR + "," + 
          DEFAULT_VIEW_ATTR +"\" attributes.");
    }
  }

  /**
   * Writes one Area per remembered user area, then the current viewport as an unnamed Area with
   * defaultView true. On reload, the last-visited region is therefore the default view. Needs
   * _config, set by handleElement.
   */
  public String getStateXml() {
    StringBuilder areaBuilder = new StringBuilder();
    
    // output zero-to-many user-defined Areas (not including the allMap or current viewport)
    for (OrientedLonLatArea area : _areas) {
      StringBuilder builder = new StringBuilder();
      double minLon = area.getWorldLL().getX();
      double maxLon = area.getWorldUR().getX();
      double minLat = area.getWorldLL().getY();
      double maxLat = area.getWorldUR().getY();
    
      builder.append("<" + AREA_ELEMENT + " ");
      builder.append(NAME_ATTR + "=\""
                     + escapeAttr(area.getName()) + "\" ");
      builder.append(MIN_LON_ATTR + "=\""
                     + String.format("%." + PRECISION + "f", minLon)
                     + "\" ");
      builder.append(MAX_LON_ATTR + "=\""
                     + String.format("%." + PRECISION + "f", maxLon)
                     + "\" ");
      builder.append(MIN_LAT_ATTR + "=\""
                     + String.format("%." + PRECISION + "f", minLat)
                     + "\" ");
      builder.append(MAX_LAT_ATTR + "=\""
                     + String.format("%." + PRECISION + "f", maxLat)
                     + "\" ");
      // Always false, so on reload only the trailing viewport entry becomes the default view.
      builder.append(DEFAULT_VIEW_ATTR + "=\""
                     + "false" + "\" ");
      areaBuilder.append(builder.toString() + "/>\n");
    }
    
    // output current viewport as the default area
    
    StringBuilder builder = new StringBuilder();
    
    // The viewport entry carries no name attribute, so even without defaultView it would be taken
    // as the default on reload.
    OrientedLonLatArea area = _config.getDLContainerView()
      .getViewSpaceCoordinator().getViewportAreaInWorldCoords(2);
    
    double minLon = area.getWorldLL().getX();
    double maxLon = area.getWorldUR().getX();
    double minLat = area.getWorldLL().getY();
    double maxLat = area.getWorldUR().getY();
  
    builder.append("<" + AREA_ELEMENT + " ");
    builder.append(MIN_LON_ATTR + "=\""
                   + String.format("%." + PRECISION + "f", minLon)
                   + "\" ");
    builder.append(MAX_LON_ATTR + "=\""
                   + String.format("%." + PRECISION + "f", maxLon)
                   + "\" ");
    builder.append(MIN_LAT_ATTR + "=\""
                   + String.format("%." + PRECISION + "f", minLat)
                   + "\" ");
    builder.append(MAX_LAT_ATTR + "=\""
                   + String.format("%." + PRECISION + "f", maxLat)
                   + "\" ");
    builder.append(DEFAULT_VIEW_ATTR + "=\""
                   + "true" + "\" ");
    areaBuilder.append(builder.toString() + "/>\n");
    
    return areaBuilder.toString();
  }
  
  // Only the quote is escaped: configs are read through XMLUtils.replaceQuotedCharsWithEntityReferences, which escapes &, <, > and ' itself.
  private static String escapeAttr(String s) {
    if (s == null) {
      return null;
    }
    return s.replace("\"", "&quot;");
  }

  public static void main(String args[]) throws Exception {
    SAXBuilder builder = new SAXBuilder(false);
    Document doc = builder
        .build(new File("/home/devuser/dev/java/src/edu/lorvalix/rap/jadeite/area1.xml"));
    Element root = doc.getRootElement();

    AreaHandler handler = new AreaHandler();

    JAM jam = new JAM();
    jam.setBucket(new HashMap());
    jam.setId("jam");
    JAMLocator.getJAMLocator().addJAM(jam, jam.getId());

    JadeiteConfigImpl config = new JadeiteConfigImpl();

    handler.handleElement(root, jam, config);
    int i = 0;
  }

}
