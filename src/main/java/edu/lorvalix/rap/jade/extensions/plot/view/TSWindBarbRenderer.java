package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.NDimPOIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.MarginCSGroup;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Renders wind barbs in a Plot DataLayerView. Each point is drawn as a wind
 * barb, either at its screen point or in the configured margin.
 * 
 * The wind barb is not drawn if the cs_showPOIs ConfigSetting is present and
 * not selected.
 */
public class TSWindBarbRenderer extends NDimPOIRenderer {
    /**
     * static logger
     */
    private static final Logger _log = Logger
            .getLogger(TSWindBarbRenderer.class.getName());

    /**
     * The scaling factor passed to the barb drawing routine, used to avoid
     * having scaled barbs appear to be only a few pixels in length.
     */
    private static final int BARB_SCALE = 40;
    /**
     * The distance (in pixels) by which the wind barbs plotted in the margin
     * are offset from the edge of the margin.
     */
    private int _distanceFromMarginEdge = 0;
    /**
     * The AxisDLContainer which uses this as a DataLayerComponentView.
     */
    private AxisDLContainerView _axisDLCView;

    /**
     * Construct a TSWindBarbRenderer.
     */
    public TSWindBarbRenderer() {
        // set our toolTipRenderer
        setToolTipRenderer(new PlotToolTipRenderer());
    }

    /**
     * Return a deep copy of this TSWindBarbRenderer.
     * 
     * @param settings
     *            CopySettings to be used in the deep copy
     */
    public Object copy(CopySettings settings) throws Exception {
        // The cast fails at run time if the superclass copy returns another type; this class gives
        // its own fields no extra handling here.
        return (TSWindBarbRenderer) super.copy(settings);
    }

    /**
     * Return the CSGroup for the renderer. The CSGroup contains a color config
     * setting, and a margin CSGroup. If the margin group already exists, the
     * previous settings are kept.
     * 
     * @return the group of settings which may be configured by the user
     */
    public CSGroup getCSGroup() {
        // The margin group is found through its cs_marginId setting, so the group and the color
        // setting are built once, and later calls keep the user's existing values.
        CSGroup superGroup = super.getCSGroup();
        // check for the margin group we set here
        if (superGroup.getConfigSetting("cs_marginId", true) == null) {
            // didn't find the margin CSGroup. Create it.
            try {
                CSGroup ourGroup = new MarginCSGroup();
                ourGroup.setLabel("Margin");
                // A new margin group starts on the top margin, which render also uses for any
                // margin value other than 1, 2 or 3.
                ourGroup.getConfigSetting("cs_marginId").setSelectedValue(
                        MarginCSGroup.TOP_MARGIN_STR);
                // add the color config setting to ourGroup
                ConfigSetting windBarbColorCS = new ColorConfigSetting();
                // render looks this setting up by the id cs_poi_color and casts it to
                // ColorConfigSetting, so the id must stay in step with that lookup.
                windBarbColorCS.setId("cs_poi_color");
                windBarbColorCS.setLabel("Wind Barb Color: ");
                ourGroup.addConfigSetting(windBarbColorCS);
                // This is called after the color setting is added, so the cached state includes
                // it.
                ourGroup.cacheState();
                // add ourGroup to the super group
                superGroup.addCSGroup(ourGroup);
                // and add superGroup to this renderer.
                setCSGroup(superGroup);
            } catch (ConfigException ce) {
                // The failure is only logged; the caller still gets the superclass group, without
                // margin settings.
                _log.warning("TSWindBarbRenderer.getCSGroup: "
                        + "Cannot create CSGroup:\n" + ce);
            }
        }
        // The group is fetched again so the caller gets whatever setCSGroup stored.
        return super.getCSGroup();
    }

    /**
     * initialize the TSWindBarbRenderer: the only element we care about is the
     * distance from the plot's margin at which we should render the wind barb.
     * We skip the initialization if o is not a DataLayerView, or if
     * _axisDLCView has not yet been set.
     * 
     * @param o
     *            any object --- in practice, it should be the DataLayerView.
     */
    public void initialize(Object o) {
        // Only a DataLayerView is accepted; any other object leaves _distanceFromMarginEdge at its
        // previous value, which is 0 by default.
        if (!(o instanceof DataLayerView)) {
            _log.log(RapLogLevel.DVLPR_WARNING, "TSWindBarbRenderer.initialize "
                    + "expected a DataLayerView, received a "
                    + o.getClass().getName() + ". Skipping initialization.");
            return;
        }
        // Without a container, the distance keeps its previous value. With 0, margin barbs sit at
        // the boundary plus half the minimum margin.
        if (null != _axisDLCView) {
            DataLayerView dlView = (DataLayerView) o;
            try {
                // On ConfigException the earlier distance is kept.
                _distanceFromMarginEdge = _axisDLCView
                        .getDistanceFromMarginEdge(dlView);
            } catch (ConfigException exc) {
                _log.log(RapLogLevel.DVLPR_WARNING,
                        "TSWindBarbRenderer.initialize failed: " + exc);
            }
        }
    }

