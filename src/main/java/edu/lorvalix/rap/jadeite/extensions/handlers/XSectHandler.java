/*
 * Reads the XSections configuration element into a cross-section controller, and later writes the
 * controller's current state back out in the same element form. resolveXMLObjectRefs must run
 * first. It stores the object ids that handleElement then looks up in the JAM to reach the
 * cross-section controller, the main and cross-section container views, and the view factory.
 * handleElement builds XSectPath objects from Path and Waypoint children, records window settings,
 * picks the default path, and configures altitude, grid and zoom options. getStateXml reads the
 * controller's paths and current path, plus the frame given through setXSectFrame, to rebuild the
 * element.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerIntervalImpl;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.extensions.mdv.controller.AltitudeControllerMdvDataDrivenDecorator;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.tool.xsect.XSectDataLayerView;
import edu.lorvalix.rap.jade.view.tool.xsect.XSectDataLayerViewFactory;
import edu.lorvalix.rap.jade.view.tool.xsect.XSectJFrameBuilder;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * XSectHandler is responsible for handling the creation of the XSections as specified by a Handler element
 * in JadeXML. The visibility, position and predefined paths of the XSection window is specified in the Handler
 * element of the JadeXML file.
 *
 */
public class XSectHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler {

    /**
     * Returned by getHelpText. The attribute names it lists match the constants below, so renaming
     * a constant also means updating its entry here.
     */
    private static final String HELP_TEXT =
            "<XSections> element (optional, only one of these allowed):\n"
                    + "This section MUST appear *below* the Layer definitions!\n"
                    + "\n"
                    + "   visible              = Optional.  If true, the window is displayed on start-up. Default is false\n"
                    + "   windowLocation       = Optional.  The x,y screen coordinate where the window should be displayed\n"
                    + "   windowSize           = Optional.  The size of the window (length,height)\n"
                    + "   defaultPath          = Optional.  Name of Path to display on startup\n"
                    + "   dataDrivenProperties = Optional.  If true, altitude's range and levels will be dynamically\n"
                    + "                          set according to selected/on layer's cross section vertical units,\n"
                    + "                          which may differ from the vertical units of the main map. Defaults to false.\n"
                    + "   enableZoom           = Optional.  Set to 'none,' 'rubberband,' or 'doubleclick' to enable zooming in the XSect."
                    + "   showGridLines        = Optional. If true, draws horizontal and vertical grid lines matching the axes."
                    + "   minAlt               = Optional. If true, limits the extent of the default altitude shown to be no less than the given altitude."
                    + "                          If the given value is followed by a unit name, conversion will be done to the current dataset's units."
                    + "   maxAlt               = Optional. If true, limits the extent of the default altitude shown to be no more than the given altitude"
                    + "                          If the given value is followed by a unit name, conversion will be done to the current dataset's units.\n"
                    + " <Path> element (optional, represents a preconfigured xsect path. Zero or more allowed.  Leave this out to enable arbitrary,\n"
                    + "                 user-entered cross sections.)\n"
                    + "   name             = name attribute for the xsection Path element\n"
                    + "\n"
                    + " <Waypoint> element (2 or more elements required for each <Path>. Ordered waypoints for the path.)\n"
                    + "   lat              = Latitude of Waypoint (required).\n"
                    + "   lon              = Longitude of Waypoint (required).\n"
                    + "   name             = Name of Waypoint (optional).\n"
                    + "\n"
                    + "  Use nested form:\n"
                    + "\n"
                    + "    <XSections>\n"
                    + "      <Path name=\"pathName\">\n"
                    + "         <Waypoint lat=\"23.45\" lon=\"123.45\" name=\"waypointName1\" />\n"
                    + "         <Waypoint lat=\"12.34\" lon=\"123.45\" name=\"waypointName2\" />\n"
                    + "      </Path>\n"
                    + "    </XSections>";

