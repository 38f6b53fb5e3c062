/*
 * Draws a station marker whose colour follows the ceiling value under the view's current colour
 * scale. It works on top of whatever the superclass render draws first.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.jade.model.metar.Metar;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Logger;

public class MetarCeilingRenderer extends MetarRenderer  {    
    
  private static final Logger _log = Logger.getLogger(MetarCeilingRenderer.class.getName());      

  public MetarCeilingRenderer() {
    super();
  }  
  
    public Object copy(CopySettings settings) throws Exception {
        return (MetarCeilingRenderer) super.copy(settings);
    }        
    
    public void render(DataLayerView dlv, Object objectToRender, boolean selected, 
        Point screenPoint, Rectangle screenBounds, Graphics g) 
        throws RendererException {
        // The superclass drawing happens first, so it still appears even when no colour is found
        // below and the method returns early.
        super.render(dlv, objectToRender, selected, 
            screenPoint, screenBounds, g);
        Graphics2D g2d = (Graphics2D)g;

        // The object must be a model Metar; otherwise this cast throws ClassCastException.
        Metar metar = (Metar)objectToRender;
        float ceiling = metar.getCeiling();
        Paint colorToUse = null;
        // Zero, negative and -99 ceilings all take the scale's missing-value colour instead of a
        // scaled paint.
        if (ceiling == -99f || ceiling <= 0) {
            colorToUse = dlv.getCurrentColorScale().getMissingValueColor();
        } else {
            colorToUse = dlv.getCurrentColorScale().getPaintForValue(ceiling);
        }
        if (colorToUse == null) {
            return;
        }
        Color circColor = Color.white;
        // The white 8-pixel disc is painted first and the 6-pixel coloured disc on top, which
        // leaves a one-pixel white ring. At screen point (100,50), the outer disc spans 96 to 104
        // and the inner disc spans 97 to 103.
        g2d.setPaint(circColor);
        g2d.fillOval(screenPoint.x - 4, screenPoint.y - 4, 8, 8);
        g2d.setPaint(colorToUse);
        g2d.fillOval(screenPoint.x - 3, screenPoint.y - 3, 6, 6);
    }        
    
}
