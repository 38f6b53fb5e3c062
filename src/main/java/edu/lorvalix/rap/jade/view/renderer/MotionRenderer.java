package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.ScreenPoint;
import edu.lorvalix.rap.jade.model.SpatioTemporalDataLayer;
import edu.lorvalix.rap.jade.model.data.WindPOI;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.jade.xform.XformUtils;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ListConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;
import edu.lorvalix.rap.util.viewConfig.TextConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A renderer for wind (motion) data.
 * Wind data can be drawn as vectors or as wind-barbs.
 */

public class MotionRenderer extends DataLayerRenderer {
    private static final Logger _log = Logger.getLogger(MotionRenderer.class.getName());

    /** The default Id for a CSGroup. */
    public static final String WIND_CSG_ID = "csg_wind";

    /**
     *  A constant holding the Id of the configuration setting that controls
     *  whether wind barbs are displayed.
     */
    public static final String WINDBARB_DISPLAYED_CS_ID = "cs_windbarb_Displayed";

    public static final String WINDBARB_SPACING_CS_ID = "cs_windbarb_Spacing";
    public static final String WINDBARB_THICKNESS_CS_ID = "cs_windbarb_Thickness";
    public static final String WINDBARB_ORIENTATION_CS_ID = "cs_windbarb_orientation";
    public static final String WINDBARB_XSECT_ORIENTATION_CS_ID = "cs_windbarb_xsectOrientation";
    public static final String WINDBARB_SPEED_UNITS_CS_ID = "cs_windbarb_speedUnits";
    public static final String WIND_COLOR_CS_ID = "cs_wind_color";


    /** Orientation strings */
    public static final String ORIENTATION_REL_TO_NORTH = "orientedToNorth";
    public static final String ORIENTATION_REL_TO_PATH = "orientedToFlightPath";
    public static final String ORIENTATION_REL_TO_SCREEN = "orientedToScreen";

    /**
     * Indicates whether to render the speed-label next to each wind barb
     */
    public static final String WINDBARB_SPEED_LABEL_DISPLAYED = "cs_windbarbSpeedLabelDisplayed";

    private static final String WINDBARB_SCALE_CS_ID = "cs_windbarb_scale";
    /**
     * Values and displays are paired by index, so both arrays must keep the same length and order.
     */
    private static final String[] _barbOrientVals = {ORIENTATION_REL_TO_NORTH,
            ORIENTATION_REL_TO_SCREEN};
    private static final String[] _barbOrientDisplays = {"to North", "to top of screen"};
    private static final String[] _xsectBarbOrientVals = {ORIENTATION_REL_TO_NORTH,
            ORIENTATION_REL_TO_PATH};
    private static final String[] _xsectBarbOrientDisplays = {"to North", "to flight path"};

    /** An attribute indicating values in the configuration data */
    public static final String DRAWING_TYPE_ATTRIBUTE = "drawingType";

    /**
     * The value for the drawingType attribute indicating that a vector
     * representation is being used.
     */
    public static final String VECTOR_DRAWING_TYPE = "vector";

    /**
     * The value for the drawingType attribute indicating that a wind barb
     * representation is being used.
     */
    public static final String BARB_DRAWING_TYPE = "barb";

    /**
     * The POI renderer that renders each wind point
     */
    private POIRenderer _poiRenderer = new WindVectorRenderer();


    /** Tool tip information for the points drawn in the last render */
    private List _toolTipInfos = new ArrayList();

    /** Public no arg constructor */
    public MotionRenderer() {
        super();
        // Tool tips for the drawn points are marked up with the simple renderer unless replaced.
        setToolTipRenderer(new SimpleToolTipRenderer());
    }

    /**
     * Copy constructor.
     *
     * @param renderer the renderer to copy
     * @param settings settings for the copy
     */
    public MotionRenderer(MotionRenderer renderer, CopySettings settings) throws Exception {
    }

