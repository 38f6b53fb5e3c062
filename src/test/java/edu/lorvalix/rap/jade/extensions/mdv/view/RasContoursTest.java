/*
 * Draws contour lines for a 3 by 3 grid into a 40 by 40 image with the line-coloring flag off
 * while passing a color scale directly, and checks that some pixel came out green. The levels run
 * 0 to 30 in steps of 10, and the grid holds only 5 and 15, so 10 is the only level crossed; the
 * test expects it in green, the color of the range starting at 10. A scale-by-10 transform spreads
 * grid points 0 to 2 over pixels 0 to 20.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view;

import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.xform.AffineXform;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.Test;

/**
 * Contour lines drawn by RasContours.
 */
public class RasContoursTest {

    @Test
    public void colorScaleArgumentDrawsLinesWhenLineFlagIsOff() {
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        ContourParameters params = new ContourParameters();
        params.xformToUse = new AffineXform(AffineTransform.getScaleInstance(10, 10));
        // Every point is reported as on screen, whatever the margins.
        params.vsc = new ViewSpaceCoordinator() {
            public boolean isOnScreen(Point2D.Double screenPoint, double[] margins) {
                return true;
            }
        };
        params.graphics = image.getGraphics();
        params.labels = new ArrayList<Object[]>();
        params.contourLineThickness = 1;
        params.missingValue = -9999f;
        params.badValue = -9998f;
        params.min = 0;
        params.max = 30;
        params.delta = 10;
        params.xArray = new double[] {0, 1, 2};
        params.yArray = new double[] {0, 1, 2};
        params.values = new float[] {5, 5, 5,
                                     5, 15, 15,
                                     5, 15, 15};
        // With this flag off, the color scale passed as the second argument is what must supply
        // the line color.
        params.useColorScaleForColoringLineContours = false;
        ColorScale colorScale = new ColorScale(new Paint[] {Color.RED, Color.GREEN, Color.BLUE},
                new DoubleRange[] {new DoubleRange(0, 10), new DoubleRange(10, 20), new DoubleRange(20, 30)});

        RasContours.doDrawContourLines(params, colorScale);

        boolean foundLine = false;
        // Scans every pixel; a single exact green match is enough to pass.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                foundLine |= image.getRGB(x, y) == Color.GREEN.getRGB();
            }
        }
        assertTrue(foundLine);
    }
}
