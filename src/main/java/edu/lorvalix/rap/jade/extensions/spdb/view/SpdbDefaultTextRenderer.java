package edu.lorvalix.rap.jade.extensions.spdb.view;

import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbMetar;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbUtils;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * The default text-based renderer for the report details
 * of the Spdb Metars.  This renderer
 * draws the METAR details for a single station in a single TEXT-BASED View Mode.
 *
 * @see edu.lorvalix.rap.jade.extensions.spdb.view.SpdbMetarTextDataLayerRenderer
 *
 */
public class SpdbDefaultTextRenderer extends SpdbTextRenderer
{

    /////////////////////////////////////////
    // DATMEMBER CONSTANTS
    /////////////////////////////////////////

    /** The number of "equal" header spaces in the text-based Metar listing */
    public static final int NUM_EQUAL_HEADER_SPACES = 11;

    /** The string that appears in the header for the station */
    public static final String STATION_HEADER_STRING = "STN";

    /** The string that appears in the header for the observation time */
    public static final String GMT_HEADER_STRING = "GMT";

    /** The string that appears in the header for the temperature */
    public static final String TEMP_HEADER_STRING = "TMP";

    /** The string that appears in the header for the temperature units */
    public static final String TEMP_UNITS_HEADER_STRING = "(C)";

    /** The string that appears in the header for the dewpoint */
    public static final String DEWP_HEADER_STRING = "DEW";

    /** The string that appears in the header for the dewpoint units */
    public static final String DEWP_UNITS_HEADER_STRING = "(C)";

    /** The string that appears for the wind direction */
    public static final String WINDDIR_HEADER_STRING = "DIR";

    /** The string that appears for the wind direction units */
    public static final String WINDDIR_UNITS_HEADER_STRING = "(deg)";

    /** The string that appears for the wind speed */
    public static final String WINDSPEED_HEADER_STRING = "SPD";

    /** The string that appears for the wind speed units */
    public static final String WINDSPEED_UNITS_HEADER_STRING = "(kt)";

    /** The string that appears for the wind gust */
    public static final String WINDGUST_HEADER_STRING = "GUST";

    /** The string that appears for the wind gust units */
    public static final String WINDGUST_UNITS_HEADER_STRING = "(kt)";

    /** The string that appears for the visibility */
    public static final String VISIBILITY_HEADER_STRING = "VISIB";

    /** The string that appears for the visibility units */
    public static final String VISIBILITY_UNITS_HEADER_STRING = "(mi)";

    /** The string that appears for the ceiling */
    public static final String CEILING_HEADER_STRING = "CEIL";

    /** The string that appears for the ceiling units */
    public static final String CEILING_UNITS_HEADER_STRING = "(ft)";

    /** The string that appears for the weather string header */
    public static final String WEATHER_STRING_HEADER_STRING = "WEATHER";

    /** The number of spaces/pixels required to draw the header for the text-based rendering */
    public static final int HEADER_HEIGHT = 30;


    /////////////////////////////////////////
    // METHODS DEFINED FOR PERSISTABLE
    /////////////////////////////////////////

    /**
    * Creates a copy of this renderer.
    */
    public Object copy(CopySettings settings)
      throws Exception
    {
      // This class adds no fields, so the copy is exactly what the superclass copy returns. The
      // cast relies on super.copy returning this runtime type.
      SpdbDefaultTextRenderer copy = (SpdbDefaultTextRenderer)super.copy(settings);

      return copy;
    }

    /////////////////////////////
    // METHODS SPECIFIC TO THIS CLASS
    /////////////////////////////


    /**
     * Returns the font to use when rendering Metars.
     *
     * @param width the total width (screen space) of the drawing area
     * @param height the total height (screen space) of the drawing area
     */
    public Font getDrawingFont(int width, int height)
    {
        // 11 point needs both limits exceeded strictly, so a 300 x 190 area still gets 9 point.
        Font font = null;

        // If the drawing area is large enough, use the 11 point Fixed font
        if(height > 190 && width > LARGER_FONT_WIDTH)
        {
            font = new Font("Fixed", Font.PLAIN, 11);
        }
        // Otherwise, use 9 point Fixed font
        else
        {
            font = new Font("Fixed", Font.PLAIN, 9);
        }

        return font;
    }


    /////////////////////////////
    // METHODS DEFINED FOR POIRENDERER
    /////////////////////////////

