package edu.lorvalix.rap.jade.view.station;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Class StationVorRenderer
 * 
 * @extends StationRenderer
 * 
 */
public class StationVorRenderer
    extends StationRenderer
{

    /**
     * draw an VOR station POI symbol centered at the given screen point
     * 
     *@param g
     *            Graphics to be used.
     *@param screenPoint
     *            where to draw symbol, in converted screen coordinates
     */
    protected void drawSymbol(Graphics g, Point screenPoint)
    {
        int x1 = (int) screenPoint.getX();
        // The triangle's apex is above the point and its base is below it. The extra pixel makes
        // the triangle larger than the square. With size 5 the corners are (x, y-3), (x+3, y+3)
        // and (x-3, y+3).
        int x2 = (int) screenPoint.getX() + getSymbolSize() / 2 + 1;
        int x3 = (int) screenPoint.getX() - getSymbolSize() / 2 - 1;

        int y1 = (int) screenPoint.getY() - getSymbolSize() / 2 - 1;
        int y2 = (int) screenPoint.getY() + getSymbolSize() / 2 + 1;
        int y3 = (int) screenPoint.getY() + getSymbolSize() / 2 + 1;

        int[] x = { x1, x2, x3 };

        int[] y = { y1, y2, y3 };

        g.fillPolygon(x, y, 3);
    }

} //endclass StationVorRenderer
