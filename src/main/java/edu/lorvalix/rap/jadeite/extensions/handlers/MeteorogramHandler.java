package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramDataLayer;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramRetriever;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.MeteorogramFrame;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.MeteorogramIconView;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.MeteorogramView;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.tool.MeteorogramTool;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbDataLayer;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbMetarRetriever;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbServerUrlFinder;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbTafRetriever;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.NowTemporalUrlDataDescFinderImpl;
import edu.lorvalix.rap.jade.model.metar.MetarsDataLayer;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DynamicDataLayerViewFactory;
import edu.lorvalix.rap.jade.view.tool.MouseToolToggleButton;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.jadeite.util.MeasureParser;
import edu.lorvalix.rap.jadeite.util.TimeParser;
import edu.lorvalix.rap.util.data.Measure;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;

import java.awt.Image;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.jdom.Element;

/**
 * Creates the taf and metar spdb data layers and the meteorogram data layer, and sets up
 * the meteorogram tool and its frame that display all metars and tafs near a clicked point.
 * <p>
 * tafsLocation    - the location of the TAFS
 * metarsLocation  - the location of the METARS
 * before          - the amount of time before the currently selected time to look for products
 * after           - the amount of time after the currently selected time to look for products
 * maxRadius       - the maximum distance from the click point to search for METARs and TAFs
 * visible         - default is false
 * windowLocation  - the x,y screen coordinate where the window should be displayed
 */

public class MeteorogramHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler {

    /**
     * The help text
     */
    private static final String HELP_TEXT =
        "<MeteorogramTool> element (optional, only one of these allowed. "
            + "If this element is missing, then Meteorogram tool will be disabled.)\n\n"
            + "   tafsLocation     = Required. Location of 'TAF' data\n"
            + "   metarsLocation   = Required. Location of 'METAR' data\n"
            + "   before           = Optional. The amount of time before the currently "
            + "selected time to look for products\n"
            + "                      (e.g. \"75mins\" or \"1hrs\"). Default is 6 hours.\n"
            + "   after            = Optional. The amount of time after the currently "
            + "selected time to look for products\n"
            + "                      (can be \"\" or \"now\" to indicate zero offset). "
            + "Default is 18 hours\n"
            + "   maxRadius        = Optional.  The maximum distance from the click point "
            + "to search for METARs and TAFs (default is 10km)\n"
            + "   visible          = Optional.  If true, the window is displayed on start-up. Default is false\n"
            + "   windowLocation   = Optional.  The x,y screen coordinate where the window should be displayed\n";

    /**
     * Used only to log the stack trace when maxRadius cannot be converted to kilometres.
     */
    private static final Logger _log = Logger.getLogger(MeteorogramHandler.class.getName());

    // The xml element name that this handler handles.
    public static final String METEOROGRAM_TOOL_ELEM = "MeteorogramTool";

    // The xml element attribute names that this handler handles
    public static final String TAF_LOCATION_ATTR = "tafsLocation";

    public static final String METAR_LOCATION_ATTR = "metarsLocation";

    public static final String BEFORE_ATTR = "before";

    public static final String AFTER_ATTR = "after";

    private static final String MAX_RADIUS_ATTR = "maxRadius";

    private static final String VISIBLE_ATTR = "visible";

    private static final String WINDOW_POSITION_ATTR = "windowLocation";

    private static final int DEFAULT_WINDOW_X_LOCATION = 0;

    private static final int DEFAULT_WINDOW_Y_LOCATION = 0;

    // Default meteorogram ids.
    public static final String METEOROGRAM_TOOL_ID = "meteorogram_tool";

    public static final String METEOROGRAM_FRAME_ID = "meteorogram_frame";

    public static final String METEOROGRAM_DATALAYER_ID = "meteorogram_datalayer";

    // The view factory.
    private DynamicDataLayerViewFactory _dlvFactory;

    // If true, the meteorogram window should be visible on app startup.
    private boolean _isVisibleOnLoad = false;