    /**
     * Draws the details of a single SpdbMetar report as one line of text.
     *
     * @param dlView          the view to draw on
     * @param objectToRender  the item to draw
     * @param selected        whether the item is selected
     * @param screenPoint     the point that the object lies at, in screen coordinates
     * @param screenBounds    screen bounds in which to draw the renderer
     * @param g               graphics to draw on
     *
     * @throws RendererException if an error occurs during drawing
     */
    public void render(DataLayerView dlView, Object objectToRender, boolean selected,
            java.awt.Point screenPoint, Rectangle screenBounds, Graphics g)
        throws RendererException
    {
        // Anything that is not an SpdbMetar is rejected before g is changed in any way.
        if(!(objectToRender instanceof SpdbMetar))
        {
            throw new IllegalArgumentException("Object to render must be an instance of SpdbMetar");
        }

        // Convert to a SpdbMetar object
        SpdbMetar report = (SpdbMetar)objectToRender;

        // The font depends on the whole bounds, not on the row, so every row in one pass gets the
        // same size as the header.
        int boundingWidth = (int)screenBounds.getWidth();
        int boundingHeight = (int)screenBounds.getHeight();

        // Get the font and font info for this display font
        g.setFont(getDrawingFont(boundingWidth, boundingHeight));

        // The columns sit at equal steps of width/11 from x = 6. For example, a 550-pixel width
        // gives 50-pixel steps, and the weather text in the last column may run on past them.
        // Integer division drops the remainder.
        int xIncrement = ((int)screenBounds.getWidth())/NUM_EQUAL_HEADER_SPACES;

        // Metrics are read after setFont, so the row baseline follows the font just chosen.
        Font drawingFont = g.getFont();
        FontMetrics fm = g.getFontMetrics(drawingFont);

        // Set up where and how to draw the data for this report
        int drawingX = 6;
        // drawString places text by its baseline, so adding the max ascent keeps the glyphs at or
        // below screenPoint.y.
        int drawingY = screenPoint.y + fm.getMaxAscent();

        // Create a format that gives at most two decimal places
        DecimalFormat decFormat = new DecimalFormat(" ##.##;-##.##");

        // Coefficients to convert meters per second (m/s) to knots
        double mSecToKtsFactor =  1.943846;

        // Coefficients to convert kilometers (km) to miles (mi)
        double kmToMileFactor = 0.6214;

        // Coefficients to convert kilometers (km) to feet (ft)
        double kmToFeetFactor = 3281;

        /////////////////////////////////////
        // DRAW THE DETAILS FOR THIS METAR
        /////////////////////////////////////

        // Station identifier
        String stationName = report.getStation().getStationId();
        // A leading K or k is dropped from the id, so "KDEN" is drawn as "DEN". Other ids are
        // drawn as given.
        if(stationName.charAt(0) == 'K' || stationName.charAt(0) == 'k')
        {
            stationName = stationName.substring(1, stationName.length());
        }
        g.drawString(stationName, drawingX, drawingY);
        // Every advance must follow the header's column order: station, time, temperature, dew
        // point, speed, direction, gust, visibility, ceiling, weather.
        drawingX = drawingX + xIncrement;

        // Time
        Date reportTime = report.getObservationTime();
        String drawnTime = SpdbUtils.formatDateToGMT(reportTime);
        g.drawString(drawnTime, drawingX, drawingY);
        drawingX = drawingX + xIncrement;

        // Temperature
        g.drawString(formatValue(report.getTemperature().floatValue(), decFormat), drawingX, drawingY);
        // The format pads positive values with a space so they line up with negative ones, and
        // rounds to two places. For example, 21.456 becomes " 21.46" and -3.5 becomes "-3.5".
        drawingX = drawingX + xIncrement;

        // Dew point
        g.drawString(formatValue(report.getDewPoint().floatValue(), decFormat), drawingX, drawingY);
        drawingX = drawingX + xIncrement;

        // Wind speed (knots)
        String tempStr = "" + Math.round(mSecToKtsFactor * report.getWindSpeed().floatValue());
        // The knots string is built first and replaced when the speed is missing, so a rounded NaN
        // is never shown. For example, 10 m/s is 19.44 knots, drawn as "19".
        if(SpdbUtils.isNaNValue(report.getWindSpeed().floatValue()))
        {
            tempStr = NIL_STRING;
        }
        g.drawString(tempStr, drawingX, drawingY);
        drawingX = drawingX + xIncrement;

        // Direction
        g.drawString(formatValue(report.getWindDirection().intValue(), null), drawingX, drawingY);
        drawingX = drawingX + xIncrement;

        // Wind gust
        tempStr = formatValue(Math.round(mSecToKtsFactor * report.getWindGust().floatValue()), decFormat);
        // Math.round gives a long here, which widens to the float overload of formatValue. That
        // overload's own missing check sees the rounded value, so this check on the raw gust is
        // what decides Nil. For example, 15 m/s is 29.16 knots, drawn as " 29".
        if(SpdbUtils.isNaNValue(report.getWindGust().floatValue()))
        {
            tempStr = NIL_STRING;
        }

        g.drawString(tempStr, drawingX, drawingY);
        drawingX = drawingX + xIncrement;

        // Visibility
        tempStr = formatValue((int)(kmToMileFactor * report.getVisibility().floatValue()), null);
        // The cast truncates rather than rounds. For example, 10 km is 6.214 mi and is drawn as
        // "6". With a null format the int is drawn plainly.
        if(SpdbUtils.isNaNValue(report.getVisibility().floatValue()))
        {
            tempStr = NIL_STRING;
        }
        g.drawString(tempStr, drawingX, drawingY);
        drawingX = drawingX + xIncrement;

        // Ceiling
        tempStr = ((int)(kmToFeetFactor * report.getCeiling().floatValue())) + "";
        // Kilometres become whole feet by truncation. For example, 1.5 km is 4921.5 ft, drawn as
        // "4921".
        if(SpdbUtils.isNaNValue(report.getCeiling().floatValue()))
        {
            tempStr = NIL_STRING;
        }
        g.drawString(tempStr, drawingX, drawingY);
        drawingX = drawingX + xIncrement;

        // Current Weather
        g.drawString(report.getWxString(), drawingX, drawingY);
    }

