package edu.lorvalix.rap.jade.view.tool.distance;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.greatCircle.GreatCircleRoute;
import edu.lorvalix.rap.util.swing.Formatter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

/**
 * Mouse tool that measures the great circle distance between two clicked
 * points and displays it in meters (and km).
 */
public class MetersDistanceTool extends MouseToolImpl {

    /**
     * The pattern has no decimal places, so both values are rounded to whole units. For example,
     * 12.3456 km shows as "12346 meters (12 km)". The formatter is static and shared by every
     * instance.
     */
    private static DecimalFormat _valueFormat = new DecimalFormat(
            "############");
    /**
     * One renderer per tool. It is added to and removed from the view as activation changes, and
     * it holds all the measurement state.
     */
    private DistancePostRenderer _postRenderer = new DistancePostRenderer();

    public MetersDistanceTool(DLContainerView parentView, String jamId) {
        super(parentView, jamId);
    }

    @Override
    public void setActive(boolean active) {
        // This check runs before any state changes, even when deactivating, so a tool shared by
        // several views throws either way.
        if (getParentViews().length > 1) {
            throw new IllegalStateException(
                    "This tool is intended for use with only a single DLContainerView at once");
        }

        boolean usedToBeActive = isActive();
        super.setActive(active);

        // Only a real change of state adds or removes the renderer, so calling setActive(true)
        // twice does not register it twice.
        boolean activationChanged = (this.isActive() != usedToBeActive);
        if (activationChanged) {
            if (this.isActive()) {
                for (int i = 0; i < getParentViews().length; i++) {
                    getParentViews()[i].addPostRenderer(_postRenderer);
                }
            } else {
                for (int i = 0; i < getParentViews().length; i++) {
                    getParentViews()[i].removePostRenderer(_postRenderer);
                    // Repaint so the line and labels vanish at once instead of on the next
                    // unrelated redraw.
                    getParentViews()[i].repaint();
                }
                // Clearing all three points means the next activation starts a fresh measurement.
                _postRenderer.setStartPoint(null);
                _postRenderer.setEndPoint(null);
                _postRenderer.setCurPoint(null);
            }
        }
    }

    /**
     * Unused, will do nothing if called.
     *
     * @param e Unused
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // Do nothing
    }

    /**
     * Unused, will do nothing if called.
     *
     * @param e Unused
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        // Do nothing
    }

    /**
     * @param e Unused
     */
    @Override
    public void mouseExited(MouseEvent e) {
        // Drop the cursor point so its lon/lat label is not left behind where the mouse left the
        // view.
        _postRenderer.setCurPoint(null);
        getParentView().repaint();    // Auto-refresh
    }

