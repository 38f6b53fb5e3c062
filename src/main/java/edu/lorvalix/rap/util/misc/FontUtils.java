package edu.lorvalix.rap.util.misc;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

public class FontUtils {

    /**
     * @param fontToBeSized
     *          The unsized font.
     * @param g
     *          A Graphics object to be used to query the font metrics to get the correct size
     *          of the font for the value and layout constraints represented by other arguments.
     *          If this value is null, then it is assumed that a font of the correct size 
     *          has already been specified (e.g. no action on the font will be taken to adjust
     *          its size).
     * @param width
     *          Width available for layout, in pixels.
     * @param height
     *          Height available for layout, in pixels.
     * @param maxCharsExpected
     *          The maximum number of characters expected to be encountered.  This helps determine
     *          appropriate font size so that large numbers of characters will still fit in
     *          the given space.
     * @param testString
     *          A String used to determine average character width for the given font.  For 
     *          variable width fonts, this should be a string containing as many unique character
     *          shapes as possible.
     * @return
     *          Font of a size which will fit maxCharsExpected in the specified width and height
     *          and still be as large as possible, given those constraints.  If the g argument
     *          is null, then the original font argument will be returned as is.
     */
    public static Font getFontForSize(Font fontToBeSized, 
            Graphics g, int width, int height, int maxCharsExpected, String testString) {

        // With no Graphics the font cannot be measured, so it is returned unchanged.
        if (g == null) return fontToBeSized;
        
        FontMetrics metrics = g.getFontMetrics(fontToBeSized);
        
        /*
         * from the bounds' width of this string, we can calculate the average
         * width per character, and use that to determine the appropriate
         * font size.  a better way, however, would be to take the max
         * character width, and use that to calculate the font sizes, but
         * for most of the commonly used variable width fonts this method
         * will produce the correct results when used with appropriate
         * test strings.  for fixed width fonts this method is fine.
         */
        int curPointSize = fontToBeSized.getSize();

        // Bounds are measured at the font's current point size. Both scale factors below are
        // relative to that size.
        Rectangle2D testStringBounds = metrics.getStringBounds(testString,g);
        // Rounded to whole pixels. For example, a 70 pixel wide test string of 10 characters gives
        // 7.
        int averageCharWidth = (int)Math.round(testStringBounds.getWidth() / 
                testString.length());
        
        /*
         * we need to check to see the average character width since it will be used
         * as a divisor.
         */
        if (averageCharWidth == 0)
            averageCharWidth = 1;

        // The pixels each character may use. For example, width 200 and maxCharsExpected 20 give
        // 10.
        double idealCharWidth = (double)width / (double)maxCharsExpected;
        // Continuing the example, an average width of 8 gives a factor of 1.25.
        double widthFactor = idealCharWidth / averageCharWidth;
        // Assumes glyph width scales linearly with point size. For example, factor 1.25 at 12pt
        // gives 15pt.
        int bestWidthSize = (int)Math.round(widthFactor * (double)curPointSize);

        // Uses the full line height of the test string bounds. For example, height 30 with a 15
        // pixel line gives a factor of 2, so 24pt at 12pt.
        double heightFactor = height / testStringBounds.getHeight();
        int bestHeightSize = (int)Math.round(heightFactor * (double)curPointSize);

        /*
         * use the smaller of the two values to ensure that the font size
         * will constrain the characters to area available
         */
        int size = bestHeightSize;
        // For the example, 15pt is smaller than 24pt and is chosen, because width is the binding
        // limit.
        if (bestWidthSize < bestHeightSize)
            size = bestWidthSize;

        /*
         * can't have a zero size font
         */            
        if (size == 0)
            size = 1;
        
        /*
         * create a new font with the same style and family, but use the new size
         */
        return new Font(fontToBeSized.getName(), fontToBeSized.getStyle(), size);
    }
    
    /**
     * @param origFont
     * @param newFontStyle
     * @return
     *          Creates a new font from an input font with the same name and size but
     *          a new font style specified by the second argument.
     */
    public static Font convertFontToStyle(Font origFont, int newFontStyle) {
        // Font is immutable, so a new instance is built and origFont is left unchanged.
        return new Font(origFont.getName(), newFontStyle, origFont.getSize());
    }

    /**
     * @param origFont
     * @param newFontSize
     * @return
     *          Creates a new font from an input font with the same font style and name
     *          but a new size specified by the second argument.
     */
    public static Font convertFontToSize(Font origFont, int newFontSize) {
        // As above, origFont keeps its own size.
        return new Font(origFont.getName(), origFont.getStyle(), newFontSize);
    }
    
}
