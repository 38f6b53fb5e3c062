package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.extensions.plot.model.TimeAxisDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.AxisCSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Date;
import java.util.logging.Logger;

/**
 * <p>
 * Renderer for the time axis data layer view.
 * </p>
 * 
 */
public class TimeAxisRenderer extends AxisRenderer {

    /** _log for this class */
    private static final Logger _log = Logger.getLogger(TimeAxisRenderer.class
            .getName());

    // ==============================================
    // <member> Methods
    // ==============================================

    /**
     * <p>
     * Does a deep copy
     * </p>
     */
    public Object copy(CopySettings settings) throws Exception {
        return super.copy(settings);

    } // copy

    // ==============================================
    // <may be implemented> Methods
    // ==============================================

    /**
     * <p>
     * Do validation on the dlView and layer to be rendered. We assume that
     * layerToRender is a TimeAxisDataLayer
     * </p>
     * 
     * @param dlView
     *            DataLayerView to be drawn
     * @param layerToRender
     *            DataLayer to be drawn. Is a TimeAxisDataLayer
     * @return true if all is ok
     */
    protected boolean validate(DataLayerView dlView, DataLayer layerToRender)
            throws RendererException {

        // check instance of layerToRender
        if (!(layerToRender instanceof TimeAxisDataLayer)) {
            // A wrong layer type throws instead of returning false, so a configuration mismatch
            // stays distinct from having nothing to draw.
            throw new RendererException("Cannot render a "
                    + layerToRender.getClass().getName()
                    + " when expecting a TimeAxisDataLayer in TimeAxisRenderer.render(). ");

        } // end if NOT TimeAxisDataLayer class

        // not in a graphical environment
        if (null == _axisDLCView.getGraphics()) {
            // The type check runs first; the remaining checks return false to skip drawing without
            // an error. This one covers the case with no graphics.
            return false;
        }
        // not visible
        if (!dlView.isVisible()) {
            return false;

        } // end if the view isn't visible

        // no data has been plotted
        TimeAxisDataLayer axisLayer = (TimeAxisDataLayer) layerToRender;
        // An axis with no plotted data is not drawn at all.
        if (!axisLayer.hasPlottedData()) {
            return false;
        }
        return true;
    } // validate

    /**
     * <p>
     * Render the time axis and a mark for the current time.
     * </p>
     * 
     * @param dlView
     *            DataLayerView
     * @param layerToRender
     *            The layer to display.
     * @param graphics
     *            the Graphics on which to draw
     */
    protected void doRender(DataLayerView dlView, DataLayer layerToRender,
            Graphics graphics) throws ConfigException, RendererException {

        // let the AxisRenderer draw the axis lines first
        super.doRender(dlView, layerToRender, graphics);

        // The screen x extent is used as the axis length in pixels for both the now mark and the
        // ticks.
        ScreenSpace screenSpace = (ScreenSpace) dlView.getViewSpaceCoordinator()
                .getSpace(SpaceType.SCREEN);

        // This cast relies on the renderer's own axis layer being a TimeAxisDataLayer; validate
        // checked only layerToRender.
        TimeAxisDataLayer tcLayer = (TimeAxisDataLayer) getAxisDataLayer();

        AxisCSGroup axisCSG = getAxisCSGroup(dlView);

        // Axis values are in seconds and are converted to milliseconds in long arithmetic after
        // truncation. For example, 1700000000.9 becomes 1700000000000 ms.
        long startTimeMs = ((long) getMinAxisValue()) * 1000;
        long endTimeMs = ((long) getMaxAxisValue()) * 1000;

        // draw the mark for the current time
        Point nowMarkCenter = DrawingUtils.drawTimeAxisNowMark(graphics,
                axisCSG.getAxisFont(), (int) screenSpace.getXExtent(),
                getPlotOrigin(), startTimeMs, endTimeMs);

        // The list is cleared on every pass, so it holds at most the tool tip for this pass's now
        // mark.
        _toolTipInfos.clear();

        // add a tool tip for the mark that indicates our current time
         if(null != nowMarkCenter && null != getToolTipRenderer()) {
             // use the axis font for the tool tip
             ToolTipRendererTextImpl toolTipRenderer =
                 (ToolTipRendererTextImpl)getToolTipRenderer();
             // The tool tip renderer must be a ToolTipRendererTextImpl. The text is the time of
             // this render, not the time of hovering.
             toolTipRenderer.setToolTipText(_toolTipDateFormat.format(new Date()));
             toolTipRenderer.setFont(axisCSG.getAxisFont());
             // set the tool tip infos so that the tooltip will appear
             _toolTipInfos.add(new ToolTipInfo(dlView,
                     nowMarkCenter, "",
                     getToolTipRenderer()));
             // make sure the View knows to get our tool tip info
             dlView.setToolTipInfos(_toolTipInfos);
         }

        // draw all the little ticks marks
        DrawingUtils.drawTimeAxisTicks(graphics, axisCSG.getAxisFont(),
                (int) screenSpace.getXExtent(), getPlotOrigin(), startTimeMs,
                endTimeMs, tcLayer.getIntervals(), tcLayer
                        .getMajorTickIntervals(), tcLayer
                        .getIntervalLengthMillis(), tcLayer
                        .getMajorTickIntervalLengthMillis());

    } // end doRender

    /**
     * <p>
     * does nothing. we have to override this in order to skip the ticks
     * normally created by the AxisRenderer
     * </p>
     * 
     * @param dlView
     *            DataLayerView to display
     * @param tickPoint
     *            double center location of tick to draw on axis
     * @param tickValue
     *            double value associated with tickPoint
     * @param graphics
     *            graphics for drawing
     */
    protected void drawAxisTick(DataLayerView dlView, boolean isHorizontal,
            Point2D.Double tickPoint, double tickValue, Graphics graphics)
            throws ConfigException {

        // do nothing. we have to override this in order to skip the ticks
        // normally created by the AxisRenderer

    } // drawAxisTick

    /**
     * <p>
     * does nothing. we have to override this in order to skip the numeric labels
     * normally created by the AxisRenderer
     * </p>
     * 
     * @param dlView
     *            the DataLayerView
     * @param graphics
     *            the Graphics on which to draw the label
     * @param screenLowerLeft
     *            the location of the lower left corner of the bounding box in
     *            which to draw the axis label
     * @param screenUpperRight
     *            the location of the upper right corner of the bounding box in
     *            which to draw the axis label
     */
    protected void drawAxisLabel(DataLayerView dlView, boolean isHorizontal,
            Graphics graphics, Point2D.Double screenLowerLeft,
            Point2D.Double screenUpperRight) throws ConfigException {

        // do nothing. we have to override this in order to skip the numeric
        // labels
        // normally created by the AxisRenderer

    } // end drawAxisLabel

} // end class TimeAxisRenderer
