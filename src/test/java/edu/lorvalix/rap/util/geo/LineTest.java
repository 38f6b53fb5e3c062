/*
 * Checks Line.isOverlap for two stretches of the same vertical line, one pair apart and one pair
 * sharing part of their length.
 */
package edu.lorvalix.rap.util.geo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

public class LineTest
{
    /**
     * Builds a segment from two end points given as x, y pairs.
     */
    private static Line line(double x1, double y1, double x2, double y2)
    {
        return new Line(new Point2D.Double(x1, y1), new Point2D.Double(x2, y2));
    }

    @Test
    public void collinearSegmentsApartInYDoNotOverlap()
    {
        // two stretches of one vertical line, as edgesIntersect passes them
        assertFalse(line(0, 0, 0, 1).isOverlap(line(0, 5, 0, 6)));
        // The stretches 0..2 and 1..3 share 1..2, so they overlap.
        assertTrue(line(0, 0, 0, 2).isOverlap(line(0, 1, 0, 3)));
    }
}
