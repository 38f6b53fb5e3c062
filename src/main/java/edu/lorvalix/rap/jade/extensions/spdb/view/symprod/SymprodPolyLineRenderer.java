/*
 * Draws a polyline symprod object as one or more screen polylines, or as filled polygons when the
 * object is filled. render takes objects not flagged usually hidden and renderToolTip takes those
 * that are, so an object reaches doRender through exactly one of the two. doRender turns each
 * world point (longitude as x, latitude as y) into screen space through a world-to-screen
 * transform built from the view's coordinator. It splits the point list into runs wherever a
 * coordinate is missing and draws each run separately. Line attributes come from the inherited
 * setLineAttributes, and the caller's stroke and paint are put back before returning.
 */
package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.spdbFormats.symprod.PolylineObject;
import edu.lorvalix.rap.spdbFormats.symprod.SymprodObject;
import edu.lorvalix.rap.spdbFormats.symprod.WorldPoint;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Renders PolylineObject objects.
 *
 */
public class SymprodPolyLineRenderer extends SymprodLineRenderer {

    private static final Logger _log = Logger.getLogger(SymprodPolyLineRenderer.class.getName());

    /**
     * When true, doRender draws an overlay of small pink crosses and point indexes after the line,
     * for checking where points land on screen.
     */
    private boolean _debug = false;

    public SymprodPolyLineRenderer() {
    }

    /**
     * Used by copy; it reads nothing from copy, so the new renderer starts with the debug overlay
     * off.
     */
    public SymprodPolyLineRenderer(SymprodPolyLineRenderer copy) {
    }

    /**
     * Renders the given object in the given Graphics, unless it is null, not a SymprodObject, or usually hidden.
     *
     * @param dlView the view calling this method
     * @param objectToRender the object to render
     * @param g the Graphics to render to
     * @throws RendererException if there is a failure to render the object
     */
    @Override
    public void render(DataLayerView dlView, Object objectToRender, boolean selected, Point2D.Double screenPoint, Rectangle screenBounds, Graphics g) throws RendererException {
        // The instanceof test alone already rejects null; usually hidden objects are left for
        // renderToolTip to draw.
        if (objectToRender != null && objectToRender instanceof SymprodObject && !((SymprodObject) objectToRender).isUsuallyHidden()) {
            doRender(objectToRender, g, dlView);
        }
    }

