package edu.lorvalix.rap.geometry;

import edu.lorvalix.rap.util.geo.GeoArea;
import edu.lorvalix.rap.util.geo.GeoLocation;

import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.logging.Logger;

public class Shape
{
    public static final Logger _log = Logger.getLogger(Shape.class.getName());

    /**
     * For the given shape, this determines whether or not a given Point2D
     * lies within a certain distance of the line segments of the shape's
     * path. Shapes defined by non-linear path segments are not supported
     * and yield false.
     * 
     * @param shape
     *            the shape
     * @param point
     *            the point
     * @param distance
     *            the distance that point can be from the shape
     * @return true if the point is within the distance of the shape's path
     */
    public static boolean intersects(
            java.awt.Shape shape,
            Point2D point, double distance)
    {
        // Quick reject: a point more than distance outside the shape's integer bounds on either
        // axis cannot be within distance of any segment, so the path walk is skipped.
        Rectangle bnds = shape.getBounds();
        if(
                point.getX() < bnds.x - distance ||
                        point.getX() > bnds.x + bnds.width + distance ||
                        point.getY() < bnds.y - distance ||
                        point.getY() > bnds.y + bnds.height + distance)
            return(false);

        double[] coords = new double[6];
        // Start and end of the current segment, and start of the current subpath
        double x0 = Double.NaN, y0 = Double.NaN;
        double x1 = Double.NaN, y1 = Double.NaN;
        double mx = Double.NaN, my = Double.NaN;

        // Squared once so it can be compared with Line2D.ptSegDistSq without a square root per
        // segment; e.g. a distance of 3 becomes 9.
        distance = Math.pow(distance, 2);

        for(PathIterator pi = shape.getPathIterator(null);!pi.isDone();pi.next())
        {
            switch (pi.currentSegment(coords))
            {
                case PathIterator.SEG_MOVETO:
                    x0 = x1 = coords[0];
                    y0 = y1 = coords[1];
                    mx = x1;
                    my = y1;
                    // A move starts a new subpath and has no segment to test.
                    continue;
                case PathIterator.SEG_LINETO:
                    x0 = x1;
                    y0 = y1;
                    x1 = coords[0];
                    y1 = coords[1];
                    break;
                // Close adds the segment from the last point back to the subpath start saved at
                // the last move.
                case PathIterator.SEG_CLOSE:
                    x0 = x1;
                    y0 = y1;
                    x1 = mx;
                    y1 = my;
                    break;
                default:
                    _log.warning("Cannot determine the intersection of a Point " +
                                 "with a Shape defined by a non-linear path! " +
                                 "Returning false.");
                    return(false);
            }

            // Returns on the first segment in range; a path made only of moves never tests
            // anything and yields false.
            if(Line2D.ptSegDistSq(x0, y0, x1, y1, point.getX(), point.getY()) <=
               distance)
                return(true);
        }

        return(false);
    }

    /*
     * Converts a GeoArea object into a java.awt.geom.Path2D object.
     * 
     * @param area the GeoArea
     * 
     * @return a Path2D equivalent of the passed in GeoArea.
     */
    public static Path2D.Double geoArea2AwtShape(GeoArea area)
    {
        List<GeoLocation> pts = area.getPoints();
        Path2D.Double path = new Path2D.Double();

        // Requires at least one point, else get(0) throws. x is longitude and y latitude, so the
        // path is in degrees.
        GeoLocation g = pts.get(0);
        path.moveTo(g.getLongitude(), g.getLatitude());
        for(int i = 1;i < pts.size();++i)
        {
            g = pts.get(i);
            path.lineTo(g.getLongitude(), g.getLatitude());
        }

        return(path);
    }
}
