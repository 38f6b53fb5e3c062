package edu.lorvalix.rap.jade.view.station;

import java.awt.Graphics;
import java.awt.Point;

/**
 * StationAirportRenderer class.
 * 
 * @extends StationRenderer
 * 
 *  
 */
public class StationAirportRenderer
    extends StationRenderer
{
    /**
     * draw an airport station POI symbol centered at the given screen point
     * 
     *@param g
     *            Graphics to be used.
     *@param screenPoint
     *            where to draw symbol, in converted screen coordinates
     */

    protected void drawSymbol(Graphics g, Point screenPoint)
    {
        // The two lines form a cross with arms of half the symbol size, rounded down. With size 5,
        // each arm reaches 2 pixels, so each stroke spans x-2..x+2, which is 5 pixels.
        g.drawLine(
            (int) screenPoint.getX() - getSymbolSize() / 2,
            (int) screenPoint.getY(),
            (int) screenPoint.getX() + getSymbolSize() / 2,
            (int) screenPoint.getY());

        g.drawLine(
            (int) screenPoint.getX(),
            (int) screenPoint.getY() - getSymbolSize() / 2,
            (int) screenPoint.getX(),
            (int) screenPoint.getY() + getSymbolSize() / 2);
    }
}
//endclass StationAirportRenderer
