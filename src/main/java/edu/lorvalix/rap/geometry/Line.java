package edu.lorvalix.rap.geometry;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class Line
{
    /**
     * Returns the point where the two segments cross, or null if they do not meet, as
     * edu.lorvalix.rap.util.geo.Line.pointOfIntersection finds it; collinear segments that touch
     * give an endpoint that lies on both.
     */
    public static Point2D intersection(Line2D a, Line2D b)
    {
        return segment(a).pointOfIntersection(segment(b));
    }

    private static edu.lorvalix.rap.util.geo.Line segment(Line2D line)
    {
        return new edu.lorvalix.rap.util.geo.Line(new Point2D.Double(line.getX1(), line.getY1()),
                                                 new Point2D.Double(line.getX2(), line.getY2()));
    }
}
