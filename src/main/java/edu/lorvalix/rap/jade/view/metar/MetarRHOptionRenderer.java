/*
 * Draws a Metar's relative humidity in magenta inside parentheses, with at most one decimal place,
 * using the shared option font. Objects that are not model Metars are skipped silently.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.jade.model.metar.Metar;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.NumberFormat;

public class MetarRHOptionRenderer extends MetarOptionRenderer  {
    
    private final static Color _color = new Color(204, 0, 204);
    
    public Object copy(CopySettings settings) throws Exception {
        return (MetarRHOptionRenderer) super.copy(settings);
    }    

    public void render(DataLayerView dlv, Object objectToRender, 
        boolean selected, Point screenPoint,
        Rectangle screenBounds, Graphics g) throws RendererException {
        if (!(objectToRender instanceof Metar)) {
            return;
        }
        Metar metar = (Metar)objectToRender;
        float rh = metar.getRelativeHumidity();
        // A new locale-default formatter is built on each call; it drops trailing zeros and rounds
        // half-even to one digit.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(1);
        // For example, 45.67 becomes "(45.7)" and 50.0 becomes "(50)".
        String string = "(" + formatter.format(rh) + ")";
        Font font = getRenderingFont();
        Formatter.drawCleanString(string, g, font, 
            screenPoint.x, screenPoint.y,
            1.0, MetarRHOptionRenderer._color, null);        
    }

}
