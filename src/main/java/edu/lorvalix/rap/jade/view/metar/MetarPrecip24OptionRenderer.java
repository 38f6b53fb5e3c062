/*
 * Draws a Metar's 24-hour precipitation in magenta as a whole number in parentheses, such as
 * "(3)", using the shared option font. Objects that are not model Metars are skipped silently.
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

public class MetarPrecip24OptionRenderer extends MetarOptionRenderer  {
    
    private final static Color _color = new Color(204, 0, 204);
    
    public Object copy(CopySettings settings) throws Exception {
        return (MetarPrecip24OptionRenderer) super.copy(settings);
    }       

    public void render(DataLayerView dlv, Object objectToRender, boolean selected, 
        Point screenPoint, Rectangle screenBounds, Graphics g)
        throws RendererException {
        if (!(objectToRender instanceof Metar)) {
            return;
        }
        Metar metar = (Metar)objectToRender;
        float precip = metar.getPcp24hr();
        // The integer formatter uses half-even rounding and locale grouping, so 2.5 shows as
        // "(2)", 3.5 as "(4)" and 1234 as "(1,234)" in a US locale.
        NumberFormat formatter = NumberFormat.getIntegerInstance();
        // No value is filtered out here, so every model Metar gets a label.
        String string = "(" + formatter.format(precip) + ")";
        Font font = getRenderingFont();
        Formatter.drawCleanString(string, g, font, 
            screenPoint.x, screenPoint.y,
            1.0, MetarPrecip24OptionRenderer._color, null);
        
    }    

}