    /**
     * Name of the one element this handler claims. It is also the root element name that
     * getStateXml writes, so saved state can be read back by handleElement.
     */
    private final static String XSECTIONS_ELEM = "XSections";

    public static final Logger _log = Logger.getLogger(
            XSectHandler.class.getName());

    /**
     * Names of attributes on the handler's own element whose values are JAM object ids.
     * resolveXMLObjectRefs reads the controller, main view, xsect view and factory ids.
     */
    public static final String XSECT_CONTROLLER_ID_ATTR = "xsectControllerId";
    public static final String XSECT_PATH_DLVIEW_ID_ATTR = "xsectPathDataLayerViewId";
    public static final String MAIN_DLCV_ID_ATTR = "mainDLCViewId";
    public static final String XSECT_DLCV_ID_ATTR = "xsectDLContainerViewId";
    public static final String XSECT_DLCV_FACTORY_ID_ATTR = "xsectDLViewFactoryId";

    /**
     * Optional attributes of the XSections element. handleElement reads them, but getStateXml does
     * not write them back.
     */
    private static final String DATA_DRIVEN_PROPERTIES_ATTR = "dataDrivenProperties";
    private static final String SHOW_GRID_LINES_ATTR = "showGridLines";
    private static final String ENABLE_ZOOM_ATTR = "enableZoom";
    private static final String MIN_ALT_ATTR = "minAlt";
    private static final String MAX_ALT_ATTR = "maxAlt";

    private static final String PATH_ELEM = "Path";
    private static final String NAME_ATTR = "name";

    // Waypoint constants
    private static final String WAYPOINT_ELEM = "Waypoint";
    private static final String LAT_ATTR = "lat";
    private static final String LON_ATTR = "lon";
    /**
     * Waypoint labels share the plain name attribute with Path elements.
     */
    private static final String WAYPOINT_NAME_ATTR = NAME_ATTR;

    // Window parameter attributes
    private static final String VISIBLE_ATTR = "visible";
    /**
     * These four are the only XSections attributes getStateXml writes back. Saved state keeps
     * window and path choices but not altitude, grid or zoom settings.
     */
    private static final String WINDOW_POSITION_ATTR = "windowLocation";
    private static final String WINDOW_SIZE_ATTR = "windowSize";
    private static final String DEFAULT_PATH_ATTR = "defaultPath";

    /**
     * Prefix for unnamed paths; handleElement appends a number to it.
     */
    private static final String PATH_NAME_DEFAULT = "XSect Path";

    /**
     * Filled once in the constructor with the single XSections name.
     */
    private List<String> _handledElementNames = new ArrayList<String>();
    /**
     * Window defaults parsed by handleElement. Each stays at its initial value when its attribute
     * is absent.
     */
    private boolean _isVisibleOnLoad = false;
    private int[] _defaultWindowLocation = null;
    private int[] _defaultWindowSize = null;
    private XSectPath _defaultPath = null;

    /**
     * Set by handleElement from the JAM; until then getStateXml returns null.
     */
    private XSectController _xSectController;
    /**
     * Set only through setXSectFrame. While it is null, getStateXml omits the visible, location
     * and size attributes.
     */
    private JFrame _xSectFrame;
    /**
     * Created only when dataDrivenProperties is true, wrapping the cross-section interval altitude
     * controller.
     */
    private AltitudeControllerMdvDataDrivenDecorator _altitudeControllerDecorator =
        null;

    /**
     * JAM ids filled by resolveXMLObjectRefs. If handleElement runs before that, it looks up these
     * empty strings as they are.
     */
    private String _xsectControllerId = "";
    private String _mainDLCViewId = "";
    private String _xsectDLCViewId = "";
    private String _xsectDLCViewFactoryId = "";

    public XSectHandler() {
        super();
        _handledElementNames.add(XSECTIONS_ELEM);
    }

    /**
     * @return the _isVisibleOnLoad
     */
    public boolean isVisibleOnLoad() {
        return _isVisibleOnLoad;
    }


