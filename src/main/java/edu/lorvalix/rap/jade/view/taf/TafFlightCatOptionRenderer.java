/*
 * Draws one sky-cover symbol per TAF forecast, placed in a horizontal row that starts at the given
 * point, with each forecast's flight category choosing the colour. render accepts a List of
 * TafForecast; any other object leaves the list empty and draws nothing. For each forecast it
 * picks a foreground colour from the category, builds a translucent darker shadow, and then draws
 * a shape chosen by the worst cloud coverage. Shapes are an open circle, a square, circles with a
 * line or a filled wedge, a filled circle, or a circle with an X, drawn as shadow, then white
 * body, then outline. Coverage with no matching shape is drawn as an "M" in the current font. copy
 * carries the two instance settings over to the new renderer.
 */
package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.datatype.FlightCategory;
import edu.lorvalix.rap.datatype.StationCloudCondition;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The TafFlightCatOptionRenderer is responsible for rendering the
 * flight category component of a TAF Render Field.
 */
public class TafFlightCatOptionRenderer extends TafOptionRenderer {

    private static final Logger _log =
            Logger.getLogger(TafFlightCatOptionRenderer.class.getName());

    //Colors for flight category symbols
    private static final Color VFR_COLOR = new Color(0, 0, 255);
    /**
     * Each category colour is used as the outline or fill of the symbol, and its darker() version
     * forms the shadow.
     */
    private static final Color MVFR_COLOR = new Color(0, 153, 0);
    private static final Color IFR_COLOR = new Color(255, 51, 0);
    private static final Color LIFR_COLOR = new Color(204, 0, 204);
    private static final Color GREEN = new Color(0, 255, 51);
    private static final Color DARK_GREEN = new Color(0, 204, 0);

    /**
     * Each symbol is 8 px across and centred on its point by subtracting the half width, so the
     * next forecast's symbol, 8 px to the right, just touches it.
     */
    private static final int DOT_WIDTH = 8;
    private static final int DOT_HALF_WIDTH = 4;
    private static final String MISSING_STRING = "M";

    private boolean _showMajorStationNames = false;

    /**
     * Copied in copy() together with the station-name flag.
     */
    private int _maxDrawnPriority = 2; // Highest station priority to render
    private static final Font MISSING_FONT = new Font("SansSerif", Font.PLAIN, 10); 