    /*
     * @see edu.lorvalix.rap.util.transfer.Transferable#copy(edu.lorvalix.rap.util.transfer.CopySettings)
     */
    public Object copy(CopySettings settings) throws Exception {
        MotionRenderer copy = null;
        try {
            copy = new MotionRenderer(this, settings);

            /* final detail of copying is to initialize Bucket */
            if ((null != settings) && (settings.isValueTrue("key_GenerateJamId"))) {
                // Registers the copy in the bucket under this renderer's JAM id. This is skipped
                // when settings is null or "key_GenerateJamId" is not true.
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
        } catch (Exception e) {
            // Every failure, including one from initInBucket, is rethrown as a TransferException
            // that names this renderer's id.
            throw new TransferException("Could not copy MotionRenderer " + getId() + ": " + e);
        }

        return (copy);
    }

    // ************************************************
    // *                                              *
    // * P R O P E R T I E S   A N D   P R I V A T E  *
    // *                                              *
    // ************************************************

    /**
     * Gets the configuration settings group for this renderer, creating it
     * if it does not exist yet.
     *
     * @return the configuration settings for this renderer.
     */
    public CSGroup getCSGroup() {
        // The default group is built only when none is stored yet, for example when none was
        // deserialized from XML.
        CSGroup ourGroup = super.getCSGroup();
        if (null == ourGroup) {
            try {
                ourGroup = new SimpleCSGroup();
                ourGroup.setName(WIND_CSG_ID);

                ConfigSetting windBarbDisplayedCS =
                        new BooleanConfigSetting(true);
                windBarbDisplayedCS.setId(WINDBARB_DISPLAYED_CS_ID);
                windBarbDisplayedCS.setLabel(
                        "Show wind barbs");
                ourGroup.addConfigSetting(windBarbDisplayedCS);

                /*  Create the spacing configuration setting */
                ConfigSetting windBarbSpacingCS = new TextConfigSetting("11",
                        new TextConfigRestriction("^(-)*([0-9])*$", true));
                // Default spacing is 11. The pattern accepts digits after any number of minus
                // signs and also accepts an empty string. render() parses the value with
                // Integer.parseInt and draws nothing if parsing fails.
                windBarbSpacingCS.setId(WINDBARB_SPACING_CS_ID);
                ourGroup.addConfigSetting(windBarbSpacingCS);

                /*  Create the scale configuration setting */
                ConfigSetting windBarbScaleCS =
                        new TextConfigSetting("25", new TextConfigRestriction("^([0-9])*$", true));
                // Default scale is 25, digits only. render() applies it only when the POI renderer
                // is a WindBarbRenderer.
                windBarbScaleCS.setId(WINDBARB_SCALE_CS_ID);
                ourGroup.addConfigSetting(windBarbScaleCS);

                Map hashMapOrientation = new HashMap();
                ConfigSetting barbOrientationCS =
                        new ListConfigSetting(_barbOrientVals, _barbOrientDisplays,
                                new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT, true));
                // The main map offers north or screen orientation. The cross-section setting below
                // offers north or flight path instead.
                barbOrientationCS.setLabel("Main map barbs oriented");
                barbOrientationCS.setId(WINDBARB_ORIENTATION_CS_ID);
                barbOrientationCS.setHelpString(
                        "edu/lorvalix/rap/jade/view/tool/xsect/barbsHelp.html");
                barbOrientationCS.setHelpType("URL");
                ourGroup.addConfigSetting(barbOrientationCS);

                Map hashMapXSectOrientation = new HashMap();
                ConfigSetting xsectBarbOrientationCS =
                        new ListConfigSetting(_xsectBarbOrientVals, _xsectBarbOrientDisplays,
                                new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT, true));
                xsectBarbOrientationCS.setLabel("X-section barbs oriented");
                xsectBarbOrientationCS.setId(WINDBARB_XSECT_ORIENTATION_CS_ID);
                xsectBarbOrientationCS.setHelpString(
                        "edu/lorvalix/rap/jade/view/tool/xsect/xsectBarbsHelp.html");
                xsectBarbOrientationCS.setHelpType("URL");
                ourGroup.addConfigSetting(xsectBarbOrientationCS);

                /* color configuration setting */
                ColorConfigSetting barbColorCS = new ColorConfigSetting("Black");
                barbColorCS.setLabel("Color of wind barbs/vectors");
                barbColorCS.setId(WIND_COLOR_CS_ID);
                ourGroup.addConfigSetting(barbColorCS);

                ConfigSetting windBarbSpeedLabelsDisplayedCS =
                        new BooleanConfigSetting(false);
                windBarbSpeedLabelsDisplayedCS.setId(WINDBARB_SPEED_LABEL_DISPLAYED);
                windBarbSpeedLabelsDisplayedCS.setLabel(
                        "Show wind speed labels on wind barbs");
                ourGroup.addConfigSetting(windBarbSpeedLabelsDisplayedCS);

                /* wind vector thickness configuration setting */
                int lineThickness = getLineThickness();
                // The default thickness is taken from whichever POI renderer is current when the
                // group is first built.
                TextConfigSetting windBarbThicknessCS = new TextConfigSetting("" + lineThickness,
                        new TextConfigRestriction("^(-)*([0-9])*$", true));
                windBarbThicknessCS.setId(WINDBARB_THICKNESS_CS_ID);
                windBarbThicknessCS.setLabel("Line thickness of wind barbs/vectors");
                ourGroup.addConfigSetting(windBarbThicknessCS);

                // The group is stored before cacheState so that the cached state belongs to the
                // group later returned by super.getCSGroup().
                setCSGroup(ourGroup);
                ourGroup.cacheState();

            } catch (ConfigException ce) {
                LoggerUtils.logStackTrace(_log, ce);
            }
        }

