/*
 * Static AWT drawing helpers: thick lines built from offset one-pixel lines, text centred in a
 * box, tick spacing rounded to 1, 2, 5 or 10 times a power of ten, and lines with a faint shadow
 * beneath them.
 */
package edu.lorvalix.rap.util.graphics;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class DrawingUtils {
    public static void drawThickLine(Graphics g, int startX, int startY, int endX, int endY, int lineWidth) {
        // 1 extra line as we always draw a line in the centre
        int lines_to_add = lineWidth - 1;
        int current_thickness = 1;

        g.drawLine(startX, startY, endX, endY);
        // Keep drawing until we have made the correct thickness.
        while (lines_to_add > 0) {
            g.drawLine(startX + current_thickness, startY,
                    endX + current_thickness, endY);
            g.drawLine(startX, startY + current_thickness,
                    endX, endY + current_thickness);
            // The counter drops twice per pass, so width 4 draws offsets 0, +1, -1, +2: an even
            // width puts the extra pixel on the positive side.
            if (--lines_to_add > 0) {
                g.drawLine(startX - current_thickness, startY,
                        endX - current_thickness, endY);
                g.drawLine(startX, startY - current_thickness,
                        endX, endY - current_thickness);
            }
            lines_to_add--;
            current_thickness++;
        }
    }

    public static void drawCenteredText(Graphics g, int width, int height, String text) {
        FontMetrics metrics = g.getFontMetrics();
        int textWidth = metrics.stringWidth(text);
        int descent = metrics.getDescent();
        int xoffset = (width - textWidth) / 2;
        // drawString takes the baseline, so half the height plus half the descent roughly centres
        // the glyphs vertically.
        int yoffset = (height + descent) / 2;
        g.drawString(text, xoffset, yoffset);
    }

    public static double[] calculateTicks(double min, double max, long approx_nticks) {
        double approx_interval = (max - min) / (approx_nticks + 1);
        double log_interval = Math.log10(Math.abs(approx_interval));
        double int_part = (int) (log_interval);
        double fract_part = log_interval - int_part;
        // The cast truncates toward zero, so a negative fraction is shifted into [0, 1) to make
        // int_part a floor; e.g. -0.3 becomes -1 plus 0.7.
        if (fract_part < 0.0) {
            fract_part++;
            int_part--;
        }
        double rem = Math.pow(10.0, fract_part);
        double base;
        if (rem > 7.5) base = 10.0;
        else if (rem > 3.5) base = 5.0;
        else if (rem > 1.5) base = 2.0;
        else base = 1.0;
        double delta_tick = base * Math.pow(10.0, int_part);
        double tickmin = Math.floor(min / delta_tick) * delta_tick;
        double nticks = (long) ((max - tickmin) / delta_tick) + 1;
        // Returns count, first tick and spacing; e.g. 0 to 100 with 4 ticks gives interval 20, rem
        // 2, base 2, so six ticks from 0 every 20.
        return new double[]{nticks, tickmin, delta_tick};
    }

    public static void drawShadowedPolyLine(Graphics2D g, int[] xs, int[] ys) {
        Color oldColor = g.getColor();
        g.setColor(new Color(0, 0, 0, 30));
        int yOffset = -2;
        int[] offsetYs = new int[ys.length];
        // Subtracting the negative offset draws the translucent shadow two pixels lower; the
        // original colour is restored before the real line is drawn over it.
        for (int i = 0; i < offsetYs.length; i++) {
            offsetYs[i] = ys[i] - yOffset;
        }
        g.drawPolyline(xs, offsetYs, xs.length);
        g.setColor(oldColor);
        g.drawPolyline(xs, ys, xs.length);
    }

    public static void drawShadowedLine(Graphics2D g, int x1, int y1, int x2, int y2) {
        int[] xs = new int[]{x1, x2};
        int[] ys = new int[]{y1, y2};
        drawShadowedPolyLine(g, xs, ys);
    }
}
