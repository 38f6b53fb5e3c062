/*
 * Draws stroked icon objects, where one set of pixel-offset points is repeated at each of several
 * world-space origins. render takes objects not flagged usually hidden and renderToolTip takes
 * those that are, and both pass them to doRender. For each origin, doRender converts the origin to
 * screen space and places every icon point relative to it. The y offset is subtracted, so positive
 * offsets go up the screen. Each run of points between missing-coordinate markers is drawn as a
 * polyline in the object's color and line width. Offsets are scaled by the inherited
 * calculateIconScale unless the detail level says not to scale, and only the caller's stroke is
 * restored afterwards.
 */
package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.spdbFormats.symprod.PixelPoint;
import edu.lorvalix.rap.spdbFormats.symprod.StrokedIconObject;
import edu.lorvalix.rap.spdbFormats.symprod.SymprodObject;
import edu.lorvalix.rap.spdbFormats.symprod.WorldPoint;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

public class SymprodStrokedIconRenderer extends SymprodObjectRenderer {

    private static final Logger _log = Logger.getLogger(SymprodStrokedIconRenderer.class.getName());

    public SymprodStrokedIconRenderer() {
    }

    /**
     * Copy constructor.
     *
     * @param copy an instance to copy
     */
    public SymprodStrokedIconRenderer(SymprodStrokedIconRenderer copy) {
    }

    /**
     * Renders the given object in the given Graphics, unless it is null, not a SymprodObject, or usually hidden.
     *
     * @param dlv the view calling this method
     * @param objectToRender the object to render
     * @param g the Graphics to render to
     * @throws RendererException if there is a failure to render the object
     */
    @Override
    public void render(DataLayerView dlv, Object objectToRender, boolean selected, Point2D.Double screenPoint, Rectangle screenBounds, Graphics g) throws RendererException {
        // The instanceof test alone already rejects null; usually hidden objects are left for
        // renderToolTip to draw.
        if (objectToRender != null && objectToRender instanceof SymprodObject && !((SymprodObject) objectToRender).isUsuallyHidden()) {
            doRender(objectToRender, g, dlv);
        }
    }