        // This runs on every call, so a group loaded from XML without the units setting also gains
        // it.
        updateWindSpeedUnitsGroup(ourGroup);

        // Returns the stored group, not the local one. If building failed above, nothing was
        // stored.
        return super.getCSGroup();
    }

    /**
     * Considers whether a Unit group for wind barb units needs to be added to
     * the indicated CSG. If so, then the new ConfigSetting is added to
     * the group and the group is committed.
     *
     * @param csg - the CSGroup to update if needed.
     */
    protected void updateWindSpeedUnitsGroup(CSGroup csg) {
        // add to chooser list with available speed units if not there
        if (csg.getConfigSetting(WINDBARB_SPEED_UNITS_CS_ID) == null) {
            try {
                // Speed units come from this renderer's JAM, using the first type of the SPEED
                // category.
                UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId())
                        .getUnitManager();
                Unit[] speedUnits =
                        unitMgr.getUnits(UnitCategory.SPEED.getTypes()[0]);
                String symbol = null;
                // With no speed units nothing is added, and the next getCSGroup call tries again.
                if (speedUnits.length > 0) {
                    String[] speedUnitVals = new String[speedUnits.length];
                    String[] speedUnitDisplays = new String[speedUnits.length];
                    for (int i = 0; i < speedUnits.length; i++) {
                        symbol = speedUnits[i].getSymbol();
                        speedUnitVals[i] = symbol;
                        // The stored value is the symbol and the display is "name (symbol)".
                        speedUnitDisplays[i] = speedUnits[i].getName() + " (" + symbol + ")";
                    }

                    ConfigSetting barbUnitCS = new ListConfigSetting(speedUnitVals,
                            speedUnitDisplays,
                            new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT, true));
                    barbUnitCS.setLabel("Wind barb units");
                    barbUnitCS.setId(WINDBARB_SPEED_UNITS_CS_ID);
                    // The first unit listed is selected by default.
                    barbUnitCS.setSelectedValue(speedUnitVals[0]);
                    csg.addConfigSetting(barbUnitCS);
                    // Commit, then cache, so the new setting becomes part of the committed and
                    // cached state.
                    csg.commit();
                    csg.cacheState();
                }
            } catch (Exception exc) {
                // Failures are only logged. Because the setting is still absent, the next call
                // retries.
                _log.warning(
                        "AzWindMdvRenderer.getCSGroup() could not build alternate wind-barb Units list: " +
                                exc);
            }
        }
    }

    /**
     * Returns the line thickness of the current POI renderer, or 1 if it has none.
     */
    public int getLineThickness() {
        // Returns 1 for any POI renderer that is neither a barb nor a vector renderer.
        if (_poiRenderer instanceof WindBarbRenderer) {
            return ((WindBarbRenderer)_poiRenderer).getLineThickness();
        } else
            if (_poiRenderer instanceof WindVectorRenderer) {
                return ((WindVectorRenderer)_poiRenderer).getLineThickness();
            }

        return 1;
    }

    /** Returns a collection of ToolTipInfo objects for this drawn layer. */
    public Collection getToolTipInfos() {
        // This is the live list, not a copy. render() clears it at the start and appends one entry
        // per drawn point.
        return (_toolTipInfos);
    }

    // ****************************************
    // *                                      *
    // * X M L I M P L E M E N T A T I O N    *
    // *                                      *
    // ****************************************

    /**
     * Resolves XML object references to the given JAM bucket and selects the
     * POI renderer from the drawing type attribute.
     *
     * @param element    -    The XML document's root data
     * @param bucket -    Map object to tie to instantiated JAM objects
     *
     * @throws Exception -    When required data elements are missing
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        super.resolveXMLObjectRefs(element, bucket);
        Attribute drawingType = element.getAttribute(DRAWING_TYPE_ATTRIBUTE);
        // A missing attribute means barbs, and any value other than "barb" or "vector" is
        // rejected.
        if ((drawingType == null) || (drawingType.getValue().equals(BARB_DRAWING_TYPE))) {
            _poiRenderer = new WindBarbRenderer();
        } else if (drawingType.getValue().equals(VECTOR_DRAWING_TYPE)) {
            _poiRenderer = new WindVectorRenderer();
        } else {
            throw new ConfigException("AzWindMdvRenderer must have \"" +
                    VECTOR_DRAWING_TYPE +
                    "\" or \"" + BARB_DRAWING_TYPE +
                    "\" as the \"" + DRAWING_TYPE_ATTRIBUTE +
                    "\" attribute.  Default is \"" +
                    BARB_DRAWING_TYPE + "\".");
        }
    }

    /**
     * Marshals this POIRenderer object to a standard JDOM Element to be included
     * and merged with the rest of the XML output for a view.
     *
     * @return the Element containing this POIRenderer information
     */
    public Element toXML(Map bucket) {

        Element element = super.toXML(bucket);
        // No drawing type is written for other POI renderer types. resolveXMLObjectRefs would then
        // read them back as barbs.
        if (_poiRenderer instanceof WindBarbRenderer) {
            element.setAttribute(DRAWING_TYPE_ATTRIBUTE, BARB_DRAWING_TYPE);
        } else
            if (_poiRenderer instanceof WindVectorRenderer) {
                element.setAttribute(DRAWING_TYPE_ATTRIBUTE, VECTOR_DRAWING_TYPE);
            }

        Color poiColor = null;
        if (_poiRenderer instanceof WindBarbRenderer) {
            poiColor = ((WindBarbRenderer)_poiRenderer).getBarbColor();
        } else
            if (_poiRenderer instanceof WindVectorRenderer) {
                poiColor = ((WindVectorRenderer)_poiRenderer).getVectorColor();
            }

        return element;
    }

    /**
     * Sets the color of the POIs on the Renderer (barb or vector color).
     */
    protected void setColorOnRenderer(Color color) {
        // A null color is ignored, and the renderer keeps its previous color.
        if (color != null) {
            if (_poiRenderer instanceof WindBarbRenderer) {
                ((WindBarbRenderer)_poiRenderer).setBarbColor(color);
            } else
                if (_poiRenderer instanceof WindVectorRenderer) {
                    ((WindVectorRenderer)_poiRenderer).setVectorColor(color);
                }
        }
    }

    // *******************************
    // *                             *
    // * R E N D E R I N G           *
    // *                             *
    // *******************************

    /**
     * Renders the data layer onto the "surface"
     *
     * @param dlView
     * @param layerToRender the data layer that has the data to render - it should
     *                      be a wind layer
     * @param graphics      the two-d graphics element for drawing
     */
    public void render(DataLayerView dlView,
                       DataLayer layerToRender,
                       Graphics graphics)
            throws RendererException {

        // Layers of any other type are logged and skipped without drawing.
        if (!(layerToRender instanceof SpatioTemporalDataLayer)) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Cannot render a " + layerToRender.getClass().getName() +
                            " when expecting a MotionDataLayer in " +
                            "AzWindMdvRenderer.render() for the layer " +
                            layerToRender.getDisplayName());
            return;
        }
        SpatioTemporalDataLayer windLayer = (SpatioTemporalDataLayer)layerToRender;
        // Cleared first so that an early return leaves no tool tips from the previous render.
        _toolTipInfos.clear();
        // getCSGroup() builds the default group on first use. The wind settings live in the
        // sub-group named WIND_CSG_ID.
        CSGroup csg = getCSGroup().getCSGroup(WIND_CSG_ID);
        BooleanConfigSetting windBarbDisplayedCS =
                (BooleanConfigSetting)csg.getConfigSetting(WINDBARB_DISPLAYED_CS_ID);

        // When barbs are hidden, nothing is drawn and the tool tip list stays empty.
        if (!windBarbDisplayedCS.isSelected()) {
            return;
        }

        // Get the barb spacing
        int windBarbConfigSpacing = 0;
        // A spacing value that does not parse aborts the whole render.
        try {
            int windBarbSpacingValue =
                    Integer.parseInt(
                            csg.getConfigSetting(WINDBARB_SPACING_CS_ID).getSelectedValue());
            windBarbConfigSpacing = windBarbSpacingValue;
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
            return;
        }

        // Black is used when the color setting cannot be read.
        Color windColor = Color.BLACK;
        try {
            ColorConfigSetting windBarbColorCS =
                    (ColorConfigSetting)csg.getConfigSetting(WIND_COLOR_CS_ID);
            windColor = windBarbColorCS.getColor();
        } catch (ConfigException e) {
            LoggerUtils.logStackTrace(_log, e);

        }
        setColorOnRenderer(windColor);

        try {
            String windbarbScale = csg.getConfigSetting(WINDBARB_SCALE_CS_ID).getSelectedValue();
            // A non-numeric scale value is logged and the previous scale is kept.
            if (_poiRenderer instanceof WindBarbRenderer) {
                ((WindBarbRenderer)_poiRenderer).setBarbScale(Integer.parseInt(windbarbScale));
            }
        } catch (ConfigException e) {
            LoggerUtils.logStackTrace(_log, e);

        } catch (NumberFormatException e) {
            LoggerUtils.logStackTrace(_log, e);
        }


        // get line thickness configuration setting
        int csLineThickness = 1;
        try {
            csLineThickness =
                    Integer.parseInt(csg.getConfigSetting(WINDBARB_THICKNESS_CS_ID).getSelectedValue());
        } catch (ConfigException e) {
            LoggerUtils.logStackTrace(_log, e);
        } catch (NumberFormatException e) {
            LoggerUtils.logStackTrace(_log, e);
        }

        // The configured thickness is applied to whichever POI renderer type is in use.
        if (_poiRenderer instanceof WindBarbRenderer) {
            ((WindBarbRenderer)_poiRenderer).setLineThickness(csLineThickness);
        } else
            if (_poiRenderer instanceof WindVectorRenderer) {
                ((WindVectorRenderer)_poiRenderer).setLineThickness(csLineThickness);
            }


        /* get value object */
        ValueObject vo = windLayer.getValueObject();
        // A layer without a value object draws nothing.
        if (vo == null) {
            _log.info(getId() + ": null ValueObject.  Not rendering");
            return;
        }

        List motionObjs = (List)vo.getValues();
        // An empty value list draws nothing.
        if (motionObjs.size() < 1) {
            _log.info(getId() + ": no motion objects to render");
            return;
        }

        /* Coordinate stuff */
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        windLayer.getModelSpaceCoordinator();
        XformFactory xformFactory = XformFactory.getInstance();
        Xform world2Screen = xformFactory.createXform(vsc,
                new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
        // Without a world-to-screen transform no point can be placed, so nothing is drawn.
        if (world2Screen == null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    getId() + ":MotionRenderer.render: Xform is null");
            return;
        }

        Space screenSpace = vsc.getSpace(SpaceType.SCREEN);
        double xMax = screenSpace.getXExtent();
        double yMax = screenSpace.getYExtent();

        // One world point is reused for every POI and overwritten each iteration.
        Point2D.Double worldPoint = new Point2D.Double();
        Point2D.Double screenPoint2D = new Point2D.Double();

        _toolTipInfos.clear();

        for (Iterator it = motionObjs.iterator(); it.hasNext(); ) {

            // get next point + check its screen position -- is it even on the
            // screen?

            WindPOI poi = (WindPOI)it.next();
            // Every element of the value list must be a WindPOI, otherwise the cast throws
            // ClassCastException.
            worldPoint.setLocation(poi.getX(), poi.getY());

            // Each transform writes into a fresh Point2D.Double, and the result is cast back to
            // that type.
            screenPoint2D = world2Screen.xform(worldPoint,
                    new Point2D.Double());
            // Points that fall off screen get neither a barb nor a tool tip.
            if (!vsc.isOnScreen(screenPoint2D)) {
                continue;
            }

            // Pixel coordinates are truncated toward zero, for example (12.7, 40.2) becomes (12,
            // 40).
            ScreenPoint screenPoint =
                    new ScreenPoint((int)screenPoint2D.x, (int)screenPoint2D.y);

            float speedValue = poi.getSpeed();
            float azimuthValue = poi.getDir();
            /* the wind barb label should indicate the orientation before
			 * adjusting for whether to orient to North, for the user's reference
			 */
            float mouseOverValue = azimuthValue;

            // The north offset is subtracted only when the main-map orientation is
            // "orientedToNorth". If the lookup fails, the direction stays as read, which is screen
            // orientation.
            try {
                ConfigSetting barbOrientationCS =
                        csg.getConfigSetting(WINDBARB_ORIENTATION_CS_ID);
                if (barbOrientationCS.getSelectedValue().equals(ORIENTATION_REL_TO_NORTH)) {
                    double offsetFromNorth =
                            XformUtils.calculateNorthOffset(screenPoint,
                                    dlView.getViewSpaceCoordinator());
                    // For example, a direction of 90 with a north offset of 10 gives 80.
                    azimuthValue = (float)(azimuthValue - offsetFromNorth);
                }
            } catch (Exception e) {
                LoggerUtils.logStackTrace(_log, e);
                _log.severe(
                        "AzXSectMdvRenderer.render: Could not retrieve wind-barb orientation - using screen orientation by default:\n" +
                                e);
            }

            // A copy carries the adjusted direction, so the layer's own POI is left unchanged.
            _poiRenderer.render(dlView, new WindPOI(poi.getY(), poi.getX(), speedValue, azimuthValue,
                    poi.getUComp(), poi.getVComp()), false, screenPoint, null, graphics);


            // construct a tool tip string
            String windBarbToolTip =
                    "Location: (" + Rounding.round(worldPoint.getX(), 2) + ", " +
                            Rounding.round(worldPoint.getY(), 2) + ")";
            // Location is rounded to two decimals. Speed is rounded to the nearest whole number,
            // for example 12.5 becomes 13.
            windBarbToolTip += "\n   Wind Speed: " + Math.round(poi.getSpeed()) + " ";
            // The tool tip shows the direction as read from the POI, before any north adjustment.
            windBarbToolTip += "\n   Wind Direction: " + Math.round(mouseOverValue) + " ";

            // add the tooltip information
            getToolTipInfos().add(new ToolTipInfo(dlView, screenPoint, windBarbToolTip,
                    this.getToolTipRenderer()));

        }
    }
}
