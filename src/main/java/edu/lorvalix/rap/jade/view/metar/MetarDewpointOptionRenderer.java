/*
 * Draws a station's dew point as a rounded whole number in green with the shared option font.
 * Objects of either Metar type are handled, and anything else is skipped silently.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class MetarDewpointOptionRenderer extends MetarOptionRenderer  {
    
    private final static Color DEWP_COLOR = new Color(0, 153, 0);    
    
    public Object copy(CopySettings settings) throws Exception {
        return (MetarDewpointOptionRenderer) super.copy(settings);
    }        
    
    public void render(DataLayerView dlv, Object objectToRender, boolean selected, 
        Point screenPoint, Rectangle screenBounds, Graphics g) 
        throws RendererException {
    
        // Both the datatype and the model Metar classes pass this check, but the cast below is to
        // the datatype class.
        if (!(objectToRender instanceof Metar) && 
            !(objectToRender instanceof edu.lorvalix.rap.jade.model.metar.Metar)) {
            return;
        }
        
        Metar metar = (Metar)objectToRender;
        float dewpt = metar.getDewPoint();

        // Dew points at or below -60 are not drawn.
        if (dewpt > -60) {        
            Font font = getRenderingFont();
            // Math.round rounds half up, so 12.5 shows as 13, -3.6 as -4 and -0.5 as 0.
            Formatter.drawCleanString("" + Math.round(dewpt), g, font, 
                screenPoint.x, screenPoint.y,
                1.0, MetarDewpointOptionRenderer.DEWP_COLOR, null);
            
        }
    }    
        
        
}
