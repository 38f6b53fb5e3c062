package edu.lorvalix.rap.jade.view.segment;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.segment.LonLatPointsDataLayer;
import edu.lorvalix.rap.jade.model.segment.LonLatPointsVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;
import edu.lorvalix.rap.util.viewConfig.TextConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Renders an instance of LonLatPointsDataLayer
 * 
 */

public class LonLatSegmentsRenderer extends DataLayerRenderer {
    /**
     * Logger
     */
    private static final Logger _log =
            Logger.getLogger(LonLatSegmentsRenderer.class.getName());

    /**
     * Datalayer element name for Segment config
     */
    public static final String DFLTSEGMENTSDLRENDERER_ELEMENT =
            "LonLatSegmentsRenderer";

    /**
     * The segements config setting name
     */
    public static final String SEGMENT_CSG_ID = "csg_lineSegments";

    /**
     * The segment color setting name
     */
    public static final String SEGMENT_COLOR_CS_ID = "cs_segmentColor";

    /**
     * The segment width setting name
     */
    public static final String SEGMENT_WIDTH_CS_ID = "cs_segmentWidth";

    /**
     * Default segment line color
     */
    private static final Color DEFAULT_COLOR = Color.BLACK;

    /**
     * Default line width
     */
    private static final int DEFAULT_LINE_WIDTH = 1;

    /**
     * This returns a copy of the contained object according to the settings.
     *
     * @param settings most derived class's state that tells what this should copy
     * @return A copy of the contained object according to the settings
     * @throws Exception If the object could not be copied/cloned
     */
    public Object copy(CopySettings settings) throws Exception {
        LonLatSegmentsRenderer copy = (LonLatSegmentsRenderer) super.copy(settings);

        return copy;
    }

    /**
     * Get the ConfigSetting Group for this view.
     *
     * @return ConfigSetting Group for this data layer
     */
    public CSGroup getCSGroup() {
        // Call the parent's getCSGroup method just in case the parent
        // has a valid group
        CSGroup parentGroup = super.getCSGroup();

        // A group is built only when none is stored yet. Later calls return the stored group
        // unchanged.
        if (null == parentGroup) {
            try {
                ConfigSetting segmentColorCS = new ColorConfigSetting();
                segmentColorCS.setId(SEGMENT_COLOR_CS_ID);
                segmentColorCS.setLabel("Line color: ");

                ConfigSetting segmentWidthCS =
                        new TextConfigSetting(String.valueOf(DEFAULT_LINE_WIDTH),
                                new TextConfigRestriction("^([0-9])*$", true));
                segmentWidthCS.setId(SEGMENT_WIDTH_CS_ID);
                segmentWidthCS.setLabel("Line width: ");

                CSGroup ourGroup = new SimpleCSGroup();
                ourGroup.setName(SEGMENT_CSG_ID);

                ourGroup.addConfigSetting(segmentColorCS);
                ourGroup.addConfigSetting(segmentWidthCS);

                if (null == parentGroup) {
                    parentGroup = ourGroup;
                } else {
                    parentGroup.addCSGroup(ourGroup);
                }

                // Finalize the CSGroup by updateing it's internal state to
                // it's current active state.
                parentGroup.cacheState();

                // Reset the CSGroup now that it's built properly
                setCSGroup(parentGroup);
            } catch (ConfigException ce) {
                _log.warning("LonLatSegmentsRenderer.getCSGroup: Cannot create CSGroup:\n" +
                        ce);
            }
        }

        // The stored group is returned; if building it threw, this is whatever the parent still
        // holds.
        return super.getCSGroup();
    }

    /**
     * Render the given segments read only data layer
     * 
     * @param dlView the data layer view that provides config, etc
     * @param layerToRender the object to render
     * @param g the graphics object to draw in
     * @exception RendererException if the object cannot be rendered
     */
    public void render(DataLayerView dlView, DataLayer layerToRender, Graphics g)
            throws RendererException {
        if (!(layerToRender instanceof LonLatPointsDataLayer)) {
            throw new RendererException("Cannot render a " +
                    layerToRender.getClass().getName() +
                    " when expecting a LonLatPointsDataLayer in LonLatSegmentsRenderer.render(). ");
        }

        LonLatPointsVO segsVO =
                ((LonLatPointsDataLayer) layerToRender).getSegmentsVO();

        if (segsVO == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Could not render the layer " +
                    layerToRender.getDisplayName() +
                    " in LonLatSegmentsRenderer.render() because the VO is null.");
            return;
        }

        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        Xform xformToUse =
                XformFactory.getInstance()
                        .createXform(vsc,
                                new XformSpaceSpan(SpaceType.WORLD,
                                        SpaceType.SCREEN));