    public Object copy(CopySettings settings)
    throws Exception
    {
      // The superclass copy is done first; only the station-name flag and the priority limit are
      // copied explicitly here.
      TafFlightCatOptionRenderer copy = (TafFlightCatOptionRenderer) super.copy(settings);

      copy.setShowMajorStationNames(_showMajorStationNames);
      copy._maxDrawnPriority = _maxDrawnPriority;


      return copy;
    }


    
    /**
     * The main rendering method for the Flight Category field. One symbol is
     * drawn per forecast, each shifted right by the symbol width.
     *
     * @param dlv
     * @param objectToRender a list of TafForecasts
     * @param selected
     * @param originalScreenPoint
     * @param screenBounds
     * @param g
     */
    public void render(DataLayerView dlv, Object objectToRender, boolean selected, Point originalScreenPoint, Rectangle screenBounds, Graphics g)
        throws RendererException
    {
        // If objectToRender is not a List, this empty list is kept and the loop below draws
        // nothing.
        List<TafForecast> forecasts = new ArrayList<TafForecast>();
        if (objectToRender instanceof List)
        {
            try
            {
                // The generic cast is unchecked, so a List holding other element types passes here
                // and fails only when an element is read as a TafForecast in the loop.
                forecasts = (List<TafForecast>) objectToRender;

            } catch (ClassCastException cce)
            {
                throw new RendererException(TafFlightCatOptionRenderer.class.
                        getName() + " cannot render object: " +
                        objectToRender + " which is not a " +
                        List.class.getName() + " of " +
                        TafForecast.class.getName());
            }
        }

       // render in reverse order so the first forecast's symbol is on top
       for(int index= forecasts.size()-1; index >= 0; index--)
        {
            TafForecast forecast = forecasts.get(index);
            // Forecast i is shifted right by i*8 px. For example, three forecasts at x=100 are
            // centred at 100, 108 and 116, with index 0 drawn last.
            Point screenPoint = new Point(originalScreenPoint.x + (index * DOT_WIDTH),
                                          originalScreenPoint.y);

            FlightCategory flight_cat = forecast.getFlightCategory();
            Color foregroundColor;

            // Categories are compared by identity; a null or unlisted category falls through to
            // black.
            if (flight_cat == FlightCategory.IFR)
            {
                foregroundColor = IFR_COLOR;
            }
            else if (flight_cat == FlightCategory.VFR)
            {
                foregroundColor = VFR_COLOR;
            }
            else if (flight_cat == FlightCategory.MVFR)
            {
                foregroundColor = MVFR_COLOR;
            }
            else if (flight_cat == FlightCategory.LIFR)
            {
                foregroundColor = LIFR_COLOR;
            }
            else
            {
                foregroundColor = Color.BLACK;
            }

            Color darkerColor = foregroundColor.darker();
            // The shadow is the darker foreground with alpha 153 (255-102), so it is partly
            // see-through where it overlaps neighbouring symbols.
            Color shadowColor = new Color(darkerColor.getRed(),darkerColor.getGreen(),darkerColor.getBlue(),255-102);
            Color highlightColor = Color.WHITE;

            // Both values come from the font currently set on g, which TafFieldsRenderer sets to
            // the shared rendering font before calling; they are used only for the
            // missing-coverage "M".
            int halfAscentHeight =
                (g.getFontMetrics().getAscent() /2);
            int halfMissingWidth =
                (g.getFontMetrics().stringWidth(MISSING_STRING)
                / 2);

            StationCloudCondition.CloudCoverageType worstSkyCov =
                    forecast.getWorstCloudCoverage();


            // Each branch draws the shadow first, offset down and right, then the body and outline
            // at the centred position, so the shadow shows only as a rim on the lower right.
            if (worstSkyCov == StationCloudCondition.CloudCoverageType.SKC)
            {
                // clear skies
                g.setColor(shadowColor);
                g.fillOval(screenPoint.x -DOT_HALF_WIDTH + 2,
                           screenPoint.y -DOT_HALF_WIDTH +2,
                           DOT_WIDTH,
                           DOT_WIDTH);
                
                g.setColor(highlightColor);
                g.fillOval(screenPoint.x -DOT_HALF_WIDTH,
                           screenPoint.y -DOT_HALF_WIDTH,
                           DOT_WIDTH,
                           DOT_WIDTH);

                g.setColor(foregroundColor);
                g.drawOval(screenPoint.x -DOT_HALF_WIDTH,
                           screenPoint.y -DOT_HALF_WIDTH,
                           DOT_WIDTH,
                           DOT_WIDTH);


            }
            else if (worstSkyCov == StationCloudCondition.CloudCoverageType.CLR || worstSkyCov == StationCloudCondition.CloudCoverageType.CAVOK)
            {

                // clear skies
                g.setColor(shadowColor);
                // The square shadow is full size but starts at the same corner as the 6 px white
                // body, so it shows as a 2 px band on the right and bottom.
                g.fillRect(screenPoint.x -DOT_HALF_WIDTH + 1,
                           screenPoint.y -DOT_HALF_WIDTH+ 1,
                           DOT_WIDTH,
                           DOT_WIDTH);

                g.setColor(highlightColor);
                g.fillRect(screenPoint.x -DOT_HALF_WIDTH + 1,
                           screenPoint.y -DOT_HALF_WIDTH +1,
                           DOT_WIDTH-2,
                           DOT_WIDTH-2);

                g.setColor(foregroundColor);
                g.drawRect(screenPoint.x-DOT_HALF_WIDTH +1,
                           screenPoint.y-DOT_HALF_WIDTH + 1,
                           DOT_WIDTH-2,
                           DOT_WIDTH-2);
            }
            else if (worstSkyCov == StationCloudCondition.CloudCoverageType.FEW)
            {
                // 1-2 octs
                g.setColor(shadowColor);
                g.fillOval(screenPoint.x -DOT_HALF_WIDTH + 2,
                           screenPoint.y -DOT_HALF_WIDTH + 2,
                           DOT_WIDTH,
                           DOT_WIDTH);

                g.setColor(highlightColor);
                g.fillOval(screenPoint.x -DOT_HALF_WIDTH,
                           screenPoint.y -DOT_HALF_WIDTH,
                           DOT_WIDTH,
                           DOT_WIDTH);

                g.setColor(foregroundColor);
                g.drawOval(screenPoint.x -DOT_HALF_WIDTH,
                           screenPoint.y -DOT_HALF_WIDTH,
                           DOT_WIDTH,
                           DOT_WIDTH);
                // A vertical line through the centre, from the top to the bottom of the circle,
                // marks this coverage.
                g.drawLine(screenPoint.x,
                           screenPoint.y -DOT_HALF_WIDTH,
                           screenPoint.x,
                           screenPoint.y +DOT_HALF_WIDTH);
            }
            else if (worstSkyCov == StationCloudCondition.CloudCoverageType.SCT)
            {

                // 3-4 octs
                g.setColor(shadowColor);
                g.fillOval(screenPoint.x -DOT_HALF_WIDTH + 2,
                           screenPoint.y -DOT_HALF_WIDTH + 2,
                           DOT_WIDTH,
                           DOT_WIDTH);

                g.setColor(highlightColor);
                g.fillOval(screenPoint.x -DOT_HALF_WIDTH,
                           screenPoint.y -DOT_HALF_WIDTH,
                           DOT_WIDTH,
                           DOT_WIDTH);
                g.setColor(foregroundColor);
                g.drawOval(screenPoint.x -DOT_HALF_WIDTH,
                           screenPoint.y -DOT_HALF_WIDTH,
                           DOT_WIDTH,
                           DOT_WIDTH);

                // Four vertical lines, of lengths 4, 3, 2 and 1 from the centre upward, at x, x+1,
                // x+2 and x+3, fill a stepped wedge in the upper-right quarter of the white
                // circle.
                for (int i = 0; i < DOT_HALF_WIDTH; i++)
                {
                    g.drawLine(screenPoint.x + i,
                               screenPoint.y,
                               screenPoint.x + i,
                               (screenPoint.y-DOT_HALF_WIDTH+i));
                }
            }
            else if (worstSkyCov == StationCloudCondition.CloudCoverageType.BKN)
            {
                // 5-7 octs, mostly cloudy...
                
                g.setColor(shadowColor);
                g.fillOval(screenPoint.x -DOT_HALF_WIDTH + 2,
                           screenPoint.y -DOT_HALF_WIDTH + 2,
                           DOT_WIDTH,
                           DOT_WIDTH);
                
                // The circle is filled with the category colour, and a white wedge is then cut
                // into it.
                g.setColor(foregroundColor);
                g.fillOval(screenPoint.x -DOT_HALF_WIDTH,
                           screenPoint.y -DOT_HALF_WIDTH,
                           DOT_WIDTH,
                           DOT_WIDTH);
                
                g.setColor(highlightColor);
                // The mirror of the scattered wedge: lines at x, x-1, x-2 and x-3, going up from
                // the centre and getting shorter, clear a white wedge in the upper-left quarter.
                for (int i = 0; i < DOT_HALF_WIDTH; i++)
                {
                    g.drawLine(screenPoint.x - i,
                               screenPoint.y,
                               screenPoint.x - i,
                               (screenPoint.y-DOT_HALF_WIDTH+i));
                }
                // The outline is drawn again after the white lines so the wedge does not break the
                // circle's edge.
                g.setColor(foregroundColor);
                g.drawOval(screenPoint.x -DOT_HALF_WIDTH,
                           screenPoint.y -DOT_HALF_WIDTH,
                           DOT_WIDTH,
                           DOT_WIDTH);

            }
            else if (worstSkyCov == StationCloudCondition.CloudCoverageType.OVC)
            {
                // perfect coverage

                g.setColor(shadowColor);
                g.fillOval(screenPoint.x -DOT_HALF_WIDTH + 2,
                           screenPoint.y -DOT_HALF_WIDTH + 2,
                           DOT_WIDTH,
                           DOT_WIDTH);

                // Only shadow and a solid fill are drawn, with no white body and no outline.
                g.setColor(foregroundColor);

                // Center the oval on the point
               g.fillOval(screenPoint.x -DOT_HALF_WIDTH,
                           screenPoint.y -DOT_HALF_WIDTH,
                           DOT_WIDTH,
                           DOT_WIDTH);
            }
            else if (worstSkyCov == StationCloudCondition.CloudCoverageType.VV)
            {

                g.setColor(shadowColor);
                g.fillOval(screenPoint.x -DOT_HALF_WIDTH + 2,
                           screenPoint.y -DOT_HALF_WIDTH + 2,
                           DOT_WIDTH,
                           DOT_WIDTH);

                g.setColor(highlightColor);
                g.fillOval(screenPoint.x -DOT_HALF_WIDTH,
                           screenPoint.y -DOT_HALF_WIDTH,
                           DOT_WIDTH,
                           DOT_WIDTH);

                g.setColor(foregroundColor);
                // Two diagonals 2 px out from the centre form an X inside the white circle.
                g.drawLine(screenPoint.x - 2,
                           screenPoint.y - 2,
                           screenPoint.x + 2,
                           screenPoint.y + 2);
                g.drawLine(screenPoint.x - 2,
                           screenPoint.y + 2,
                           screenPoint.x + 2,
                           screenPoint.y - 2);

                g.drawOval(screenPoint.x -DOT_HALF_WIDTH,
                           screenPoint.y -DOT_HALF_WIDTH,
                           DOT_WIDTH,
                           DOT_WIDTH);
            }
            else
            {

                // Reached for any other coverage, including null. The "M" is centred horizontally
                // on the point, and its baseline is raised by half the ascent. For example, with a
                // string width of 8 and an ascent of 10, it is drawn at (x-4, y-5).
                int baselineX = screenPoint.x - halfMissingWidth;
                int baselineY = screenPoint.y - halfAscentHeight;

                // foregroundColor is only ever one of the four category colours or black, so the
                // normal path is the else branch.
                if (foregroundColor == GREEN)
                {
                    g.setColor(DARK_GREEN);
                }
                else
                {
                    g.setColor(foregroundColor);
                }

                g.drawString(MISSING_STRING,baselineX,baselineY);
            }
        }
    }


    /**
     * Copied by copy(); render does not read it.
     */
    public void setShowMajorStationNames(boolean showMajorStationNames)
    {
        this._showMajorStationNames = showMajorStationNames;
    }


}
