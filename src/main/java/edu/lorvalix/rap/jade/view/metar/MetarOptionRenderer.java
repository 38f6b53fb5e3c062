/*
 * Abstract base for the renderers that draw one Metar value as text. It holds a single static font
 * that every subclass reads through getRenderingFont, so changing it affects all instances at
 * once.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class MetarOptionRenderer extends POIRenderer {
    
    /**
     * Because the font is static, every option renderer shares it; it starts non-null, and
     * setRenderingFont never stores null, so getRenderingFont never returns null.
     */
    private static Font _font = new Font("Dialog", Font.PLAIN, 12);
    
    public MetarOptionRenderer() {
        super();
    }

    public Object copy(CopySettings settings) throws Exception {
        MetarOptionRenderer copy = (MetarOptionRenderer)super.copy(settings);
        // Since the font is static, the copy already shares it, and this call leaves the font as
        // it is.
        setRenderingFont(getRenderingFont());
        return copy;
    }
    
    /**
     * subclasses need to interrogate the Metar to find the option that 
     * this renderer renders, and render it.
     */
    public abstract void render(DataLayerView dlv, Object objectToRender,
        boolean selected, Point screenPoint, Rectangle screenBounds, Graphics g) 
        throws RendererException;    
        
    public static Font getRenderingFont() {
        return _font;
    }
    
    public static void setRenderingFont(Font font) {
        // A null argument is ignored, leaving the current font in place.
        if (font != null) {
            _font = font;
        }
    }
    
}