    /**
     * Mouse moved
     *
     * @param e MouseEvent
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        // Ignored while inactive, so moving the mouse never changes the points of a deactivated
        // tool.
        if (e == null || !isActive()) { return; }

        // Get screen_in_to_world_out coordinate transform for this view
        ViewSpaceCoordinator vsc = getParentView().getViewSpaceCoordinator();
        Xform screenToWorldXform = XformFactory.getInstance().createXform(vsc,
                new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));

        // Transform the current (mouse) point
        Point2D.Double curPoint =
                new Point2D.Double((double) e.getX(), (double) e.getY());
        // The point is its own destination, which avoids a second allocation per mouse move.
        curPoint = screenToWorldXform.xform(curPoint, curPoint);

        _postRenderer.setCurPoint(curPoint);
        getParentView().repaint();
    }

    /**
     * Unused, will do nothing if called.
     *
     * @param e Unused
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Do nothing
    }

    /**
     * Unused, will do nothing if called.
     *
     * @param e Unused
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        // Do nothing
    }

    /**
     * Mouse clicked
     *
     * @param e MouseEvent
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e == null || !isActive()) { return; }

        // Get screen to world coordinate transform for this view
        ViewSpaceCoordinator vsc = getParentView().getViewSpaceCoordinator();
        Xform screenToWorldXform = XformFactory.getInstance().createXform(vsc,
                new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));

        // Transform this point
        Point2D.Double thisPoint =
                new Point2D.Double((double) e.getX(), (double) e.getY());
        thisPoint = screenToWorldXform.xform(thisPoint, thisPoint);

        // Clicks cycle through three states: a first click sets the start, a second sets the end,
        // and a third clears the end and begins a new measurement from that point.
        if (_postRenderer._startPoint == null) {
            _postRenderer.setStartPoint(thisPoint);
        } else if (_postRenderer._startPoint != null &&
                _postRenderer._endPoint != null) {
            // two completed points
            _postRenderer.setEndPoint(null);
            _postRenderer.setStartPoint(thisPoint);
        } else {
            _postRenderer.setEndPoint(thisPoint);
        }

        getParentView().repaint();
    }

    /**
     * DLContainerViewPostRenderer implementation to draw the distance tool line
     * and display distance value
     */
    private class DistancePostRenderer
            implements DLContainerViewPostRenderer {

        /**
         * Lon/lat labels keep at most three decimals, so -104.98765 shows as "-104.988".
         */
        private DecimalFormat _lonLatDecimalFormat =
                new DecimalFormat("###.###");

        private Point2D.Double _curPoint;
        private Point2D.Double _startPoint;
        private Point2D.Double _endPoint;

        /**
         * DLContainerViewPostRenderer render() method implementation
         *
         * @param dlcView DLContainerView on which this is called
         * @param g Graphics context
         */
        public void render(DLContainerView dlcView, Graphics g) {

            // Get world to screen_out coordinate transform for this view
            ViewSpaceCoordinator vsc =
                    getParentView().getViewSpaceCoordinator();

            // The transform is rebuilt on every render so pan and zoom changes are reflected in
            // the drawn points.
            Xform worldToScreenXform = XformFactory.getInstance().createXform(
                    vsc, new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

            // Transform points
            Point2D.Double curScreenPoint = new Point2D.Double();
            // Points that are not set keep the default (0, 0) screen position.
            Point2D.Double startScreenPoint = new Point2D.Double();
            Point2D.Double endScreenPoint = new Point2D.Double();

            // This stays null unless both start and end exist. The distance text is drawn only
            // then.
            GreatCircleRoute route = null;

            if (_curPoint != null) {
                curScreenPoint =
                        worldToScreenXform.xform(_curPoint, curScreenPoint);
            }
            if (_startPoint != null) {
                startScreenPoint =
                        worldToScreenXform.xform(_startPoint, startScreenPoint);
            }
            if (_endPoint != null) {
                endScreenPoint =
                        worldToScreenXform.xform(_endPoint, endScreenPoint);
            }


            // Draw the distance line
            if (_startPoint != null) {
                if (_endPoint != null) {
                    // draw line from start to end point
                    route = drawGreatCircleRoute(_startPoint, _endPoint,
                            worldToScreenXform, g);
                } else if (_curPoint != null) {
                    // With no end point yet, draw a 3 pixel line from the start to the cursor.
                    DrawingUtils.drawThickLine(g, (int) startScreenPoint.x,
                            (int) startScreenPoint.y, (int) curScreenPoint.x,
                            (int) curScreenPoint.y, 3);
                }
            }

            // Draw the start point
            if (_startPoint != null) {
                // Labels sit 10 pixels above their point, so the text does not cover the clicked
                // spot.
                Formatter.drawCleanString(getLonLatString(_startPoint), g,
                        g.getFont(), (int) startScreenPoint.x,
                        (int) startScreenPoint.y - 10, 0.0, Color.BLACK,
                        Color.WHITE);
            }

            // Draw the end point
            if (_endPoint != null) {
                Formatter.drawCleanString(getLonLatString(_endPoint), g,
                        g.getFont(), (int) endScreenPoint.x,
                        (int) endScreenPoint.y - 10, 0.0, Color.BLACK,
                        Color.WHITE);
            }

            // Draw the current point
            if (_curPoint != null) {
                Formatter.drawCleanString(getLonLatString(_curPoint), g,
                        g.getFont(), (int) curScreenPoint.x,
                        (int) curScreenPoint.y - 10, 0.0, Color.BLACK,
                        Color.WHITE);
            }

            // Draw the distance.
            if (route != null) {
                // This value is treated as km. Meters are derived as km * 1000 below.
                double distanceInKm = route.getTotalLength();

                FontMetrics metrics = g.getFontMetrics();
                String str =
                        _valueFormat.format(distanceInKm * 1000.0) +
                                " meters (" +
                                _valueFormat.format(distanceInKm) +
                                " km)";
                // The text height is used as the y baseline, so text drawn at the top-left corner
                // is not clipped above the view.
                int strHeight =
                        (int) metrics.getStringBounds(str, g).getHeight();

                Formatter.drawCleanString(str, g, g.getFont(), 0, strHeight,
                        0.0, Color.BLACK, Color.CYAN);
            }
        }

        /**
         * The route is sampled in lon/lat and each sample is projected to the screen. Joining
         * consecutive samples makes the line follow the great circle as projected. The route is
         * returned so its length can be shown.
         */
        private GreatCircleRoute drawGreatCircleRoute(
                Point2D.Double theStartPoint,
                Point2D.Double theEndPoint,
                Xform worldToScreenXform,
                Graphics g) {

            // compute lon/lat great circle route
            GreatCircleRoute route = new GreatCircleRoute();
            // 200 requested samples give up to 199 drawn segments.
            route.setNSamplePoints(200);
            // x is passed as longitude and y as latitude, so world points must be lon/lat.
            route.addWayPoint(theStartPoint.x, theStartPoint.y);
            route.addWayPoint(theEndPoint.x, theEndPoint.y);
            route.computeSamplePoints();
            LonLatPoint[] samplePoints = route.getSamplePoints();

            Point2D.Double startPoint = null;
            Point2D.Double tempPoint = new Point2D.Double();
            Point2D.Double thisSP = new Point2D.Double();

            for (int i = 0; i < samplePoints.length; i++) {
                // draw the sample point
                LonLatPoint samplePoint = samplePoints[i];
                tempPoint.setLocation(samplePoint.getLongitude(),
                        samplePoint.getLatitude());
                // thisSP is reused as the destination and is overwritten on every pass.
                thisSP = worldToScreenXform.xform(tempPoint, thisSP);

                // draw thick line from pt 1 to pt 2
                if (startPoint != null) {
                    DrawingUtils.drawThickLine(g, (int) startPoint.x,
                            (int) startPoint.y, (int) thisSP.x, (int) thisSP.y,
                            3);
                } else {
                    // The first sample only seeds the previous point; no segment is drawn for it.
                    startPoint = new Point2D.Double();
                }

                // set next start point to current end point
                startPoint.x = thisSP.x;
                startPoint.y = thisSP.y;
            }

            return route;
        }

        /**
         * Converts this decimal-degree latLon to a string
         *
         * @param lonLatPoint Longitude-(as X) and Latitude-(as Y) Point2D.
         * @return String
         */
        private String getLonLatString(Point2D.Double lonLatPoint) {
            return _lonLatDecimalFormat.format(lonLatPoint.x) + ", " +
                    _lonLatDecimalFormat.format(lonLatPoint.y);
        }

        /**
         * Set start point of the measured route.  Usually set by mouseClicked().
         *
         * @param startPoint start point in world coordinates
         */
        private void setStartPoint(Point2D.Double startPoint) {
            _startPoint = startPoint;
        }

        /**
         * Set end point of the measured route.  Usually set by mouseClicked().
         *
         * @param endPoint end point in world coordinates
         */
        private void setEndPoint(Point2D.Double endPoint) {
            _endPoint = endPoint;
        }


        /**
         * Set current mouse position.  Usually set by mouseMoved().
         *
         * @param curPoint current mouse position
         */
        private void setCurPoint(Point2D.Double curPoint) {
            _curPoint = curPoint;
        }
    }
}
