package edu.lorvalix.rap.util.swing;

import edu.lorvalix.rap.util.math.Rounding;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;

/**
 *
 *  Methods to assist with formatting things.
 *
 *
 */
public final class Formatter {
    private static Logger log = Logger.getLogger(Formatter.class.getName());

    // Blank strings of 0 to 10 characters, used for padding
    private static String blanks[] =
        {"", " ", "  ", "   ", "    ", "     ", "      ", "       ", "        ", "         ", "          " };

    /**
     *  Return the date object formated as a string.
     *
     */
    public static String toString(Date date, String timezone, Locale locale, String pattern) {
        // A new formatter is created on every call, so none is shared between threads. An unknown
        // time zone ID falls back to GMT.
        DateFormat formatter = new SimpleDateFormat(pattern, locale);
        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
        return formatter.format(date);
    }

    /**
     *  Return the date object formated as a string.
     *
     */
    public static String toString(Date date, String pattern) {
        // Uses the default locale and the JVM's default time zone.
        DateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }

    /**
     *  atoi; similar to C.  No exceptions, just returns 0 if faliure
     * occurs.
     *
     */
    public static int atoi(String string) {
        int result = 0;
        try {
            // Null, non-numeric and out-of-int-range text all give 0, the same as "0".
            result = Integer.parseInt(string);
        } catch (NumberFormatException e) {}
        return result;
    }

    /**
     *  atof; similar to C.  No exceptions, just returns 0 if faliure
     * occurs.
     *
     */
    public static float atof(String string) {
        float result = 0;
        try {
            // Unparseable text gives 0, the same as "0". "NaN" and "Infinity" are parsed as those
            // values.
            result = Float.valueOf(string).floatValue();
        } catch (NumberFormatException e) {}
        return result;
    }

    /**
     *  Convert an integer encoding of deg:minutes into a float.
     *
     */
    public static float DegMinToFloat(int degMin) {

        int deg = 0, min = 0;
        float result = 0;

        // Java's % keeps the dividend's sign. Example: 4530 gives 45 + 30/60 = 45.5, and -4530
        // gives -45.5.
        min = degMin % 100;
        deg = (degMin - min) / 100;
        result = (float) deg;
        result += ((float) min) / 60;

        return result;

    }

    /**
     *  round f to decimal decimals, and if outside of range min_vlaue ->
     * max_value, return bad_value
     *
     */
    public static double goodRound(double f, double min_value, double max_value, int bad_value, int decimal) {

        // Both bounds are inclusive.
        if (f < min_value || f > max_value) {
            return bad_value;
        }
        return Rounding.roundDecimal(f, decimal);
    }

    /**
     *  round f to decimal decimals, and if outside of range min_vlaue ->
     * max_value, return bad_value returned as string
     *
     */
    public static String goodRoundString(double f, double min_value, double max_value, String bad, int decimal) {

        // -99999 signals out of range, so any result equal to it is returned as bad.
        double i = goodRound(f, min_value, max_value, -99999, decimal);
        if (i == -99999) {
            return bad;
        }
        // Casting to int drops the ".0", so 3.0 becomes "3".
        if (decimal == 0) {
            return "" + (int) i;
        }
        return "" + i;
    }

    /**
     *  round f to decimal decimals, and if outside of range min_vlaue ->
     * max_value, return bad_value returned as a string width characters wide
     *
     */
    public static String goodRoundString(double f, double min_value, double max_value, String bad, int decimal, int width) {

        String out = goodRoundString(f, min_value, max_value, bad, decimal);
        int leading = 0;

        if (out.length() >= width) {
            return out;
        }

        // Padding is capped at the longest blank, which is 10 spaces. Example: "3.5" at width 8
        // gets 5 spaces; at width 20 it gets only 10.
        leading = Math.min((width - out.length()), blanks.length - 1);
        return blanks[leading] + out;
    }

    /**
     *  Draw a string.  "alignment" controls the alignment.  0 -> left aligned,
     * 1 -> right aligned
     * 
     */
    public static void drawString(String string, Graphics graphics, Font font, int x, int y, double alignment, Color foreground) {

        FontMetrics fm = graphics.getFontMetrics(font);
        fm.getHeight();
        int width = fm.stringWidth(string);

        graphics.setFont(font);
        // The alignment scales the text width, so 0.5 centers on x. Example: width 40, alignment 1
        // draws from x-40.
        x -= (int) (alignment * width);

        graphics.setColor(foreground);
        graphics.drawString(string, x, y);
    }