    /**
     * Set the AxisDLContainerView which holds us.
     * 
     * @param dlcView
     *            our AxisDLContainerView
     */
    public void setAxisDLContainerView(AxisDLContainerView dlcView) {
        // This must be set before initialize to pick up the margin distance, and before toXML,
        // which writes this container's id.
        _axisDLCView = dlcView;
    }

    /**
     * Render a wind barb with given wind speed and direction. The values are
     * extracted from the objectToRender argument, which is assumed to be an
     * Object[] containing the x-value string, the field ids, and a double[]
     * holding the wind speed and the wind direction.
     * 
     * If the CSGroup contains a ConfigSetting "cs_poisInMargin", and the value
     * of this config setting is "true", render the wind barb in the margin
     * indicated by the margin CSGroup. Otherwise render the barb at the screen
     * point, if it is on screen.
     * 
     * If the ConfigSetting "cs_showPOIs" is present and not selected, do not
     * render the wind barb.
     * 
     * @param dlView
     *            DataLayerView
     * @param objectToRender
     *            Object[] containing the string formatted x-value, the field
     *            ids, and the values (wind speed, wind direction) to plot.
     * @param selected
     *            true if the wind is selected; false otherwise
     * @param screenPoint
     *            the screen point indicating where to draw the barb
     * @param screenBounds
     *            Rectangle used to find the margin edge when rendering in the
     *            margin
     * @param g
     *            Graphics object to draw the wind barb and other lines
     */
    public void render(DataLayerView dlView, Object objectToRender,
            boolean selected, Point screenPoint, Rectangle screenBounds,
            Graphics g) throws RendererException {
        CSGroup csg = dlView.getCSGroup();
        BooleanConfigSetting showPOIsCS = (BooleanConfigSetting) csg
                .getConfigSetting("cs_showPOIs");
        // render the wind barbs only if cs_showPOIs is not present or is true
        if (null != showPOIsCS && !showPOIsCS.isSelected()) {
            // A missing cs_showPOIs setting means the barb is shown; only an unselected one hides
            // it.
            return;
        }
        // it's a little more complicated: need wind speed and wind direction
        if (!(objectToRender instanceof Object[])) {
            throw new RendererException("TSWindBarbRenderer.render: "
                    + "expected objectToRender to be an Object[]; received a "
                    + objectToRender.getClass().getName());
        }
        Object[] objectArray = (Object[]) objectToRender;
        // Required layout: [0] the x-value string, [1] the field ids, [2] a double[] of exactly
        // two values, speed first and then direction.
        if (objectArray.length != 3 || !(objectArray[0] instanceof String)
                || !(objectArray[1] instanceof String[])
                || !(objectArray[2] instanceof double[])) {
            throw new RendererException("TSWindBarbRenderer.render: "
                    + "expected Object[]{ String[], double[] }, received "
                    + objectArray);
        }
        String[] fieldIds = (String[]) objectArray[1];
        double[] valuesToRender = (double[]) objectArray[2];
        if (valuesToRender.length != 2) {
            throw new RendererException(
                    "TSWindBarbRenderer.setValuesToRender: "
                            + "expected two values (wind speed, "
                            + "wind direction); received "
                            + valuesToRender.length + " values.");
        }
        // Index 0 is speed and index 1 is direction; both are narrowed to float for drawing.
        float windspd = (float) valuesToRender[0];
        float winddir = (float) valuesToRender[1];
        // get the margin CSGroup from the default CSGroup
        MarginCSGroup marginCSG = (MarginCSGroup) csg.getCSGroup("csg_margin");
        // barbsY stays at the screen y unless the margin position is computed successfully.
        int barbsY = screenPoint.y;
        int barbsX = screenPoint.x;
        // If getMinMargin throws after this flag is set, the barb is drawn at the screen y and the
        // on-screen check below is skipped.
        boolean renderInMargin = false;
        try {
            // render in margin corresponding to the given margin.
            int whichMargin = marginCSG.getWhichMargin();
            // The sign points away from the plot. It is -1 for top and left, where outward means
            // smaller coordinates, and +1 for bottom and right. The top setup here is the default
            // for any margin value other than 1, 2 or 3.
            int multiplier = -1;
            // The y-dimension increases from the upper-left corner going down;
            // the x-dimension increases from the left to right.
            int innerRenderBndry = (int) screenBounds.getMinY();
            if (whichMargin == 1) {
                // left margin
                multiplier = -1;
                innerRenderBndry = (int) screenBounds.getMinX();
            } else if (whichMargin == 2) {
                // bottom margin
                multiplier = 1;
                innerRenderBndry = (int) screenBounds.getMaxY();
            } else if (whichMargin == 3) {
                // right margin
                multiplier = 1;
                innerRenderBndry = (int) screenBounds.getMaxX();
            }
            ConfigSetting renderPOIsInMarginCS = csg
                    .getConfigSetting("cs_poisInMargin");
            // Margin placement needs the cs_poisInMargin setting to be present and its value to
            // equal TRUE.
            renderInMargin = null != renderPOIsInMarginCS
                    && renderPOIsInMarginCS.getSelectedValue().equals(
                            BooleanConfigRestriction.TRUE);
            if (renderInMargin) {
                int dist = _distanceFromMarginEdge;
                if (dist != 0) {
                    // the offset points away from the plot for this margin
                    dist *= multiplier;
                }
                int minMarginAdjustment = marginCSG.getMinMargin(g)
                        * multiplier;
                // offset the wind barb from the boundary by the distance from
                // the margin edge plus half of the minimum margin
                int marginPos = innerRenderBndry + dist + (minMarginAdjustment / 2);
                if (whichMargin == 1 || whichMargin == 3) {
                    barbsX = marginPos;
                } else {
                    barbsY = marginPos;
                }
                // A negative y falls above the drawing area, so that barb is skipped. This check
                // applies only to margin placement.
                if (barbsY < 0) {
                    return;
                }
            }
        } catch (ConfigException exc) {
            // do NOT throw exception --- because then wind barbs will not be
            // plotted at all! barbsY has been pre-set
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "TSWindBarbRenderer: could not getMinMargin "
                            + "from CSGroup: " + exc);
        }
        // when not rendering in the margin, skip barbs that are off screen
        if (!renderInMargin) {
            // The on-screen test uses the screen x and barbsY with zero padding on every side.
            Point2D.Double barbPoint = new Point2D.Double(screenPoint.x, barbsY);
            if (!dlView.getViewSpaceCoordinator().isOnScreen(barbPoint,
                    new double[] { 0, 0, 0, 0 })) {
                return;
            }
        }
        ColorConfigSetting windBarbCS = (ColorConfigSetting) csg
                .getConfigSetting("cs_poi_color");
        // The caller's color is restored after drawing, so later drawing on g is unaffected.
        Color savedColor = g.getColor();
        try {
            g.setColor(windBarbCS.getColor());
        } catch (ConfigException e) {
            // draw using the original color -- not a problem
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "TSWindBarbRenderer: Could not set wind barb color.");
        }
        // Speed 0 with direction 180 is drawn as a circle of radius 4, 8 pixels across, centred on
        // the barb point, instead of a barb.
        if (windspd == 0 && winddir == 180) {
            int circleRadius = 4;
            g.drawArc(barbsX - circleRadius, barbsY - circleRadius,
                    circleRadius * 2, circleRadius * 2, 0, 360);
        } else {
            // plotBarb takes direction before speed.
            DrawingUtils.plotBarb(winddir, windspd, g, barbsX, barbsY,
                    BARB_SCALE, 8);
        }
        g.setColor(savedColor);
        // set up tooltip info, which will be displayed if the user hovers over
        // this wind barb
        if (null != getParentToolTipInfos()) {
            // The tool tip is anchored at barbsX and barbsY, so it follows the barb when the barb
            // is moved into the margin.
            String xValue = (String) objectArray[0];
            Object[] toolTipData = new Object[] { dlView,
                    new Integer(barbsX), new Integer(barbsY), xValue,
                    fieldIds, valuesToRender, null };
            Point toolTipPoint = new Point(barbsX, barbsY);
            getParentToolTipInfos().add(
                    new ToolTipInfo(dlView, toolTipPoint, toolTipData,
                            getToolTipRenderer()));
        }
    }

    /**
     * Find the AxisDLContainerView referenced by DLContainerView in element.
     * 
     * @param element
     *            Element describing the configuration state of this
     *            TSWindBarbRenderer
     * @param bucket
     * 
     */
    public void resolveXMLObjectRefs(Element element, Map bucket)
            throws Exception {
        // The superclass references are resolved first, then the container this renderer needs.
        super.resolveXMLObjectRefs(element, bucket);
        AxisDLContainerView dlcView = (AxisDLContainerView) ReferencedObjectUtils
                .resolveReferencedObject(element, "DLContainerView", bucket);
        // A missing container is an error, because initialize and toXML both depend on it.
        if (null == dlcView) {
            throw new InvalidXMLException(
                    "AxisRenderer.resolveXMLObjectRefs: no AxisDLContainerView found.");
        }
        setAxisDLContainerView(dlcView);
    }

    /**
     * Store state of this TSWindBarbRenderer in an XML Element. We add the
     * AxisDLContainerView as an attribute "DLContainerView"
     * 
     * @param bucket
     *            deep copy bucket
     * @return Element containing state of TSWindBarbRenderer or null if the
     *         superclass produced no element.
     */
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        // When the superclass yields no element, none is produced and no attribute is added.
        if (null == element) {
            return null;
        }
        // The attribute name must match the one resolveXMLObjectRefs looks up.
        element.setAttribute("DLContainerView", _axisDLCView.getId());
        return element;
    }

}