        if (null == xformToUse) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "LonLatSegmentsRenderer.render: Xform is null");
            return;
        }

        // Set the drawing attributes
        initLineAttributes(dlView, g);

        LonLatPoint prevLonLatPoint = null;

        // World point to use in xform'ing
        Point2D.Double tempSP = new Point2D.Double();
        // Screen point to use in xform'ing (since we know the xform output
        // type)
        Point2D.Double prevSP = new Point2D.Double();
        Point2D.Double nextSP;

        // An empty list draws nothing, and a single point draws nothing either. Each later point
        // draws one line from the previous screen point.
        java.util.List lonLatPoints = (java.util.List) segsVO.getValues();

        Iterator lonLatPointIter = lonLatPoints.iterator();

        while (lonLatPointIter.hasNext()) {
            if (prevLonLatPoint == null) {
                prevLonLatPoint = (LonLatPoint) lonLatPointIter.next();

                if (xformToUse != null) {
                    tempSP.setLocation(prevLonLatPoint.getLongitude(),
                            prevLonLatPoint.getLatitude());

                    // Only the screen position is transformed for the first point; nothing is
                    // drawn until a second point arrives.
                    prevSP = xformToUse.xform(tempSP, prevSP);
                }
            } else {
                LonLatPoint nextLonLatPoint =
                        (LonLatPoint) lonLatPointIter.next();

                // A fresh screen point is used each time, and prevSP takes a copy of its
                // coordinates below.
                nextSP = new Point2D.Double();

                // Place the next lat lon pair in the temp lat lon pair
                if (xformToUse != null) {
                    tempSP.setLocation(nextLonLatPoint.getLongitude(),
                            nextLonLatPoint.getLatitude());

                    nextSP = xformToUse.xform(tempSP, nextSP);
                }

                if (xformToUse != null) {
                    g.drawLine((int) prevSP.getX(), (int) prevSP.getY(),
                            (int) nextSP.getX(), (int) nextSP.getY());
                }

                // The next point becomes the previous point
                // prevLonLatPoint only references the list element, so no element's
                // coordinates are changed.
                prevLonLatPoint = nextLonLatPoint;

                // Make sure we reference the right previous screen point.
                prevSP.x = nextSP.x;
                // The coordinates are copied rather than sharing the object, so prevSP is not tied
                // to the next nextSP.
                prevSP.y = nextSP.y;
            }
        }
    }

    /**
     * Set the line color and width on the graphics from the config settings
     * 
     * @param dlView
     * @param g
     */
    protected void initLineAttributes(DataLayerView dlView, Graphics g) {
        Color lineColor = DEFAULT_COLOR;
        // The defaults are black and 1 px. They stay in effect when the segment group is absent or
        // reading it throws ConfigException.
        int lineWidth = DEFAULT_LINE_WIDTH;

        // Get the line settings group
        CSGroup csg =
                dlView.getCSGroup().getCSGroup(SEGMENT_CSG_ID);

        if (csg != null) {
            try {
                ColorConfigSetting colorCS =
                        (ColorConfigSetting) csg.getConfigSetting(SEGMENT_COLOR_CS_ID);

                // Get the color
                lineColor = colorCS.getColor();
                lineWidth =
                        Integer.parseInt(csg.getConfigSetting(SEGMENT_WIDTH_CS_ID)
                                .getSelectedValue());
            } catch (ConfigException ce) {
                _log.log(RapLogLevel.DVLPR_WARNING,
                        "LonLatSegmentsRenderer.render: could not retrieve line attributes from CSGroup",
                        ce);
            }
        }

        // The cast requires g to be a Graphics2D, since setStroke exists only there.
        Graphics2D graphics = (Graphics2D) g;

        graphics.setColor(lineColor);
        // The integer width becomes the stroke width in user-space units.
        graphics.setStroke(new BasicStroke(lineWidth));
    }
}
