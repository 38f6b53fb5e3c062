/*
 * Draws a TAF as a filled square of a set size and colour, centred on its screen point. The
 * drawing ignores the object, the selection flag and the bounds; copy carries the size and colour
 * to the new renderer.
 */
package edu.lorvalix.rap.jade.view.taf;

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
 * POI Renderer that draws a TAF as a filled square centered on its
 * screen point.
 */
public class TafRenderer extends POIRenderer
{
    private static final Logger _log = Logger.getLogger(TafRenderer.class.getName());

    private int _pointSize = 5;
    private Color _color = Color.black;

    public Object copy(CopySettings settings)
        throws Exception
    {
      TafRenderer copy = (TafRenderer) super.copy(settings);
      // Size and colour are copied explicitly after the superclass copy.
      copy._pointSize = _pointSize;
      copy._color = _color;
      return copy;
    }

    public void render(
      DataLayerView dlv,
      Object objectToRender,
      boolean selected,
      Point screenPoint,
      Rectangle screenBounds,
      Graphics g)
      throws RendererException
    {
        g.setColor(_color);

        // Integer halving centres the square: with the default size of 5, it starts at x-2 and y-2
        // and covers 5 px, from x-2 to x+2.
        g.fillRect(
         (int) screenPoint.getX() - _pointSize/2,
         (int) screenPoint.getY() - _pointSize/2,
         _pointSize,
         _pointSize);

    }
}
