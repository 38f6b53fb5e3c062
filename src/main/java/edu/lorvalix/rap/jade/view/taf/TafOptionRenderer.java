package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Base for the per-field TAF renderers, all of which share one static font.
 */
public abstract class TafOptionRenderer extends POIRenderer
{

    //Default font plus Metrics retrieval
    private static Font _font = new Font("Dialog",
        Font.PLAIN, 12);

    // BEAN Methods

    public Object copy(CopySettings settings)
    throws Exception
    {
      // The rendering font is static, so the copy shares it with every other option renderer.
      TafOptionRenderer copy = (TafOptionRenderer) super.copy(settings);

      this.setRenderingFont(this.getRenderingFont());

      return copy;
    }


    /**
     * Each renderer must render itself on the graphics canvas depending on the
     * render field it is responsible for.
     *
     * @param dlv the data layer view
     * @param objectToRender the object to be rendered
     * @param selected whether the object is selected
     * @param screenPoint point at which to start rendering
     * @param screenBounds the screen bounds
     * @param g context to use
     */
   public abstract void render(DataLayerView dlv, Object objectToRender, boolean selected, Point screenPoint, Rectangle screenBounds, Graphics g)
        throws RendererException;

    // Class methods
    
    /**
     * Convenience routine to retrieve the rendering font the taf option renderers should use.
     *
     * @return the font.
     */
    public static Font getRenderingFont() {
        // Static, so a change through setRenderingFont affects every option renderer and the
        // string measurements in TafFieldsRenderer.
        return _font;
    }

    /**
     * Sets the desired font to be used in option renderers so rendering of metrics/positions can occur correctly
     *
     * @param font A font object instance with desired Face, Style, Size; ignored if null
     */
    public static void setRenderingFont(Font font) {
        // Null leaves the previous font in place.
        if (font != null)
        {
            _font = font;
        }
        
    }
}