    public void doRender(Object objectToRender, Graphics g, DataLayerView dlv) {

        // Any type other than StrokedIconObject raises IllegalArgumentException.
        if (false == (objectToRender instanceof StrokedIconObject)) {
            throw new IllegalArgumentException("Cannot render an object (of type " + objectToRender.getClass().getName() + ")"
                    + "that is not an instance of a PolylineObject");
        }

        StrokedIconObject symprodObj = (StrokedIconObject) objectToRender;
        ViewSpaceCoordinator vsc = dlv.getViewSpaceCoordinator();
        double iconScale = calculateIconScale(vsc);
        // A detail level exactly equal to DO_NOT_SCALE forces a scale of 1 for this object.
        if (symprodObj.getDetailLevel() == SymprodObject.DETAIL_LEVEL_DO_NOT_SCALE) {
            /*
             * This means that the shape will be the same regardless of the
             * zoom level.
             */
            iconScale = 1;
        }
        // With no origins there is nowhere to place the icon, so the method returns before
        // touching the Graphics.
        if (symprodObj.getIconOrigins().size() < 1) {
            return;
        }

        _log.finest("Rendering a " + symprodObj.getForegroundColorString() + " stroked icon with " + symprodObj.getIconOrigins().size() + " origins");

        Xform world2Screen = XformFactory.getInstance().createXform(vsc, new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
        Graphics2D g2d = ((Graphics2D) g);

        Color fgColor = symprodObj.getForegroundColor();
        if (fgColor == null) {
            fgColor = Color.WHITE;
        }
        // The foreground color is set here but never put back; only the stroke is saved and
        // restored.
        g2d.setColor(fgColor);
        Stroke oldStroke = g2d.getStroke();
        // Butt caps and round joins at the object's line width are used for every run of every
        // origin.
        g2d.setStroke(new BasicStroke(symprodObj.getLineWidth(), BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND));

        // The icon's pixel points are drawn relative to each origin.
        Vector points = symprodObj.getIconPoints();
        Vector origins = symprodObj.getIconOrigins();
        // This object is reused as the transform's output buffer for each origin.
        Point2D.Double curScreenPoint = new Point2D.Double();
        // Holds the screen points of the current run; it is cleared at each gap and after each
        // origin, so runs never join across origins.
        List<Point2D.Double> curPointsToDraw = new ArrayList<Point2D.Double>();

        for (int i = 0; i < origins.size(); i++) {
            WorldPoint curOrigin = (WorldPoint) origins.get(i);
            curScreenPoint = world2Screen.xform(new Point2D.Double(curOrigin.getLongitude(), curOrigin.getLatitude()), curScreenPoint);
            _log.finest("Creating stroked icon at lat = " + curOrigin.getLatitude() + ", lon = " + curOrigin.getLongitude() + ".  x,y=" + curScreenPoint.getX() + "," + curScreenPoint.getY());
            // npoints counts the points added to the current run and is the count given to
            // drawPolyline, so it must stay equal to curPointsToDraw's size.
            int npoints = 0;
            for (int i2 = 0; i2 < points.size(); i2++) {
                PixelPoint curPoint = (PixelPoint) points.get(i2);
                // a point with a missing coordinate ends the current segment
                if (curPoint.getX() == Integer.MAX_VALUE || curPoint.getY() == Integer.MAX_VALUE) {
                    // Converts the run collected so far to rounded int arrays and draws it before
                    // starting a new run.
                    int[] xPoints = new int[curPointsToDraw.size()];
                    int[] yPoints = new int[curPointsToDraw.size()];
                    for (int pointIndex = 0; pointIndex < curPointsToDraw.size(); pointIndex++) {
                        xPoints[pointIndex] = (int) Math.round(curPointsToDraw.get(pointIndex).getX());
                        yPoints[pointIndex] = (int) Math.round(curPointsToDraw.get(pointIndex).getY());
                        _log.finest("    " + xPoints[pointIndex] + "," + yPoints[pointIndex]);
                    }
                    // A gap at the start of the icon, or right after another gap, draws a run with
                    // a count of 0.
                    g2d.drawPolyline(xPoints, yPoints, npoints);
                    curPointsToDraw.clear();
                    npoints = 0;
                } else {
                    // Any detail level with the DO_NOT_SCALE bit set places offsets unscaled. For
                    // example, offset (3, 4) at screen origin (100, 200) gives (103, 196).
                    if ((symprodObj.getDetailLevel() & SymprodObject.DETAIL_LEVEL_DO_NOT_SCALE) != 0) {
                        curPointsToDraw.add(new Point2D.Double(curPoint.getX() + curScreenPoint.getX(),
                                curScreenPoint.getY() - curPoint.getY()));
                    } else {
                        Point2D.Double newPoint = new Point2D.Double();
                        // Otherwise each offset is scaled and rounded half up to whole pixels
                        // before it is added. With iconScale 1.5 and offset (3, 4), floor(5.0)=5
                        // and floor(6.5)=6, so origin (100, 200) gives (105, 194).
                        newPoint.x = Math.floor((iconScale * curPoint.getX() + 0.5)) + curScreenPoint.getX();
                        newPoint.y = curScreenPoint.getY() - Math.floor((iconScale * curPoint.getY() + 0.5));
                        curPointsToDraw.add(newPoint);
                    }
                    npoints++;
                }
            }
            // Draws the trailing run after the last gap; it is skipped when the point list ends
            // with a gap or is empty.
            if (npoints > 0) {

                int[] xPoints = new int[curPointsToDraw.size()];
                int[] yPoints = new int[curPointsToDraw.size()];
                for (int pointIndex = 0; pointIndex < curPointsToDraw.size(); pointIndex++) {
                    xPoints[pointIndex] = (int) Math.round(curPointsToDraw.get(pointIndex).getX());
                    yPoints[pointIndex] = (int) Math.round(curPointsToDraw.get(pointIndex).getY());
                    _log.finest("    " + xPoints[pointIndex] + "," + yPoints[pointIndex]);
                }
                g2d.drawPolyline(xPoints, yPoints, npoints);
            }
            // Resetting here stops the next origin's icon from continuing this origin's last run.
            npoints = 0;
            curPointsToDraw.clear();
        }
        // Only the stroke is restored; the color set above stays on the Graphics.
        g2d.setStroke(oldStroke);
    }

    @Override
    public Dimension getRenderDimensions(Object objectToRender, Graphics graphics, DataLayerView dlv) {
        // Reports a fixed 1x1 size instead of measuring the icon.
        return new Dimension(1, 1);
    }

    /**
     * Renders the given object as a tooltip if it is a usually hidden SymprodObject.
     */
    @Override
    public void renderToolTip(Object tooltip, Point screenLocation, Dimension size, Graphics graphics, DataLayerView dlv) {
        // Draws only objects flagged usually hidden, which is the opposite of the test in render.
        if (tooltip != null && tooltip instanceof SymprodObject && ((SymprodObject) tooltip).isUsuallyHidden()) {
            doRender(tooltip, graphics, dlv);
        }
    }

    /**
     * Returns a copied instance of this entity.
     *
     * @param settings the settings to apply to the copy
     * @return the copied entity
     */
    @Override
    public Object copy(CopySettings settings) throws Exception {
        // Builds a new renderer through the copy constructor; settings are not used.
        return new SymprodStrokedIconRenderer(this);
    }

    @Override
    public boolean isCopyable() {
        return true;
    }
}