    /**
     *  Draw a string.  "xAlignment" controls the alignment.  0 -> left aligned,
     * 1 -> right aligned
     * 
     */
    public static void drawCleanNewlineString(
        String string,
        Graphics g,
        Font f,
        int x,
        int y,
        double xAlignment,
        Color foreground,
        Color background,
        int newlineXIndent,
        boolean renderRectangularBackground) {
        // This version renders the text clean (with background), and handles
        // rendering of multi-lined text (to the right of the first line)
        int yOffset = 0;
        // Line spacing and the background bounds use the font f, which is also applied when each
        // line is drawn.
        int fontHeight = g.getFontMetrics(f).getHeight();
        g.getFontMetrics(f);

        // first we must draw the background
        if (renderRectangularBackground && background != null) {
            g.setColor(background);
            Font oldFont = g.getFont();
            g.setFont(f);
            Dimension bounds = getRenderingBounds(string, g, newlineXIndent);
            g.setFont(oldFont);
            // the top of the rectangle is 0.8 font heights above the baseline
            int adjustedX = x - ((int) (xAlignment * (bounds.getWidth())));
            // Lines are drawn 3 pixels right of x, and the extra 6 in width pads the text on both
            // sides.
            g.fillRect(adjustedX, y - (int) (0.8 * fontHeight), (int) bounds.getWidth() + 6, (int) bounds.getHeight());
            // null background so the lines below are drawn without their own background
            background = null;
        }
        // The background is drawn before this check. A null or blank string measures 0 lines, so
        // that rectangle has zero height.
        if (string == null || string.trim().equals("")) {
            // nothing to draw
            return;
        }

        // second we draw one clean string per line.  To
        // do this, we split the string by newlines
        String lines[] = string.split("\n");
        boolean firstLine = true;
        for (String thisLine : lines) {
            // Blank lines are skipped and do not advance y, matching the line count in
            // getRenderingBounds.
            if (thisLine.trim().equals("")) {
                continue;
            }
            // adjust the x position for newlines
            int xOffset;
            if (firstLine) {
                xOffset = 0;
                firstLine = false;
            } else {
                xOffset = newlineXIndent;
            }

            // Each line is aligned by its own width, not by the widest line.
            drawCleanString(thisLine, g, f, x + xOffset + 3, y + yOffset, xAlignment, foreground, background);
            yOffset += fontHeight;
        }
    }

    /**
     *  Given a string, returns the size of the bounding box if it were to be
     * rendered in the given graphics object.  This will not throw any Swing
     * errors, and the graphics object will be returned to its original state.
     * The given graphics object will not be changed in any way.
     * <p>
     *
     * The given string will be split by newlines, and the dimension of the
     * bounding box will be calculated correctly.  The given integer will be
     * used to indent all lines after the first.
     *
     */
    public static Dimension getRenderingBounds(String string, Graphics graphics, int xNewlineIndent) {

        FontMetrics metrics = graphics.getFontMetrics();
        int fontHeight = metrics.getHeight();
        int maxWidth = 0;
        int numLines = 0;
        // A null string measures as 0x0.
        if (string == null) {
            return new Dimension(0, 0);
        }
        String lines[] = string.split("\n");
        boolean firstLine = true;
        for (String thisLine : lines) {
            if (thisLine.trim().equals("")) {
                continue;
            }
            // calculate the maximum width that this string takes up
            int thisWidth = metrics.stringWidth(thisLine);
            if (firstLine) {
                firstLine = false;
            } else {
                thisWidth += xNewlineIndent;
            }
            if (thisWidth > maxWidth) {
                maxWidth = thisWidth;
            }
            numLines++;
        }

        // Example: lines 50 and 30 wide with indent 20 give a width of max(50, 50) = 50; 2 lines
        // at height 15 give 50x30.
        return new Dimension(maxWidth, numLines * fontHeight);
    }

    /**
     *  Draw a string.  "xAlignment" controls the alignment.  0 -> left aligned,
     * 1 -> right aligned
     * 
     */
    public static void drawCleanString(String val, Graphics g, Font f, int x, int y, double xAlignment, Color foreground, Color background) {
        // Only the font is restored afterwards; the color is left as foreground.
        Font oldFont = g.getFont();
        FontMetrics fm = g.getFontMetrics(f);
        int val_height = fm.getHeight();
        int val_width = fm.stringWidth(val);

        g.setFont(f);
        // y is the baseline of the text as used by "drawString"
        x -= (int) (xAlignment * val_width);

        // background is 3 pixels wider than the text on each side
        if (background != null) {
            g.setColor(background);
            // The box starts 0.8 line heights above the baseline and is 6 wider than the text,
            // leaving 3 pixels on each side.
            g.fillRect(x - 3, y - (int) (0.8 * val_height), val_width + 6, val_height);
        }

        g.setColor(foreground);
        g.drawString(val, x, y);

        g.setFont(oldFont);
    }

