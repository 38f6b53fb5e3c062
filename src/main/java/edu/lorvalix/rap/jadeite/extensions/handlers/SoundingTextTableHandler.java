/*
 * Builds and configures the sounding text table tool from a <SoundingTextTable> element, registers
 * it with a show/hide button in the tool config, and can write its current settings back out as
 * XML. resolveXMLObjectRefs runs first and only stores two ids, for the stations data layer and
 * the time animation controller. handleElement looks both objects up in the JAM, builds the tool,
 * fills it from the attributes plus fixed settings, places its frame, and keeps it in
 * _soundingTool. getStateXml reads that tool back, so it returns null until handleElement has
 * completed.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvModeBasedTemporalRetrieverServerImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectModeBasedRetrieverServerImpl;
import edu.lorvalix.rap.jade.extensions.soundingtable.SoundingTextTableTool;
import edu.lorvalix.rap.jade.model.station.StationsDataLayer;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.FrameVisibilityButton;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.jadeite.util.TimeParser;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Handles the &lt;SoundingTextTable&gt; element in a Jadeite configuration file.
 *
 */
public class SoundingTextTableHandler extends JadeXMLizableImpl 
implements StateAwareJadeiteHandler {
  private static final String HELP_TEXT = 
    "<SoundingTextTable> element (optional, only one of these allowed. If this element is missing " +
  	"the sounding text table will be disabled.)\n\n" +
      "   location                    = Required.  Where MDV information will be retrieved from\n" +
      "   uFieldName                  = Required.  The field name for the U component of wind\n" +
      "   vFieldName                  = Required.  The field name for the V component of wind\n" +
      "   tempFieldName               = Required.  The field name for temperature\n" +
      "   rhFieldName                 = Required.  The field name for relative humidity\n" +
      "   margin                      = Required.  The time margin for data requests.  The closest " +
      "data within this margin is\n" +
      "                                 used\n" +
      "   frameWidth                  = Optional.  The width of the window/frame in which data is displayed\n" +
      "   visible                     = Optional.  If true, the window is displayed on start-up. Default is false\n" +
      "   windowLocation              = Optional.  The x,y screen coordinate where the window should be displayed\n";  

  private static final Logger _log = 
    Logger.getLogger(SoundingTextTableHandler.class.getName());

  /**
   * Serves both as the element name this handler accepts and as the key the tool is registered
   * under; SoundingTextTableImageHandler looks the tool up by it.
   */
  public static final String SOUNDING_TEXT_TABLE_ID = "SoundingTextTable";
  public static final String STATIONS_DL_ID_ATTR = "stationsDataLayerId";
  
  private static final String LOCATION_ATTR = "location";
  private static final String MARGIN_ATTR = "margin";
  private static final String U_FIELD_NAME_ATTR = "uFieldName";
  private static final String V_FIELD_NAME_ATTR = "vFieldName";
  private static final String TEMP_FIELD_NAME_ATTR = "tempFieldName";
  private static final String RH_FIELD_NAME_ATTR = "rhFieldName";
  private static final String FRAME_WIDTH_ATTR = "frameWidth";
  private static final String VISIBLE_ATTR = "visible";
  private static final String WINDOW_POSITION_ATTR = "windowLocation";

  private static final int DEFAULT_WINDOW_X_LOCATION = 0;
  private static final int DEFAULT_WINDOW_Y_LOCATION = 0;

  /**
   * Holds only SOUNDING_TEXT_TABLE_ID, added in the constructor, and is returned as is by
   * getHandledElementNames.
   */
  private List<String> _handledElementNames = new ArrayList<String>();
  private String _stationsDataLayerId;
  private String _timeAnimControllerId;

  /**
   * Stays false unless the visible attribute is present.
   */
  private boolean _isVisibleOnLoad = false;
  /**
   * Stays null unless windowLocation is given, even though the frame is then still placed at 0,0.
   */
  private int[] _defaultWindowLocation = null;
  /**
   * Assigned only as the last step of handleElement, so any exception earlier in that method
   * leaves it unset.
   */
  private SoundingTextTableTool _soundingTool;

  public SoundingTextTableHandler() {
    _handledElementNames.add(SOUNDING_TEXT_TABLE_ID);
  }

  public boolean isVisibleOnLoad() {
    return _isVisibleOnLoad;
  }

  public int[] getDefaultWindowLocation() {
    return _defaultWindowLocation;
  }

  public void handleElement(Element element, JAM jam, JadeiteConfig config)
  throws HandlerException {
    // The two ids were stored by resolveXMLObjectRefs, which therefore has to run before this
    // method.
    DLContainerView dlcv = config.getDLContainerView();
    StationsDataLayer stationsDL = jam.getReqdObject(_stationsDataLayerId, StationsDataLayer.class);
    TimeAnimationController timeAnimationController = 
    jam.getReqdObject(_timeAnimControllerId, TimeAnimationController.class);
    SoundingTextTableTool soundingTextTableTool = 
      new SoundingTextTableTool(dlcv, jam.getJAMId(), timeAnimationController, stationsDL);

    try {
      Attribute locationAttr = JadeXMLUtils.getReqdAttribute(element, LOCATION_ATTR);
      String location = locationAttr.getValue();
      soundingTextTableTool.setUrl(location);

      MdvXSectModeBasedRetrieverServerImpl retriever = 
        new MdvXSectModeBasedRetrieverServerImpl();

      // Picks the retriever's "closest" mode by its string key, matching the help text: the data
      // nearest the requested time within the margin set below is used.
      int mode = MdvModeBasedTemporalRetrieverServerImpl.MODE_STR_2_MODE.get(
      "closest").intValue();

      // Compression and encoding types are fixed values, not read from the element.
      retriever.setMdvCompressionType(0);
      retriever.setMdvEncodingType(5);
      retriever.setRequestMode(mode);

      Attribute marginAttr = JadeXMLUtils.getReqdAttribute(element, MARGIN_ATTR);
      // The margin text is parsed by TimeParser and converted to an int count of seconds for the
      // retriever.
      retriever.setMarginInSecs((int) TimeParser.parseTime(marginAttr.getValue()).getSecondsValue());
      soundingTextTableTool.setRetriever(retriever);

      String uFieldName = HandlerUtils.getRequiredAttributeString(element, U_FIELD_NAME_ATTR);
      soundingTextTableTool.setUFieldName(uFieldName);

      String vFieldName = HandlerUtils.getRequiredAttributeString(element, V_FIELD_NAME_ATTR);
      soundingTextTableTool.setVFieldName(vFieldName);

      String tempFieldName = HandlerUtils.getRequiredAttributeString(element, TEMP_FIELD_NAME_ATTR);
      soundingTextTableTool.setTempFieldName(tempFieldName);

      String rhFieldName = HandlerUtils.getRequiredAttributeString(element, RH_FIELD_NAME_ATTR);
      soundingTextTableTool.setRhFieldName(rhFieldName);
      // The print options, closest-station search, the station distance limit, wind direction
      // rounding and row order are all fixed here and cannot be set from the element.
      soundingTextTableTool.setPrintDewp(true);
      soundingTextTableTool.setPrintRh(true);
      soundingTextTableTool.setPrintTemp(true);
      soundingTextTableTool.setPrintWind(true);
      soundingTextTableTool.setFindClosestStation(true);
      soundingTextTableTool.setMaxStationDistanceKm(93);
      soundingTextTableTool.setRoundWindDirection(true);
      soundingTextTableTool.setOrderByAscendingHeight(false);

      String frameWidthStr = 
        HandlerUtils.getIntegerAttributeString(element, FRAME_WIDTH_ATTR, false);

      // Defaults to 300 when frameWidth is absent. When it is present the bounds are inclusive, so
      // 100 and 1000 pass while 99 or 1001 throw.
      int frameWidth = 300;
      if (frameWidthStr != null) {
        frameWidth = Integer.parseInt(frameWidthStr);
        if (frameWidth < 100 || frameWidth > 1000) {
          throw new HandlerException(
          "frameWidth attribute must be greater than 100 and less than 1000");
        }
      }
      soundingTextTableTool.setFrameWidth(frameWidth);



      // The icon comes from the JAM's image dictionary under this fixed name. If it is missing,
      // the element fails before the button is built or the tool is registered.
      String iconName = "SoundingTextTable_image";
      Image image = 
        jam.getImageDictionary().getImage(iconName);

      if (image == null) {
        throw new HandlerException(
        		"Could not find expected image/icon for the SoundingTextTableTool named '" +
                iconName);
      }

      ImageIcon icon = new ImageIcon(image);

      JFrame frame = soundingTextTableTool.getFrame();

      // The button wraps the tool's own frame, so toggling it shows or hides the same frame whose
      // size and position getStateXml later reads.
      FrameVisibilityButton button = new FrameVisibilityButton(null, frame, icon,
          "Show or hide the Winds/Temps Aloft table");

      frame.setSize(200, 100);


      // Registration under SOUNDING_TEXT_TABLE_ID happens before visible and windowLocation are
      // read.
      config.getToolConfig().setToolInfo(SOUNDING_TEXT_TABLE_ID,
    		  soundingTextTableTool, button);

      soundingTextTableTool.setActive(true);

      String isVisibleStr =
        HandlerUtils.getBooleanAttributeString(element, VISIBLE_ATTR, false);
      // Boolean.parseBoolean yields true only for the text true, in any letter case; any other
      // value sets false.
      if (isVisibleStr != null)
        _isVisibleOnLoad = Boolean.parseBoolean(isVisibleStr);

      String positionStr =
        HandlerUtils.getOptionalAttributeString(element, WINDOW_POSITION_ATTR);

      if (positionStr != null) {
        // For "10,20" the frame moves to x 10, y 20, and the same array becomes the reported
        // default location; without the attribute the frame goes to the 0,0 defaults.
        int[] position = HandlerUtils.getOrderedPairInt(positionStr);
        frame.setLocation(position[0], position[1]);

        _defaultWindowLocation = position;
      }
      else {
        frame.setLocation(DEFAULT_WINDOW_X_LOCATION, DEFAULT_WINDOW_Y_LOCATION);
      }
    }
    catch (InvalidXMLException e) {
      // XML errors are logged with their stack trace and rethrown as HandlerException, keeping the
      // message.
      LoggerUtils.logStackTrace(_log, e);
      throw new HandlerException("Error while parsing configuration: \n" + e.getMessage());
    }

    _soundingTool = soundingTextTableTool;
  }

  public void resolveXMLObjectRefs(Element rootElement, Map bucket)
  throws Exception {
    // Only ids are stored here, after the superclass resolves its own references; the objects are
    // fetched later through the JAM in handleElement.
    super.resolveXMLObjectRefs(rootElement, bucket);
    Attribute stationsDataLayerId =
      JadeXMLUtils.getReqdAttribute(rootElement, STATIONS_DL_ID_ATTR);
    _stationsDataLayerId = stationsDataLayerId.getValue();

    Attribute timeAnimControllerId = 
      JadeXMLUtils.getReqdAttribute(rootElement, "timeAnimationControllerId");
    _timeAnimControllerId = timeAnimControllerId.getValue();
  }

  public List<String> getHandledElementNames() {
    return _handledElementNames;
  }

  public String getHelpText() {
    return HELP_TEXT;
  }

  public String getXMLElementName() {
    return "SoundingTextTableHandler";
  }

  /**
   * Writes one self-closing SoundingTextTable element whose attribute names match those
   * handleElement reads, taking values from the live tool and frame.
   */
  public String getStateXml() {
    // Return null if the tool wasn't created...
    if (_soundingTool == null) {
      return null;
    }

    StringBuilder builder = new StringBuilder();
    MdvXSectModeBasedRetrieverServerImpl retriever = 
    	(MdvXSectModeBasedRetrieverServerImpl)_soundingTool.getRetriever();

    //  Create the tag
    String location = _soundingTool.getUrl();
    String uFieldName = _soundingTool.getUFieldName();
    String vFieldName = _soundingTool.getVFieldName();
    String tempFieldName = _soundingTool.getTempFieldName();
    String rhFieldName = _soundingTool.getRhFieldName();
    
	// The retriever stores the margin in seconds, so it is wrapped as a seconds value, normalized,
	// and turned back into the relative time text that TimeParser produces.
	int marginSecs = retriever.getMarginInSecs();
	VariableUnitTime vt = new VariableUnitTime(marginSecs, VariableUnitTime.SECONDS_UNITS);
	vt.normalize();

    String margin = TimeParser.getRelativeTimeString(vt);
    // Width, visibility and position are the frame's current values, not the configured ones.
    // Position is written as x,y, the form getOrderedPairInt reads.
    String frameWidth = "" + _soundingTool.getFrame().getWidth();
    String visible = "" + (_soundingTool.getFrame().isVisible() ? "true" : "false");
    String frameLocation =
      _soundingTool.getFrame().getX() + "," + _soundingTool.getFrame().getY();
    
	builder.append("<SoundingTextTable ");
    // Only the free-text values go through escapeAttr; margin, width, visibility and location are
    // built by code from numbers and fixed words.
    builder.append("location=\"" + escapeAttr(location) + "\" ");
	builder.append("uFieldName=\"" + escapeAttr(uFieldName) + "\" ");
	builder.append("vFieldName=\"" + escapeAttr(vFieldName) + "\" ");
	builder.append("tempFieldName=\"" + escapeAttr(tempFieldName) + "\" ");
	builder.append("rhFieldName=\"" + escapeAttr(rhFieldName) + "\" ");
    builder.append("margin=\"" + margin + "\" ");
    builder.append("frameWidth=\"" + frameWidth + "\" ");
    builder.append("visible=\"" + visible + "\" ");
    builder.append("windowLocation=\"" + frameLocation + "\" ");

    builder.append("/>\n");

    return builder.toString();
  }

  // Only the quote is escaped: configs are read through XMLUtils.replaceQuotedCharsWithEntityReferences, which escapes &, <, > and ' itself.
  private static String escapeAttr(String value) {
    // String.valueOf turns a null value into the text null instead of throwing.
    return String.valueOf(value).replace("\"", "&quot;");
  }
}