    /**
     * Assigned only at the end of handleElement, after every step has succeeded, so it stays null
     * if configuration failed or never ran. getFrame and getStateXml rely on that null.
     */
    private MeteorogramTool _meteorogramTool;

    // The URL of the location of the TAFS (as a string)
    private String _tafsUrl;

    // The URL of the location of the METARS (as a string)
    private String _metarsUrl;

    // The amount of time before the currently selected time to retrieve the meteorogram
    private VariableUnitTime _beforeTime = new VariableUnitTime(6L, VariableUnitTime.HOURS_UNITS);

    // The amount of time after the currently selected time to retrieve the meteorogram
    private VariableUnitTime _afterTime = new VariableUnitTime(18L, VariableUnitTime.HOURS_UNITS);

    /**
     * @see edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler#getHandledElementNames()
     */
    @Override
    public List<String> getHandledElementNames() {
        // This handler claims exactly one element name.
        return Arrays.asList(MeteorogramHandler.METEOROGRAM_TOOL_ELEM);
    }

    /**
     * Returns a help string describing the function of this handler and the xml
     * attributes it handles.
     *
     * @see edu.lorvalix.rap.jadeite.appcore.JadeiteHandler#getHelpText()
     */
    @Override
    public String getHelpText() {
        return MeteorogramHandler.HELP_TEXT;
    }

    @Override
    public void initFromXML(final Element element, final Map bucket) throws Exception {
        super.initFromXML(element, bucket);
    }

    /**
     * Returns null until handleElement has completed.
     */
    public JFrame getFrame() {
        if (_meteorogramTool == null) {
            return null;
        }
        return _meteorogramTool.getMeteorogramFrame();
    }

    public MeteorogramTool getMeteorogramTool() {
        return _meteorogramTool;
    }

    @Override
    public void resolveXMLObjectRefs(final Element element, final Map bucket) throws Exception {
        super.resolveXMLObjectRefs(element, bucket);
    }