    /**
     * @return the _defaultWindowLocation
     */
    public int[] getDefaultWindowLocation() {
        // Returns the handler's own array, not a copy, so a caller's changes show in later reads.
        // It is null when windowLocation was absent.
        return _defaultWindowLocation;
    }

    /**
     * @return the _defaultWindowSize
     */
    public int[] getDefaultWindowSize() {
        // Same sharing as the location array; null when windowSize was absent.
        return _defaultWindowSize;
    }

    /**
     * @return the _defaultPath
     */
    public XSectPath getDefaultPath() {
        // The classic path whose name matched defaultPath, or null when that attribute was absent.
        return _defaultPath;
    }

    @Override
    public List<String> getHandledElementNames() {
        // Returns the live list, so callers see and can change the handled names.
        return _handledElementNames;
    }

    @Override
    public String getHelpText() {
        return HELP_TEXT;
    }

    @Override
    public String getXMLElementName() {
        // Name of the handler's own configuration element, distinct from the XSections element it
        // handles.
        return "Handler";
    }

    @Override
    public void resolveXMLObjectRefs(Element rootElement, Map bucket)
            throws Exception {
        super.resolveXMLObjectRefs(rootElement, bucket);
        // The four required ids are only stored here. The objects themselves are fetched from the
        // JAM later, in handleElement.
        Attribute xsectControllerId = JadeXMLUtils.getReqdAttribute(rootElement, XSECT_CONTROLLER_ID_ATTR);
        _xsectControllerId = xsectControllerId.getValue();
        Attribute mainDLCVIdAttr  = JadeXMLUtils.getReqdAttribute(rootElement, MAIN_DLCV_ID_ATTR);
        _mainDLCViewId = mainDLCVIdAttr.getValue();
        Attribute xsectDLCVIdAttr = JadeXMLUtils.getReqdAttribute(rootElement, XSECT_DLCV_ID_ATTR);
        _xsectDLCViewId = xsectDLCVIdAttr.getValue();
        Attribute xsectDLCVFactoryIdAttr = JadeXMLUtils.getReqdAttribute(rootElement, XSECT_DLCV_FACTORY_ID_ATTR);
        _xsectDLCViewFactoryId = xsectDLCVFactoryIdAttr.getValue();
    }

