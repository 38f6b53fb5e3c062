package edu.lorvalix.rap.jade.view.segment;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.segment.DiscontLonLatPointsDataLayer;
import edu.lorvalix.rap.jade.model.segment.DiscontLonLatPointsVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.DiscontLonLatPoint;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.logging.Logger;

/**
 * Renders an instance of DiscontLonLatPointsDataLayer.
 * 
 */

public class DiscontLonLatSegmentsRenderer extends LonLatSegmentsRenderer {

    /**
     * Logger
     */
    private static final Logger _log =
            Logger.getLogger(DiscontLonLatSegmentsRenderer.class.getName());

    /**
     * Rendering style value that skips points lying close to the last
     * drawn point.
     */
    public static final String DYNAMIC_RESOLUTION_RENDERING_STYLE = "Dynamic Resolution (Speedy)";

    /**
     * Rendering style value that draws every point.
     */
    public static final String HIGH_QUALITY_RENDERING_STYLE = "High Quality";

    /**
     * Datalayer element name for Segment config
     */
    public static final String DFLTSEGMENTSDLRENDERER_ELEMENT =
            "DiscontLonLatSegmentsRenderer";

    /**
     * The rendering style to use - either DYNAMIC_RESOLUTION_RENDERING_STYLE
     * or HIGH_QUALITY_RENDERING_STYLE.
     */
    private String _renderingStyle = DYNAMIC_RESOLUTION_RENDERING_STYLE;

    /**
     * A value that is a portion of the world size by which to compare all
     * points.
     */
    private float _widthAndHeightFactor = (float) 0.003;

    /**
     * This returns a copy of the contained object according to the settings.
     *
     * @param settings most derived class's state that tells what this should copy
     * @return A copy of the contained object according to the settings
     * @throws Exception If the object could not be copied/cloned
     */
    public Object copy(CopySettings settings) throws Exception {
        // The superclass does the base copy. Only the style and the distance factor are added
        // here.
        DiscontLonLatSegmentsRenderer copy = (DiscontLonLatSegmentsRenderer) super.copy(settings);
        
        copy._widthAndHeightFactor = _widthAndHeightFactor;
        copy._renderingStyle = _renderingStyle;
        
        return copy;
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
        if (!(layerToRender instanceof DiscontLonLatPointsDataLayer)) {
            throw new RendererException("Cannot render a " +
                    layerToRender.getClass().getName() +
                    " when expecting a DiscontLonLatPointsDataLayer in DiscontLonLatSegmentsRenderer.render(). ");
        }

        DiscontLonLatPointsVO segsVO =
                ((DiscontLonLatPointsDataLayer) layerToRender).getSegmentsVO();

        if (segsVO == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Could not render the layer " +
                    layerToRender.getDisplayName() +
                    " in DiscontLonLatSegmentsRenderer.render() because the VO is null.");
            return;
        }

        // Set the drawing attributes
        initLineAttributes(dlView, g);