    /**
     *  Draw a string
     * 
     */
    public static void drawCleanString(String val, Graphics g, Font f, int x, int y, double xAlignment, double yAlignment, Color foreground, Color background) {
        Font oldFont = g.getFont();
        FontMetrics fm = g.getFontMetrics(f);
        int val_height = fm.getHeight();
        int val_ascent = fm.getAscent();
        int val_width = fm.stringWidth(val);

        g.setFont(f);
        // The y definition for "drawString" is the baseline of the text,
        // so y is shifted down by "yAlignment" multiplied by the ascent of the font.
        x -= (int) (xAlignment * val_width);
        // yAlignment 0 keeps y as the baseline, and 1 makes y the top of the ascent. Example:
        // ascent 12 with 0.5 moves the baseline down 6.
        y += (int) (yAlignment * val_ascent);

        // background is 3 pixels wider than the text on each side
        if (background != null) {
            g.setColor(background);
            g.fillRect(x - 3, y - val_ascent, val_width + 6, val_height);
        }

        g.setColor(foreground);
        g.drawString(val, x, y);

        g.setFont(oldFont);
    }

    /**
     *  Draw a string wrapped at spaces into lines that end above y.
     * "alignment" controls the alignment.  0 -> left aligned, 1 -> right aligned
     *
     */
    public static void drawMultilineCleanString(String val, Graphics g, Font f, int x, int y, double alignment, double maxWidth, Color foreground, Color background) {

        FontMetrics fm = g.getFontMetrics(f);
        g.setFont(f);

        int height = fm.getHeight();
        int actual = 0;

        Vector lines = new Vector();
        // layout the lines into an array of stings

        while (val.length() > 0) {

            for (actual = 1;
                actual < val.length()
                    && fm.stringWidth(val.substring(0, actual)) < maxWidth;
                actual++) {
            }
            if (actual != val.length()) {
                int space = val.substring(0, actual).lastIndexOf(" ");
                if (space >= 0) {
                    actual = space;
                    lines.addElement(val.substring(0, actual));
                    val = val.substring(actual + 1);
                } else {
                    actual = Math.max(1, actual - 1);
                    lines.addElement(val.substring(0, actual));
                    val = val.substring(actual);
                }
            } else {
                lines.addElement(val);
                val = "";
            }
        }

        int size = lines.size();
        for (int i = 0; i < size; i++) {
            // Lines stack upward so the last baseline is one line height above y. Example: 3 lines
            // of height 15 go at y-45, y-30 and y-15.
            int lineY = y - (size - i) * height;
            String lineVal = (String) (lines.elementAt(i));
            drawCleanString(lineVal, g, f, x, lineY, alignment, foreground, background);
        }
    }

    /**
     *  Draw a floating string, which has a square ring arround it
     *
     */
    public static void drawFloatingString(
        String string,
        Graphics graphics,
        Font font,
        int x,
        int y,
        double alignment,
        Color foreground,
        Color background,
        int thickness) {
        FontMetrics fm = graphics.getFontMetrics(font);
        fm.getHeight();
        int width = fm.stringWidth(string);

        graphics.setFont(font);

        // The ring must be painted first so the foreground text lands on top of it.
        drawFloatingBackground(string, graphics, font, x, y, alignment, background, thickness);

        graphics.setColor(foreground);
        x -= (int) (alignment * width);
        graphics.drawString(string, x, y);
    }

    /**
     *  Draw a floating background arround a string (must be drawn before the actual string)
     *
     */
    public static void drawFloatingBackground(String string, Graphics graphics, Font font, int x, int y, double alignment, Color background, int thickness) {
        FontMetrics fm = graphics.getFontMetrics(font);
        fm.getHeight();
        int width = fm.stringWidth(string);
        int minmax, ring, i;

        graphics.setFont(font);
        x -= (int) (alignment * width);
        graphics.setColor(background);
        for (ring = 2; ring <= thickness; ring++) {
            // The integer offset grows slowly: rings 2 and 3 give 1, and rings 4 and 5 give 2. A
            // thickness below 2 draws no ring.
            minmax = ring - (int) Math.sqrt(ring * ring / 2);
            // Copies shifted along the four edges of a square of half-size minmax form the
            // outline.
            for (i = -minmax; i <= minmax; i++) {
                graphics.drawString(string, x - minmax, y + i);
                graphics.drawString(string, x + minmax, y + i);
                graphics.drawString(string, x + i, y - minmax);
                graphics.drawString(string, x + i, y + minmax);
            }
        }
    }

}