    @Override
    public void handleElement(Element element, JAM jam, JadeiteConfig config)
            throws HandlerException {
        // Cross sections are enabled in the config before any check, so the flag stays set even if
        // the controller lookup below throws.
        config.setXSectEnabled(true);
        Object xsectControllerObj = jam.get(_xsectControllerId);
        // instanceof also rejects a null lookup, so a missing id and an object of the wrong type
        // both end in the same HandlerException.
        if(xsectControllerObj instanceof XSectController) {
            _xSectController = (XSectController)xsectControllerObj;
        } else {
            throw new HandlerException(this.getClass().getName() + " could "
                    + "not find a XSectController with id = "
                    + _xsectControllerId);
        }
        // Path elements are handled before defaultPath, so that attribute can name a path defined
        // in this same element.
        List<Element> pathElems = element.getChildren(PATH_ELEM);

        for (Element pathElem : pathElems) {
            XSectPath path = new XSectPath();

            // Set this path's name
            Attribute pathNameAttr = pathElem.getAttribute(NAME_ATTR);
            if (pathNameAttr != null) {
                path.setName(pathNameAttr.getValue());
            } else {
                // The number appended is the count of classic paths the controller holds at this
                // moment. With two already held, the name is "XSect Path 2".
                path.setName(PATH_NAME_DEFAULT + " "
                        + _xSectController.getClassicPaths().size());
            }

            List<Element> wayPointElems = pathElem.getChildren(WAYPOINT_ELEM);
            for (Element wayPtElem : wayPointElems) {
                // Gather all information about this waypoint for validation
                String latStr = HandlerUtils.getDoubleAttributeString(wayPtElem,
                        LAT_ATTR, true);
                String lonStr = HandlerUtils.getDoubleAttributeString(wayPtElem,
                        LON_ATTR, true);
                String nameStr = HandlerUtils.getOptionalAttributeString(
                        wayPtElem, WAYPOINT_NAME_ATTR);
                double lat = Double.parseDouble(latStr);
                double lon = Double.parseDouble(lonStr);

                // LonLatPoint takes longitude first, the reverse of the attribute order. For
                // lat="23.45" lon="123.45" the point is built as (123.45, 23.45).
                LonLatPoint wayPt = new LonLatPoint(lon, lat);
                // Named waypoints use the two-argument add. Waypoints are added in document order,
                // which sets their order along the path.
                if (nameStr != null) {
                    path.addWayPoint(wayPt, nameStr);
                } else {
                    path.addWayPoint(wayPt);
                }
            }

            // Add this path to the XSectController
            _xSectController.addClassicPath(path);
            // Called after addClassicPath for the same path. getStateXml later reads the
            // classic-path list back when saving.
            _xSectController.addClassicPathIdentifiers(path);
        }

        // Read window parameters
        String isVisibleStr = HandlerUtils.getBooleanAttributeString(element,
                VISIBLE_ATTR, false);
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text gives
        // false.
        if (isVisibleStr != null) {
            _isVisibleOnLoad = Boolean.parseBoolean(isVisibleStr);
        }

        String positionStr = HandlerUtils.getOptionalAttributeString(element,
                WINDOW_POSITION_ATTR);
        if (positionStr != null) {
            // Expects the same "x,y" form that getStateXml writes, for example "100,200".
            int[] position = HandlerUtils.getOrderedPairInt(positionStr);
            _defaultWindowLocation = position;
        }

        String sizeStr = HandlerUtils.getOptionalAttributeString(element,
                WINDOW_SIZE_ATTR);
        if (sizeStr != null) {
            // Same pair form, here read as width,height.
            int[] size = HandlerUtils.getOrderedPairInt(sizeStr);
            _defaultWindowSize = size;
        }

        String defaultPath = HandlerUtils.getOptionalAttributeString(element,
                DEFAULT_PATH_ATTR);
        if (defaultPath != null) {
            // Only the classic paths are searched. When names repeat, the first path whose name
            // equals defaultPath is used.
            XSectPath xpathDefault = null;
            for (XSectPath xpath : (List<XSectPath>) _xSectController.getClassicPaths()) {
                if (defaultPath.equals(xpath.getName())) {
                    xpathDefault = xpath;
                    break;
                }
            }

            if (xpathDefault == null) {
                throw new HandlerException("Could not find path '"
                        + defaultPath + "' named in the <"
                        + XSECTIONS_ELEM + "> element");
            }
            _defaultPath = xpathDefault;
            // Makes the found path current on the controller, so getStateXml will write it back as
            // defaultPath.
            _xSectController.setCurrentPath(_defaultPath);
        }

        // The casts assume the ids name two container views and an XSectDataLayerViewFactory in
        // the JAM.
        DLContainerView mainDLCV  = (DLContainerView) jam.get(_mainDLCViewId);
        DLContainerView xsectDLCV = (DLContainerView) jam.get(_xsectDLCViewId);

        XSectDataLayerViewFactory xsectDLCVFactory =
            (XSectDataLayerViewFactory) jam.get(_xsectDLCViewFactoryId);

        //=================== verticalCoordSysGroup stuff ========================
        // set default for all existing XSection data layer views in order of their DLCV
        for (DataLayerView dlView : xsectDLCV.getDataLayerViews()) {
            // Only XSectDataLayerView entries get the sync setting; other view types in the
            // container are skipped. Views added to the container after this loop are not reached
            // by it.
            if (!(dlView instanceof XSectDataLayerView)) { continue; }
            XSectDataLayerView xsectView = (XSectDataLayerView) dlView;
            xsectView.setSyncWithParentsCSGroup(
                xsectDLCVFactory.isSyncViewsWithParentsCSGroup());
        }
        //========================================================================

        //=================== Data-Driven Properties stuff =======================
        Attribute dataDrivenPropsAttr = element.getAttribute(DATA_DRIVEN_PROPERTIES_ATTR);
        boolean useDataDrivenProps = false;
        // An absent attribute leaves data-driven mode off. A value present but not parsable as a
        // boolean aborts with a HandlerException instead of falling back to false.
        if(dataDrivenPropsAttr != null) {
            try {
                useDataDrivenProps = dataDrivenPropsAttr.getBooleanValue();
            } catch (DataConversionException e) {
                String msg = "XSections handler could not parse \"" +
                    DATA_DRIVEN_PROPERTIES_ATTR + "\" attribute.";
                throw new HandlerException(msg);
            }
        }

        // If the map has its own altitude controller, copy its units and
        // range into the xsect altitude controller.
        AltitudeController xsectAltCtl =
            _xSectController.getXSectJFrameBuilder().getAltitudeController();
        // The map's controller is found under the fixed id altitude_controller.
        Object mapAltCtl = jam.get("altitude_controller");
        if(mapAltCtl instanceof AltitudeController) {
            // Copying is skipped when both names refer to the same controller. The range is copied
            // into a new DoubleRange and the units are cloned, so the xsect controller is not
            // handed the map's own instances.
            if(xsectAltCtl != null && !mapAltCtl.equals(xsectAltCtl)) {
                AltitudeController masterAltCtl = (AltitudeController) mapAltCtl;
                xsectAltCtl.setUnits((Unit)masterAltCtl.getUnits().clone());
                xsectAltCtl.setMinMaxRange(
                    new DoubleRange(masterAltCtl.getMinMaxAltitudeRange()));
            }
        }
        //-----------------

        // Data-driven properties need a separate interval altitude controller
        // for the cross section, which gets wrapped in a data-driven decorator.
        if(useDataDrivenProps) {
            // Data-driven mode needs an xsect altitude controller distinct from the map's. When
            // the map has no altitude controller, any non-null xsect controller passes this test.
            if(xsectAltCtl != null && !xsectAltCtl.equals(mapAltCtl)) {
                if(xsectAltCtl instanceof AltitudeControllerIntervalImpl) {
                    // The decorator wraps the interval controller together with the cross-section
                    // container view.
                    _altitudeControllerDecorator =
                        new AltitudeControllerMdvDataDrivenDecorator(
                            (AltitudeControllerIntervalImpl)xsectAltCtl,
                            xsectDLCV);
                } else {
                    String msg = "AltitudeController of XSections must be of type " +
                        AltitudeControllerIntervalImpl.class.getName() +
                        " but is of type " + xsectAltCtl.getClass().getName();
                    throw new HandlerException(msg);
                }
            } else {
                throw new HandlerException("XSections cannot be configured "
                        + "with "+DATA_DRIVEN_PROPERTIES_ATTR+" attribute = \"true\" "
                        + "unless there are seperate AltitudeControllers "
                        + "for the main map and cross section. Fix in the JAM.");
            }
        }
        //========================================================================

        //=================== xsect-specific stuff ===============================
        Attribute showGridLinesAttr = element.getAttribute(SHOW_GRID_LINES_ATTR);
        // Only a true value acts. A false value or an absent attribute leaves the builder's grid
        // setting as it was.
        if(showGridLinesAttr != null && Boolean.parseBoolean(showGridLinesAttr.getValue().trim())) {
            _xSectController.getXSectJFrameBuilder().setShowGridLines(true);
        }

        Attribute enableZoomAttr = element.getAttribute(ENABLE_ZOOM_ATTR);
        if(enableZoomAttr != null) {
            // Matching is case-insensitive and trimmed. "none" and any unrecognised value leave
            // the zoom style unchanged.
            String enableZoomString = enableZoomAttr.getValue().toLowerCase().trim();
            if (enableZoomString.equals("rubberband")) {
                _xSectController.getXSectJFrameBuilder().setZoomStyle(XSectJFrameBuilder.ZoomStyle.RUBBER_BAND);
            } else if (enableZoomString.equals("doubleclick")) {
                _xSectController.getXSectJFrameBuilder().setZoomStyle(XSectJFrameBuilder.ZoomStyle.DOUBLE_CLICK);
            }
        }

        // Parse the optional min/max altitude limits, each a number optionally
        // followed by a unit name, and pass them to the xsect altitude controller.
        Attribute minAltAttr = element.getAttribute(MIN_ALT_ATTR);
        Attribute maxAltAttr = element.getAttribute(MAX_ALT_ATTR);
        if((minAltAttr != null) || (maxAltAttr != null)) {
            // Group 1 is digits and dots, and group 2 is an optional non-digit unit name. "1000
            // ft" gives 1000 with unit "ft", and "500" gives 500 with no unit. A leading minus
            // sign does not match, so such a value is skipped and that end is left unset.
            Pattern pattern = Pattern.compile("^ ?([\\d\\.]+) ?(\\D+)? ?$");
            // Only the ends that are supplied are set on this range; the other end keeps the
            // DoubleRange default.
            DoubleRange minMaxAltRange = new DoubleRange();
            Unit minMaxUnits = null;

            try {
                if(minAltAttr != null) {
                    Matcher matcher = pattern.matcher(minAltAttr.getValue());
                    if(matcher.find()) {
                        if(matcher.group(2) != null) {
                            minMaxUnits = UnitManager.getInstance().getUnit(matcher.group(2));
                        }
                        // Text like "1.2.3" passes the pattern but makes parseDouble throw, and
                        // the catch below turns that into a warning.
                        minMaxAltRange.setStart(Double.parseDouble(matcher.group(1)));
                    }
                }

                if(maxAltAttr != null) {
                    Matcher matcher = pattern.matcher(maxAltAttr.getValue());
                    if(matcher.find()) {
                        if(matcher.group(2) != null) {
                            Unit minMaxUnits2 = UnitManager.getInstance().getUnit(matcher.group(2));
                            if((minMaxUnits != null) && (!minMaxUnits.equals(minMaxUnits2))) {
                                // This throw sits inside the try, so a unit mismatch is logged as
                                // a warning and handleElement still returns normally.
                                throw new HandlerException(
                                    "XSections: Units specified for " + MIN_ALT_ATTR +
                                    " (\"" + minMaxUnits + "\") and " + MAX_ALT_ATTR +
                                    " (\"" + minMaxUnits2 + "\") are both given and not equivalent.");
                            }
                            // When only maxAlt names a unit, that unit applies to both ends.
                            minMaxUnits = minMaxUnits2;
                        }
                        minMaxAltRange.setEnd(Double.parseDouble(matcher.group(1)));
                    }
                }

                // This check runs after parsing, so a missing controller is also reported only
                // through the warning below.
                if(xsectAltCtl == null) {
                    throw new HandlerException("XSections could not find XSectAltitudeController.  " +
                        "Check Jade XML configuration for an AltitudeController in the " +
                        "XSectJFrameBuilder.");
                }
                // minMaxUnits is null when neither value named a unit.
                xsectAltCtl.setUserMinMaxRange(minMaxAltRange, minMaxUnits);
            } catch(Exception e) {
                // Every failure in this block, HandlerException included, is logged rather than
                // rethrown, so the min/max limits are simply left unset.
                _log.warning("Couldn't set XSections attribute: " + MIN_ALT_ATTR +
                    " and/or " + MAX_ALT_ATTR + " due to:" + e.getMessage());
            }
        }
        //========================================================================
    }

