package edu.lorvalix.rap.geometry;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class Line
{
    /**
     * Returns the point where the two segments cross, or null if they do not meet or are
     * parallel.
     */
    public static Point2D intersection(Line2D a, Line2D b)
    {
        double dxA = a.getX2() - a.getX1();
        double dyA = a.getY2() - a.getY1();
        double dxB = b.getX2() - b.getX1();
        double dyB = b.getY2() - b.getY1();
        double denom = dxA * dyB - dyA * dxB;
        if (denom == 0 || !a.intersectsLine(b))
        {
            return null;
        }
        // fraction along a at which the lines cross
        double t = ((b.getX1() - a.getX1()) * dyB - (b.getY1() - a.getY1()) * dxB) / denom;
        return new Point2D.Double(a.getX1() + t * dxA, a.getY1() + t * dyA);
    }
}
