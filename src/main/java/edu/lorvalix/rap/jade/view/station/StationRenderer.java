package edu.lorvalix.rap.jade.view.station;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Logger;

/**
 * StationRenderer class.
 * 
 * @extends POIRenderer
 * 
 * 
 */

public class StationRenderer
    extends POIRenderer
{
    private final static Logger _log =
        Logger.getLogger(StationRenderer.class.getName());

    /**
     * Side length in pixels of the drawn symbol. It is read through getSymbolSize(), so an
     * override of that method resizes every subclass symbol.
     */
    protected int _symbolSize = 5;

    private Color _color = Color.black;

    /**
     * Create an object that is a copy of this object.
     * 
     * @param cSettings
     *            CopySettings for this copy.
     */
    public Object copy(CopySettings cSettings)
        throws Exception
    {
        // The superclass copy must return a StationRenderer, or this cast throws. Size and color
        // are then copied over by hand.
        StationRenderer sRendr = (StationRenderer) super.copy(cSettings);
        sRendr._symbolSize = _symbolSize;
        sRendr._color = _color;
        return sRendr;
    } //endcopy

    /**
     * Render the given object as a symbol centered at the given screen point.
     * 
     *@param view
     *            DataLayerView which displays this object.
     *@param objectToRender
     *            object to render.
     *@param selected
     *            true if the object is currently selected in the
     *            DataLayerView.
     *@param screenPoint
     *            where to draw symbol, in converted screen coordinates
     *@param screenBounds
     *            Rectangle of the screen area, in screen coordinates.
     *@param g
     *            to use to do the drawing.
     *@exception RendererException
     *  
     */
    public void render(
        DataLayerView view,
        Object objectToRender,
        boolean selected,
        Point screenPoint,
        Rectangle screenBounds,
        Graphics g)
        throws RendererException
    {
        // The color is set before drawing, so every drawSymbol override draws in this renderer's
        // color.
        g.setColor(_color);
        drawSymbol(g, screenPoint);
    } //endRender

    /**
     * Get sizeof symbol to draw, in pixels.
     */
    public int getSymbolSize()
    {
        return _symbolSize;
    }

    /**
     * draw a symbol centered at the given screen point
     *  
     */
    protected void drawSymbol(Graphics g, Point screenPoint)
    {
        // Centers a filled square on the point. With size 5 the square covers x-2..x+2. With an
        // even size such as 4 it covers x-2..x+1, one pixel off center.
        g.fillRect(
            (int) screenPoint.getX() - getSymbolSize() / 2,
            (int) screenPoint.getY() - getSymbolSize() / 2,
            getSymbolSize(),
            getSymbolSize());
    } //enddrawSymbol

} //endclass StationRenderer