        // The values are handed over as a raw list. Every element must be a DiscontLonLatPoint, or
        // the cast in the loop fails.
        render((java.util.List) segsVO.getValues(),
                dlView.getViewSpaceCoordinator(), g);
    }

    /**
     * Render the given segments as a list
     * 
     * @param lonLatPoints the list of LonLatPoints to render
     * @param vsc the ViewSpaceCoordinator defining the transforms to use for
     *        rendering
     * @param g the graphics object to draw in
     */
    public void render(java.util.List lonLatPoints, ViewSpaceCoordinator vsc,
            Graphics g) {
        Xform xformToUse =
                XformFactory.getInstance()
                        .createXform(vsc,
                                new XformSpaceSpan(SpaceType.WORLD,
                                        SpaceType.SCREEN));

        if (null == xformToUse) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "DiscontLonLatSegmentsRenderer.render: Xform is null");
            return;
        }

        // Get the oriented area of the view displayed in world coordinates (it
        // may be rotated)
        OrientedLonLatArea area =
                vsc.getViewportAreaInWorldCoords(3);
        // These are the bounds of the possibly rotated viewport area in world coordinates. Both
        // the skip thresholds and shouldDrawWorldPoint use them.
        Rectangle2D.Double worldRect = area.getBounds();

        // Calculate the smallest interval in latitudinal and longitudinal
        // distance that should be
        // compared between points
        float latExtent = Math.abs((float) worldRect.getHeight());
        // abs keeps the thresholds positive even if the bounds report a negative extent.
        float lonExtent = Math.abs((float) worldRect.getWidth());

        float minLatDistance = _widthAndHeightFactor * latExtent;
        // The thresholds scale with the zoom: a view 10 degrees high gives a minimum latitude step
        // of 0.003 * 10 = 0.03 degrees.
        float minLonDistance = _widthAndHeightFactor * lonExtent;

        DiscontLonLatPoint lastDrawnLonLatPoint = null; // last point drawn
        DiscontLonLatPoint skippedLonLatPoint = null; // last point skipped

        // World point to use in xform'ing
        Point2D.Double tempLonLat = new Point2D.Double();
        // These points are reused for every list element. The value returned by xform is always
        // taken as the result.
        Point2D.Double currLonLat = new Point2D.Double();

        // Screen point to use in xform'ing (since we know the xform output
        // type)
        Point2D.Double nextSP = new Point2D.Double();
        Point2D.Double skippedSP = new Point2D.Double();

        // Arrays to use in storing the polyline that is building
        int[] xPoints = new int[lonLatPoints.size()];
        // Each list point enters these arrays at most once before they are flushed, so the list
        // size is enough capacity.
        int[] yPoints = new int[lonLatPoints.size()];
        int numPointsInArray = 0;

        // Any style other than HIGH_QUALITY_RENDERING_STYLE thins the points; setRenderingStyle
        // admits only the two constants.
        boolean useDynamicResolution = true;

        if (_renderingStyle.equals(HIGH_QUALITY_RENDERING_STYLE)) {
            useDynamicResolution = false;
        }

        for (int pointIndex = 0; pointIndex < lonLatPoints.size();
                pointIndex++) {
            DiscontLonLatPoint nextLonLatPoint =
                    (DiscontLonLatPoint) lonLatPoints.get(pointIndex);

            // A point is never skipped if it ends a segment or if it is the first point after a
            // flush, because lastDrawnLonLatPoint is then null.
            if (useDynamicResolution && !nextLonLatPoint.isEndOfSegment() &&
                    (lastDrawnLonLatPoint != null)) {
                // Evaluate whether this point is too close to the last
                // drawn point, and if so don't draw it (unless it is the
                // last point of a segment)
                float lonDiff =
                        Math.abs(nextLonLatPoint.getLongitude() -
                                lastDrawnLonLatPoint.getLongitude());
                float latDiff =
                        Math.abs(nextLonLatPoint.getLatitude() -
                                lastDrawnLonLatPoint.getLatitude());

                // A point is skipped only when it is close in both longitude and latitude. Moving
                // far enough on either axis keeps it.
                if ((lonDiff < minLonDistance) && (latDiff < minLatDistance)) {
                    // If we're too close to the last drawn point, skip this point
                    skippedLonLatPoint = nextLonLatPoint;
                    // The skipped point is remembered so a new polyline can start from it.
                    continue;
                }
            }

            currLonLat.setLocation(nextLonLatPoint.getLongitude(),
                    nextLonLatPoint.getLatitude());

            // A point rejected here still ends an open polyline, so the path runs all the way to
            // it before being flushed.
            if (!shouldDrawWorldPoint(nextLonLatPoint, worldRect)) {
                // Don't draw this point, but draw the current polyline path if
                // this happens to be the end of the segement
                if (numPointsInArray > 0) {
                    // nextSP just tells us the endpoint of the path, by adding
                    // this to the array and then drawing that for the last
                    // point,
                    // we can draw upto the edge of the screen.
                    nextSP = xformToUse.xform(currLonLat,
                            nextSP);
                    numPointsInArray++;
                    xPoints[numPointsInArray - 1] = (int) nextSP.getX();
                    yPoints[numPointsInArray - 1] = (int) nextSP.getY();

                    lastDrawnLonLatPoint = nextLonLatPoint;
                    g.drawPolyline(xPoints, yPoints, numPointsInArray);
                    // After each flush the state is reset, so the next point starts a fresh path
                    // and is not compared against this one.
                    numPointsInArray = 0;
                    lastDrawnLonLatPoint = null;
                    skippedLonLatPoint = null;
                } else {
                    // With no open path, the rejected point is kept and may become the start of
                    // the next polyline.
                    skippedLonLatPoint = nextLonLatPoint;
                }
            } else {
                nextSP = xformToUse.xform(currLonLat, nextSP);

                // Same rule as the world filter, but applied after the point is transformed to
                // screen coordinates.
                if (!shouldDrawScreenPoint(nextSP, vsc)) {
                    // Don't draw this point, but draw the current polyline path
                    // if this happens to be the end of the segement
                    if (numPointsInArray > 0) {
                        // nextSP just tells us the endpoint of the path, by
                        // adding this to the array and then drawing that for
                        // the last point,
                        // we can draw upto the edge of the screen.
                        numPointsInArray++;
                        xPoints[numPointsInArray - 1] = (int) nextSP.getX();
                        yPoints[numPointsInArray - 1] = (int) nextSP.getY();

                        lastDrawnLonLatPoint = nextLonLatPoint;
                        g.drawPolyline(xPoints, yPoints, numPointsInArray);
                        numPointsInArray = 0;
                        lastDrawnLonLatPoint = null;
                        skippedLonLatPoint = null;
                    } else {
                        skippedLonLatPoint = nextLonLatPoint;
                    }
                } else {
                    // If we are the beginning of a new polyline, and we
                    // intially skipped a point that is not
                    // the end of a segment, place that point in the starting
                    // point to avoid vertex discontinuities.
                    if ((numPointsInArray == 0) &&
                            (skippedLonLatPoint != null) &&
                            !skippedLonLatPoint.isEndOfSegment()) {
                        tempLonLat.setLocation(skippedLonLatPoint.getLongitude(),
                                skippedLonLatPoint.getLatitude());

                        skippedSP = xformToUse.xform(tempLonLat,
                                skippedSP);

                        numPointsInArray++;
                        xPoints[numPointsInArray - 1] = (int) skippedSP.getX();
                        yPoints[numPointsInArray - 1] = (int) skippedSP.getY();

                        skippedLonLatPoint = null;
                    }

                    numPointsInArray++;
                    xPoints[numPointsInArray - 1] = (int) nextSP.getX();
                    yPoints[numPointsInArray - 1] = (int) nextSP.getY();

                    lastDrawnLonLatPoint = nextLonLatPoint;

                    // A point marked as end of segment always flushes the polyline. This is what
                    // splits the list into separate, unconnected runs.
                    if (nextLonLatPoint.isEndOfSegment()) {
                        // If we're at the end of a segment, draw out the
                        // current segment
                        g.drawPolyline(xPoints, yPoints, numPointsInArray);
                        numPointsInArray = 0;
                        lastDrawnLonLatPoint = null;
                        skippedLonLatPoint = null;
                    }
                }
            }
        }

        // Draw whatever is left of the polyline being built
        if (numPointsInArray > 0) {
            // Points after the last end-of-segment marker are still drawn.
            g.drawPolyline(xPoints, yPoints, numPointsInArray);
        }
    }

    /**
     * Returns whether this point (world coords) should be drawn by the
     * renderer. The default implementation returns true. Subclasses should
     * override this to filter out points in other ways.
     * 
     * @param worldPoint the world point
     * @param worldRect the world rectangle containing all the points
     * @return whether to draw this point
     */
    protected boolean shouldDrawWorldPoint(GeoLocation worldPoint,
            Rectangle2D.Double worldRect) {
        return true;
    }

    /**
     * Returns whether this point (screen coords) should be drawn by the
     * renderer. The default implementation returns true. Subclasses should
     * override this to filter out points in other ways.
     * 
     * @param screenPoint the screen point
     * @param vsc the ViewSpaceCoordinator used for rendering
     * @return whether to draw this point
     */
    protected boolean shouldDrawScreenPoint(Point2D.Double screenPoint,
            ViewSpaceCoordinator vsc) {
        return true;
    }

    /**
     * This sets the 'rendering style'. The choices are:
     * DYNAMIC_RESOLUTION_RENDERING_STYLE or HIGH_QUALITY_RENDERING_STYLE.
     * 
     * @param renderingStyle the rendering style to use
     */
    public void setRenderingStyle(String renderingStyle) {
        // Only the two style constants are accepted; any other value throws. A null style fails on
        // the equals call.
        if (!renderingStyle.equals(DYNAMIC_RESOLUTION_RENDERING_STYLE) &&
                !renderingStyle.equals(HIGH_QUALITY_RENDERING_STYLE)) {
            throw new IllegalArgumentException("Invalid rendering style '" +
                    renderingStyle + "'");
        }

        _renderingStyle = renderingStyle;
    }

}
