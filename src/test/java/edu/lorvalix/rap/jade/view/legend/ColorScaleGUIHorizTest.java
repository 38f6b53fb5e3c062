/*
 * Paints a horizontal colour-scale legend into an off-screen image and inspects its pixels. It
 * checks the range colours in the bar, dark label text below the bar, and a repaint after the
 * scale changes. A second test round-trips a gradient scale with category labels and ranges
 * through XML while a JAM is registered.
 */
package edu.lorvalix.rap.jade.view.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.jdom.Element;

import org.junit.Test;

public class ColorScaleGUIHorizTest
{
    /**
     * The pixel probes below are placed from these sizes, so changing one moves every checked
     * point.
     */
    private static final int WIDTH = 200;
    private static final int HEIGHT = 60;
    private static final int BAR = 20;

    private static BufferedImage paint(ColorScaleGUIHoriz gui)
    {
        // An opaque RGB image reports alpha 255 from getRGB, so pixels compare equal to
        // Color.getRGB values.
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        gui.paint(g);
        g.dispose();
        return image;
    }

    /** True if some pixel of the box is darker than the white background. */
    private static boolean hasInk(BufferedImage image, int x0, int y0, int x1, int y1)
    {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                Color c = new Color(image.getRGB(x, y));
                // A pixel counts as ink when its channel sum is below 480. Black text sums to 0
                // and the white background to 765, and anti-aliased edges fall on either side.
                if (c.getRed() + c.getGreen() + c.getBlue() < 3 * 160) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void paintsBarLabelsAndFollowsTheScale()
    {
        ColorScale scale = new ColorScale(new Paint[] { Color.RED, Color.BLUE },
            new DoubleRange[] { new DoubleRange(0, 10), new DoubleRange(10, 20) });

        ColorScaleGUIHoriz gui = new ColorScaleGUIHoriz();
        gui.setSize(WIDTH, HEIGHT);
        gui.setBackground(Color.WHITE);
        gui.setForeground(Color.BLACK);
        gui.setFont(new Font("Dialog", Font.PLAIN, 12));
        gui.setBarThickness(BAR);
        gui.setColorScale(scale, false);

        BufferedImage image = paint(gui);
        // One box per range across the width, bar at the top
        assertEquals(Color.RED.getRGB(), image.getRGB(WIDTH / 4, BAR / 2));
        assertEquals(Color.BLUE.getRGB(), image.getRGB(3 * WIDTH / 4, BAR / 2));
        // min label "0" at the left under the bar, max "20" at the right, nothing in the middle
        assertTrue(hasInk(image, 0, BAR, 12, HEIGHT));
        assertTrue(hasInk(image, WIDTH - 20, BAR, WIDTH, HEIGHT));
        assertFalse(hasInk(image, WIDTH / 2 - 15, BAR, WIDTH / 2 + 15, HEIGHT));

        // the boundary between the ranges gets "10" once intermediate labels are on
        gui.setDrawIntermediateAxisLabels(true);
        image = paint(gui);
        assertTrue(hasInk(image, WIDTH / 2 - 15, BAR, WIDTH / 2 + 15, HEIGHT));

        // the legend listens to its scale
        scale.rescale(new Paint[] { Color.GREEN, Color.BLUE }, null);
        image = paint(gui);
        assertEquals(Color.GREEN.getRGB(), image.getRGB(WIDTH / 4, BAR / 2));
    }

    @Test
    public void xmlKeepsTheGradientFlagAndCategories() throws Exception
    {
        ColorScale scale = new ColorScale(new Paint[] { Color.RED, Color.BLUE },
            new DoubleRange[] { new DoubleRange(0, 10), new DoubleRange(10, 20) });
        // The gradient flag and the single category label and range are the values the XML round
        // trip must keep.
        scale.setUseGradient(true);
        scale.setCategoryLabels(new String[] { "low" });
        scale.setCategoryRanges(new DoubleRange[] { new DoubleRange(0, 5) });

        JAM jam = new JAM();
        // The JAM is registered only around toXML and initFromXML, and it is removed in finally
        // even if an assertion fails.
        JAMLocator.getJAMLocator().addJAM(jam, "color_scale_xml_jam");
        try {
            // Separate maps are used for writing and reading, and this scale round-trips with
            // fresh ones.
            Element element = scale.toXML(new HashMap());
            ColorScale back = new ColorScale();
            back.initFromXML(element, new HashMap());
            assertTrue(back.isGradient());
            assertEquals("low", back.getCategoryLabels()[0]);
            assertEquals(5.0, back.getCategoryRanges()[0].getEnd(), 0.0);
        } finally {
            JAMLocator.getJAMLocator().removeJAM("color_scale_xml_jam");
        }
    }
}
