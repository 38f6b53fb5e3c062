/*
 * Checks that the copy constructor of LonLatPoly keeps the rectangular flag set on a four-corner
 * polygon.
 */
package edu.lorvalix.rap.util.geo;

import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;

import org.junit.Test;

public class LonLatPolyTest
{
    @Test
    public void copyKeepsRectangularFlag()
    {
        LonLatPoly poly = new LonLatPoly();
        poly.setWorldLL(new Point2D.Double(-105, 39));
        poly.setWorldUL(new Point2D.Double(-105, 40));
        poly.setWorldUR(new Point2D.Double(-104, 40));
        poly.setWorldLR(new Point2D.Double(-104, 39));
        // The flag is set by hand after the corners; the copy must carry it over.
        poly.setIsRectangular(true);
        assertTrue(new LonLatPoly(poly).getIsRectangular());
    }
}
