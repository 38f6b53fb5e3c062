package edu.lorvalix.rap.jade.extensions.spdb.view;

import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbUtils;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.NumberFormat;

/**
 * The abstract renderer for the text-based view options of the Spdb Metars.
 *
 */
public abstract class SpdbTextRenderer extends POIRenderer
{
    /// The string value for missing data values
    public static final String NIL_STRING = "Nil";

    /** The threshold that determines whether to increase the font size or not */
    public static final int LARGER_FONT_WIDTH = 280;

    /////////////////////////////////////////
    // METHODS DEFINED FOR PERSISTABLE
    /////////////////////////////////////////

    /**
    * Creates a copy of this renderer.
    */
    public Object copy(CopySettings settings)
      throws Exception
    {
      return (SpdbTextRenderer) super.copy(settings);
    }

    /////////////////////////////
    // METHODS SPECIFIC TO THIS CLASS
    /////////////////////////////

    /**
     * Draws the header of the text-based rendering.  All required values are
     * drawn for all station metars.
     * Returns the next "y" position to render on.
     *
     * @param screenBounds    screen bounds in which to draw the renderer
     * @param g               graphics to draw on
     */
    public abstract int renderTextHeader(Rectangle screenBounds, Graphics g);


    /////////////////////////////
    // UTILITY STATIC METHODS
    /////////////////////////////

    /**
     * Returns the float value as a String using the provided formater.
     */
    public static String formatValue(float value, NumberFormat format)
    {
        // The missing-value check comes first, so a formatter never sees a missing value and such
        // values always show as NIL_STRING.
        if(SpdbUtils.isNaNValue(value))
        {
            return NIL_STRING;
        }
        else if(format != null)
        {
            return format.format(value);
        }
        else
        {
            // With no formatter the default conversion is used, so 12.5f gives "12.5".
            return value + "";
        }
    }

    /**
     * Returns the integer value as a String using the provided formater.
     */
    public static String formatValue(int value, NumberFormat format)
    {
        // Ints follow the same rules. For example, 7 with no formatter gives "7".
        if(SpdbUtils.isNaNValue(value))
        {
            return NIL_STRING;
        }
        else if(format != null)
        {
            return format.format(value);
        }
        else
        {
            return value + "";
        }
    }
}