    /**
     * Handles the MeteorogramTool and data layers needed for this feature.
     *
     * @see edu.lorvalix.rap.jadeite.appcore.JadeiteHandler#handleElement(org.jdom.Element,
     *      edu.lorvalix.rap.jade.appcore.JAM,
     *      edu.lorvalix.rap.jadeite.appcore.JadeiteConfig)
     */
    @Override
    public void handleElement(final Element jadeiteElement, final JAM jam,
                              final JadeiteConfig config) throws HandlerException {
        // Get the required objects from JAM
        MeteorogramTool tool = jam.getReqdObject(MeteorogramHandler.METEOROGRAM_TOOL_ID,
                                                 MeteorogramTool.class);
        // The tool, frame and meteorogram data layer must already be registered in JAM under these
        // fixed ids. This handler only wires them together.
        MeteorogramFrame frame =
            jam.getReqdObject(MeteorogramHandler.METEOROGRAM_FRAME_ID, MeteorogramFrame.class);
        MeteorogramDataLayer meteorogramDataLayer =
            jam.getReqdObject(MeteorogramHandler.METEOROGRAM_DATALAYER_ID,
                              MeteorogramDataLayer.class);

        // The meteorogram retriever used to retrieve all metars and tafs at cursors lon, lat
        MeteorogramRetriever meteorogramRetriever = new MeteorogramRetriever();
        // The same time controller is given to the layer finders and the frame, so all of them
        // follow the selected time.
        meteorogramRetriever.setTimeController(config.getTimeController());

        // ============== The tafs data layer ================

        // Get the tafs uri
        String tafsLocationStr =
            HandlerUtils.getRequiredAttributeString(jadeiteElement,
                                                    MeteorogramHandler.TAF_LOCATION_ATTR);
        // A bad tafsLocation stops here, before any data layer view has been added to the
        // container view.
        DsUrl tafsUrl = null;
        try {
            tafsUrl = new DsUrl(tafsLocationStr);
        } catch (DsUrlInvalidException e) {
            throw new HandlerException("Could not parse tafsLocation attribute '"
                + tafsLocationStr + "' referenced by the <" + MeteorogramHandler.METEOROGRAM_TOOL_ELEM
                + "> element!");
        }
        // The raw attribute text is kept, not the parsed DsUrl, so getStateXml writes back exactly
        // what was configured.
        _tafsUrl = tafsLocationStr;

        // The amount of time before the currently selected time to retrieve the meteorogram
        String beforeStr =
            HandlerUtils.getOptionalAttributeString(jadeiteElement,
                                                    MeteorogramHandler.BEFORE_ATTR);
        // before and after must be parsed ahead of the layers, because the TAF finder, the METAR
        // finder and the meteorogram finder all read these fields. An absent attribute keeps the
        // field default.
        if (beforeStr != null) {
            _beforeTime = TimeParser.parseTime(beforeStr);
        }

        // The amount of time after the currently selected time to retrieve the meteorogram
        String afterStr =
            HandlerUtils.getOptionalAttributeString(jadeiteElement,
                                                    MeteorogramHandler.AFTER_ATTR);
        if (afterStr != null) {
            _afterTime = TimeParser.parseTime(afterStr);
        }

        DataLayerView tafsView = null;
        try {
            SpdbDataLayer tafsLayer = new SpdbDataLayer();
            tafsLayer.setIs2D(false);  // TAFs are 1D (in time)
            // The TAF window starts at the selected time and reaches forward by the after time.
            // tafsEndTime is the same object as _afterTime.
            VariableUnitTime tafsStartTime = new VariableUnitTime(0L, VariableUnitTime.HOURS_UNITS);
            VariableUnitTime tafsEndTime = _afterTime;
            meteorogramRetriever.setTafTimeRange(tafsStartTime.getMillisecondsValue(),
                                                 tafsEndTime.getMillisecondsValue());
            SpdbServerUrlFinder finder =
                new SpdbServerUrlFinder(tafsStartTime, tafsEndTime, config.getTimeController(),
                                        tafsUrl);
            tafsLayer.setDataDescFinder(finder);
            SpdbTafRetriever retriever = new SpdbTafRetriever();
            retriever.setRequestType(7);
            retriever.setUseStandardUnits(true);
            tafsLayer.setRetriever(retriever);
            retriever.setTimeMarginMins(1440F); // Time margin of 24 hours
            meteorogramRetriever.setTafDataLayer(tafsLayer);

            // Create view
            tafsView = new DataLayerView();
            tafsView.setDataLayer(tafsLayer);
            // Add the tafsView (a non-geographic view) to the Data layer container view
            // so that it gets notified of timeUpdate.
            config.getDLContainerView().addDataLayerView(tafsView);

        } catch (Exception e) {
            // Any failure while building the layer, including adding its view to the container, is
            // wrapped here. The tool then never receives a TAF view.
            throw new HandlerException("Error creating tafs datalayer.", e);
        }
        // Set tafs datalayer view in the tool
        tool.setTafsDataLayerView(tafsView);

        // ============== The metars data layer ================

        // get the metars uri
        String metarsLocationStr =
            HandlerUtils.getRequiredAttributeString(jadeiteElement,
                                                    MeteorogramHandler.METAR_LOCATION_ATTR);
        DsUrl metarsUrl = null;
        try {
            metarsUrl = new DsUrl(metarsLocationStr);
        } catch (DsUrlInvalidException e) {
            throw new HandlerException("Could not parse metarsLocation attribute '"
                + metarsLocationStr + "' referenced by the <" + MeteorogramHandler.METEOROGRAM_TOOL_ELEM
                + "> element!");
        }
        _metarsUrl = metarsLocationStr;

        // Set up the metar data layer
        DataLayerView metarsView = null;
        try {
            MetarsDataLayer metarLayer = new MetarsDataLayer();
            metarLayer.setIs2D(true);  // METARs are 2D: times x stations
            VariableUnitTime metarsStartTime =
                _beforeTime;
            // The METAR window ends at the selected time with zero offset and starts the before
            // time earlier, so METARs cover the past while TAFs cover the future.
            VariableUnitTime metarsEndTime = new VariableUnitTime(0L, VariableUnitTime.MINUTES_UNITS);
            meteorogramRetriever.setMetarTimeRange(metarsStartTime.getMillisecondsValue(),
                                                   metarsEndTime.getMillisecondsValue());
            SpdbServerUrlFinder finder =
                new SpdbServerUrlFinder(metarsStartTime, metarsEndTime,
                                        config.getTimeController(), metarsUrl);
            metarLayer.setDataDescFinder(finder);
            SpdbMetarRetriever retriever = new SpdbMetarRetriever();
            retriever.setRequestType(2);
            retriever.setTimeMarginMins(0.0F); // No time margin
            retriever.setUseStandardUnits(true);
            metarLayer.setRetriever(retriever);

            // Add to meteorogram retriever
            meteorogramRetriever.setMetarDataLayer(metarLayer);

            // Create view
            metarsView = new DataLayerView();
            metarsView.setDataLayer(metarLayer);
            // Add the metarsView (a non-geographic view) to the Data layer container view
            // so that it gets notified of timeUpdate.
            config.getDLContainerView().addDataLayerView(metarsView);

        } catch (Exception e) {
            throw new HandlerException("Error creating metars datalayer.", e);
        }
        // Set it in the tool
        tool.setMetarsDataLayerView(metarsView);

        // Set the view's datalayer in the MeteorogramView. This connects up the view
        // and the data layer
        for (MeteorogramView view : frame.getViews()) {
            // Only icon views are bound, to the METAR layer. Other views are left as they are.
            // metarsView cannot be null here, because a failure above has already thrown.
            if (view instanceof MeteorogramIconView) {
                MeteorogramIconView iconView = (MeteorogramIconView) view;
                iconView.getDataLayerView().setDataLayer(metarsView.getDataLayer());
            }
        }

        // =========== The Meteorogram data layer ==================

        // Set up the finder and retriever to be used by the meteorogram data layer.
        // The Retriever retrieves all metars and tafs at a particular
        // lon, lat in the time range.
        NowTemporalUrlDataDescFinderImpl finder = new NowTemporalUrlDataDescFinderImpl();
        // The meteorogram finder takes the METAR location as its server URL. The TAF location is
        // not used here.
        finder.setServerUrl(metarsUrl.toString());
        finder.setTimeBeforeNow(_beforeTime);
        finder.setTimeAfterNow(_afterTime);
        // The hours values are truncated to int. A before time of 75 minutes has an hours value of
        // 1.25 and becomes 1 here, while setTimeBeforeNow keeps the full 75 minutes.
        finder.setTimeRange(new JadeTimeRange((int) _beforeTime.getHoursValue(),
                                              (int) _afterTime.getHoursValue()));
        try {
            meteorogramDataLayer.setDataDescFinder(finder);
            meteorogramDataLayer.setRetriever(meteorogramRetriever);
        } catch (InvalidFinderException e) {
            throw new HandlerException("Invalid finder encountered when handling element: "
                + MeteorogramHandler.METEOROGRAM_TOOL_ELEM);
        } catch (InvalidRetrieverException e) {
            throw new HandlerException("Invalid retriever encountered when handling element: "
                + MeteorogramHandler.METEOROGRAM_TOOL_ELEM);
        }

        // ============== Tool ================

        // The maximum distance from the click point to search for METARs and TAFs
        String maxRadius =
            HandlerUtils.getOptionalAttributeString(jadeiteElement,
                                                    MeteorogramHandler.MAX_RADIUS_ATTR);
        // When the attribute is absent, the tool keeps its own search radius.
        if (maxRadius != null) {
            Measure distance = MeasureParser.parseDistance(maxRadius);
            try {
                Measure distanceInKm = distance.to(Unit.KILOMETERS_UNIT);
                // The cast truncates. 2.5 miles converts to about 4.02 km and becomes a radius of
                // 4.
                tool.setMaxSearchRadius((int) distanceInKm.getValue());
            } catch (ConversionException e) {
                LoggerUtils.logStackTrace(_log, e);
                throw new HandlerException("Could not convert '" + distance.getUnit().getSymbol()
                    + " into kilometers", e);
            }
        }

        // Whether the window is displayed on start-up
        String isVisibleStr =
            HandlerUtils.getBooleanAttributeString(jadeiteElement,
                                                   MeteorogramHandler.VISIBLE_ATTR, false);
        if (isVisibleStr != null) {
            // Any text other than "true", in any case, gives false.
            _isVisibleOnLoad = Boolean.parseBoolean(isVisibleStr);
        }

        //  location of the meteorogram frame
        String positionStr =
            HandlerUtils.getOptionalAttributeString(jadeiteElement,
                                                    MeteorogramHandler.WINDOW_POSITION_ATTR);
        if (positionStr != null) {
            // Expects an "x,y" integer pair. For example, "100,200" places the frame at x=100,
            // y=200.
            int[] position = HandlerUtils.getOrderedPairInt(positionStr);
            tool.getMeteorogramFrame().setLocation(position[0], position[1]);
        } else {
            // Without windowLocation, the frame goes to the screen origin.
            tool.getMeteorogramFrame().setLocation(MeteorogramHandler.DEFAULT_WINDOW_X_LOCATION,
                                                   MeteorogramHandler.DEFAULT_WINDOW_Y_LOCATION);
        }

        // Set the time controller that they will be managed by
        tool.getMeteorogramFrame().setTimeController(config.getTimeController());

        // Keep a reference to the tool
        _meteorogramTool = tool;

        // Set flag indicating that the meteorogram exists.
        config.setMeteorogramEnabled(true);

        // Add the tool to the tool config.
        Image img = jam.getImageDictionary().getImage("meteorogram_tool_image");
        AbstractButton button =
            new MouseToolToggleButton(tool, img, "Meteorogram Tool");
        button.setMargin(HandlerUtils.getMargin(img.getWidth(null), img.getHeight(null), 30));
        // The tool is registered under the same id that was used to fetch it from JAM.
        config
            .getToolConfig()
            .setToolInfo(MeteorogramHandler.METEOROGRAM_TOOL_ID, tool, button);
    }