    @Override
    public String getStateXml() {
        // Null until handleElement has found the controller, so nothing is saved for an
        // unconfigured handler.
        if(_xSectController == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("<" + XSECTIONS_ELEM + " ");

        if (_xSectFrame != null) {
            // Location and size are written as "x,y" and "width,height", the forms handleElement
            // parses back.
            String visible = (_xSectFrame.isVisible() ? "true" : "false");
            String location = _xSectFrame.getX() + "," + _xSectFrame.getY();
            String size = _xSectFrame.getWidth() + "," + _xSectFrame.getHeight();
            builder.append(VISIBLE_ATTR + "=\"" + visible + "\" ");
            builder.append(WINDOW_POSITION_ATTR + "=\"" + location + "\" ");
            builder.append(WINDOW_SIZE_ATTR + "=\"" + size + "\" ");
        }

        XSectPath defaultPath = _xSectController.getCurrentPath();
        // A current path with no waypoints counts as no path, so neither defaultPath nor an extra
        // Path element is written for it.
        if (defaultPath != null && defaultPath.getWayPoints().size() == 0) {
            defaultPath = null;
        }

        if (defaultPath != null) {
            builder.append(DEFAULT_PATH_ATTR + "=\"" + escapeXml(defaultPath.getName()) + "\" ");
        }

        builder.append(">\n");

        List<XSectPath> allPaths = new ArrayList<XSectPath>();
        // Classic paths come first, in the order the controller returns them.
        allPaths.addAll(_xSectController.getClassicPaths());

        // Add the current path to the list (unless it is already there or it has
        // no waypoints).
        if (defaultPath != null && !allPaths.contains(defaultPath)) {
            // A current path that is not among the classic paths is appended, so the saved
            // defaultPath still names a Path in the output.
            allPaths.add(_xSectController.getCurrentPath());
        }

        for (XSectPath path : allPaths) {
            StringBuilder pathBuilder = new StringBuilder();

            pathBuilder.append("  <" + PATH_ELEM + " " + NAME_ATTR + "=\""
                    + escapeXml(path.getName()) + "\">\n");

            List<String> labels = path.getWayPointLabels();
            List<LonLatPoint> waypoints = path.getWayPoints();

            // Sanity check: make sure there are the same number of waypoints
            // and labels (if any)
            if (labels != null && labels.size() != waypoints.size()) {
                // When labels and waypoints differ in count, all names for this path are dropped
                // instead of being paired by index.
                labels = null;
            }

            for (int i = 0; i < waypoints.size(); i++) {
                LonLatPoint point = waypoints.get(i);
                pathBuilder.append("    <" + WAYPOINT_ELEM + " ");
                // Latitude is written before longitude, matching the attribute names handleElement
                // reads.
                pathBuilder.append(LAT_ATTR + "=\"" + point.getLatitude()
                        + "\" ");
                pathBuilder.append(LON_ATTR + "=\"" + point.getLongitude()
                        + "\" ");
                if (labels != null) {
                    pathBuilder.append(WAYPOINT_NAME_ATTR + "=\"" + escapeXml(labels.get(i)) + "\" ");
                }
                pathBuilder.append("/>\n");
            }

            pathBuilder.append("  </" + PATH_ELEM + ">\n");
            builder.append(pathBuilder.toString());
        }

        builder.append("</" + XSECTIONS_ELEM + ">\n");

        return builder.toString();
    }

    public void setXSectFrame(JFrame frame) {
        // Lets getStateXml read the live window's visibility, position and size. Passing null
        // makes it omit them again.
        this._xSectFrame = frame;

    }

    // Only the quote is escaped: configs are read through XMLUtils.replaceQuotedCharsWithEntityReferences, which escapes &, <, > and ' itself.
    private static String escapeXml(String s) {
        // A null name yields null, which the string concatenations in getStateXml write as the
        // text "null".
        if (s == null) {
            return null;
        }
        return s.replace("\"", "&quot;");
    }
}