    /**
     * Draws the header of the text-based rendering.  All required values are drawn for all station metars.
     * Returns the next "y" position to render on.
     *
     * @param screenBounds    screen bounds in which to draw the renderer
     * @param g               graphics to draw on
     */
    public int renderTextHeader(Rectangle screenBounds, Graphics g)
    {
        // These metrics come from the font g holds on entry, before the setFont below. The header
        // rows are therefore spaced by that font, not by the drawing font.
        Font drawingFont = g.getFont();
        FontMetrics fm = g.getFontMetrics(drawingFont);

        int boundingWidth = (int)screenBounds.getWidth();
        int boundingHeight = (int)screenBounds.getHeight();

        // Get the font and font info for this display font
        g.setFont(getDrawingFont(boundingWidth, boundingHeight));

        // The header has two text lines. Names sit on a baseline at one max ascent and units at
        // two, so an ascent of 10 puts names at y 10 and units at y 20.
        int drawingY = fm.getMaxAscent();
        int unitsDrawingY = (fm.getMaxAscent())*2;


        // This uses the same step and start x as render, so each heading sits over its column. The
        // heading order must stay in step with the draw order in render.
        int xIncrement = ((int)screenBounds.getWidth())/NUM_EQUAL_HEADER_SPACES;
        int drawingX = 6;

        g.drawString(STATION_HEADER_STRING, drawingX, drawingY);
        drawingX = drawingX + xIncrement;

        g.drawString(GMT_HEADER_STRING, drawingX, drawingY);
        drawingX = drawingX + xIncrement;

        g.drawString(TEMP_HEADER_STRING, drawingX, drawingY);
        g.drawString(TEMP_UNITS_HEADER_STRING, drawingX, unitsDrawingY);
        drawingX = drawingX + xIncrement;

        g.drawString(DEWP_HEADER_STRING, drawingX, drawingY);
        g.drawString(DEWP_UNITS_HEADER_STRING, drawingX, unitsDrawingY);
        drawingX = drawingX + xIncrement;

        g.drawString(WINDSPEED_HEADER_STRING, drawingX, drawingY);
        g.drawString(WINDSPEED_UNITS_HEADER_STRING, drawingX, unitsDrawingY);
        drawingX = drawingX + xIncrement;

        g.drawString(WINDDIR_HEADER_STRING, drawingX, drawingY);
        g.drawString(WINDDIR_UNITS_HEADER_STRING, drawingX, unitsDrawingY);
        drawingX = drawingX + xIncrement;

        g.drawString(WINDGUST_HEADER_STRING, drawingX, drawingY);
        g.drawString(WINDGUST_UNITS_HEADER_STRING, drawingX, unitsDrawingY);
        drawingX = drawingX + xIncrement;

        g.drawString(VISIBILITY_HEADER_STRING, drawingX, drawingY);
        g.drawString(VISIBILITY_UNITS_HEADER_STRING, drawingX, unitsDrawingY);
        drawingX = drawingX + xIncrement;

        g.drawString(CEILING_HEADER_STRING, drawingX, drawingY);
        g.drawString(CEILING_UNITS_HEADER_STRING, drawingX, unitsDrawingY);
        drawingX = drawingX + xIncrement;

        g.drawString(WEATHER_STRING_HEADER_STRING, drawingX, drawingY);

        // The rule lies 3 pixels under the units baseline and rows start one pixel below it. With
        // an ascent of 10 the line is at y 23 and the first row starts at y 24.
        int lineY = unitsDrawingY + 3;
        g.drawLine(0, lineY, (int)screenBounds.getWidth(), lineY);

        return lineY+1;
    }

}