    /**
     * Returns true if the pop-up window should be displayed at start up.
     */
    public boolean isVisibleOnLoad() {
        return _isVisibleOnLoad;
    }

    /**
     * Get XML element name for this XMLizable.
     */
    @Override
    public String getXMLElementName() {
        return "Handler";
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler#getStateXml()
     */
    @Override
    public String getStateXml() {
        // Nothing is saved unless handleElement completed.
        if (_meteorogramTool == null) {
            return null;
        }

        // Build an xml string.
        StringBuilder builder = new StringBuilder();
        builder.append("<MeteorogramTool ");
        // The attribute names match those read by handleElement, so the string can be fed back in
        // as configuration.
        builder.append("metarsLocation=\"" + _metarsUrl + "\" ");
        builder.append("tafsLocation=\"" + _tafsUrl + "\" ");
        // Written as relative time strings so they parse back through TimeParser.parseTime.
        builder.append("before=\"" + TimeParser.getRelativeTimeString(_beforeTime) + "\" ");
        builder.append("after=\"" + TimeParser.getRelativeTimeString(_afterTime) + "\" ");
        // Records whether the frame is visible now, not the startup flag, together with its
        // current screen position.
        String visible = _meteorogramTool.getMeteorogramFrame().isVisible() ? "true" : "false";

        String position =
            _meteorogramTool.getMeteorogramFrame().getX() + ","
                + _meteorogramTool.getMeteorogramFrame().getY();

        builder.append("visible=\"" + visible + "\" ");
        builder.append("windowLocation=\"" + position + "\" ");
        builder.append("/>" + "\n");

        return builder.toString();

    }

}