    public void doRender(Object objectToRender, Graphics g, DataLayerView d) {
        // Any type other than PolylineObject raises IllegalArgumentException instead of being
        // skipped quietly.
        if (false == (objectToRender instanceof PolylineObject)) {
            throw new IllegalArgumentException("Cannot render an object (of type " + objectToRender.getClass().getName() + ")"
                    + "that is not an instance of a PolylineObject");
        }
        ViewSpaceCoordinator vsc = d.getViewSpaceCoordinator();
        // The transform is rebuilt from the view's coordinator on every call, so it matches the
        // view at the moment of drawing.
        Xform world2Screen = XformFactory.getInstance().createXform(vsc, new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
        PolylineObject polyObject = (PolylineObject) objectToRender;
        List points = polyObject.getPoints();
        // A line needs at least two points, and returning here happens before any Graphics state
        // has been changed.
        if (points.size() < 2) {
            return;
        }
        Color fgColor = polyObject.getForegroundColor();
        if (fgColor == null) {
            fgColor = Color.WHITE;
        }

        /*
         * Find the first and last points that are not missing.
         */
        int istart = -1;
        int iend = -1;
        // Scans forward for the first point with both latitude and longitude present; istart stays
        // -1 if there is none.
        for (int i = 0; i < points.size(); i++) {
            WorldPoint curPoint = (WorldPoint) points.get(i);
            if (curPoint.getLatitude() != 2.1474836E09F && curPoint.getLongitude() != 2.1474836E09F) {
                istart = i;
                break;
            }
        }

        // Scans backward in the same way for the last usable point.
        for (int i = points.size() - 1; i >= 0; i--) {
            WorldPoint curPoint = (WorldPoint) points.get(i);
            if (curPoint.getLatitude() != 2.1474836E09F && curPoint.getLongitude() != 2.1474836E09F) {
                iend = i;
                break;
            }
        }

        // Equal indexes mean one usable point or none at all (both -1), so there is nothing to
        // connect. For example, [missing, A, missing] gives istart = iend = 1 and returns.
        if (istart == iend) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        // Paint and stroke are saved before setLineAttributes changes them, so the caller's
        // Graphics can be restored afterwards.
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();

        setLineAttributes(g2d, polyObject, fgColor);

        List<Point2D.Double> worldPoints = new ArrayList<Point2D.Double>();
        _log.finer("Rendering " + polyObject.getForegroundColorString() + " " + polyObject + " with " + points.size() + " points");
        // Present points are gathered into worldPoints, and a missing point or the last index
        // flushes them as one shape. Example: A, B, missing, C, D draws A-B when the missing point
        // is reached and C-D at the last index.
        for (int ii = 0; ii < points.size(); ii++) {
            WorldPoint curPoint = (WorldPoint) points.get(ii);
            boolean penup = false;
            // a missing latitude or longitude lifts the pen
            if (curPoint.getLatitude() == 2.1474836E09F || curPoint.getLongitude() == 2.1474836E09F) {
                penup = true;
            } else {
                Point2D.Double worldPoint = new Point2D.Double(curPoint.getLongitude(), curPoint.getLatitude());
                worldPoints.add(worldPoint);
            }

            // The flush happens even when the run is empty or holds one point. Two missing points
            // in a row, for instance, pass zero-length arrays.
            if (penup || ii == points.size() - 1) {
                int[] xPoints = new int[worldPoints.size()];
                int[] yPoints = new int[worldPoints.size()];
                // One screen point object is reused as the transform's output buffer for every
                // point in the run.
                Point2D.Double theScreenPoint = new Point2D.Double();
                for (int pointIndex = 0; pointIndex < worldPoints.size(); pointIndex++) {
                    Point2D.Double worldPoint = worldPoints.get(pointIndex);
                    theScreenPoint = world2Screen.xform(worldPoint, theScreenPoint);
                    // Screen coordinates are rounded to the nearest pixel because the Graphics
                    // polygon calls take ints, so 10.5 becomes 11.
                    int screenX = (int) Math.round(theScreenPoint.getX());
                    int screenY = (int) Math.round(theScreenPoint.getY());
                    xPoints[pointIndex] = screenX;
                    yPoints[pointIndex] = screenY;
                }
                // Each run is drawn on its own, as a closed filled polygon for filled objects and
                // as an open polyline otherwise.
                if (polyObject.isFilled()) {
                    g2d.fillPolygon(xPoints, yPoints, worldPoints.size());
                } else {
                    g2d.drawPolyline(xPoints, yPoints, worldPoints.size());
                }
                // Clearing the list makes the next run start empty, so points on either side of a
                // gap are never joined.
                worldPoints.clear();
            }
        }

        // restore stroke
        g2d.setStroke(oldStroke);

        if (_debug) {
            g2d.setColor(Color.PINK);

            for (int i = 0; i < points.size(); i++) {
                WorldPoint point = (WorldPoint) points.get(i);
                // Points with their pen-up flag clear get a 5-pixel cross and their list index as
                // a label.
                if (point.isPenup() == false) {
                    Point2D.Double screen = world2Screen.xform(new Point2D.Double(point.getLongitude(), point.getLatitude()), new Point2D.Double());
                    g2d.drawLine((int) screen.getX() - 2, (int) screen.getY(), (int) screen.getX() + 2, (int) screen.getY());
                    g2d.drawLine((int) screen.getX(), (int) screen.getY() - 2, (int) screen.getX(), (int) screen.getY() + 2);
                    g2d.drawString("" + i, (int) screen.getX(), (int) screen.getY());
                }
            }
        }

        // Restoring paint last also undoes the pink set by the debug overlay, because setColor on
        // a Graphics2D sets its paint.
        g2d.setPaint(oldPaint);
    }

    @Override
    public Dimension getRenderDimensions(Object objectToRender, Graphics graphics, DataLayerView dlv) {
        // Reports a fixed 1x1 size instead of measuring the line.
        return new Dimension(1, 1);
    }

    /**
     * Renders the given object as a tooltip if it is a usually hidden SymprodObject.
     */
    @Override
    public void renderToolTip(Object tooltip, Point screenLocation, Dimension size, Graphics graphics, DataLayerView dataLayerView) {
        // Draws only objects flagged usually hidden, which is the opposite of the test in render.
        if (tooltip != null && tooltip instanceof SymprodObject && ((SymprodObject) tooltip).isUsuallyHidden()) {
            doRender(tooltip, graphics, dataLayerView);
        }
    }

    /**
     * Return whether this entity can be copied.
     *
     * @return true if the entity can be copied, false otherwise
     */
    @Override
    public boolean isCopyable() {
        return true;
    }

    /**
     * Returns a copied instance of this entity.
     *
     * @param settings the settings to apply to the copy
     * @return the copied entity
     */
    @Override
    public Object copy(CopySettings settings) {
        // Builds a new renderer through the copy constructor; settings are not used.
        return new SymprodPolyLineRenderer(this);
    }
}
