/*
 * Draws a TurbulenceCondition's base and top heights as text beside the symbol, using the shared
 * drawHeights helper in PirepDetailRenderer. Objects of any other type, and null, are ignored
 * without error.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.TurbulenceCondition;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class PirepDatatypeTurbulenceHeightsDetailRenderer extends PirepDetailRenderer
{
    public PirepDatatypeTurbulenceHeightsDetailRenderer()
    { }
    
    public Object copy( CopySettings copySettings ) throws Exception
    {
        return super.copy( copySettings );
    }

    public void render ( DataLayerView dlView, Object objectToRender, boolean selected,
                         Point screenPoint, Rectangle screenBounds, Graphics g ) throws RendererException
    {
        // Unlike the sky and turbulence symbol renderers, a wrong type here is skipped rather than
        // reported.
        if ( objectToRender != null && objectToRender instanceof TurbulenceCondition )
        {
            TurbulenceCondition turbCondition = (TurbulenceCondition)objectToRender;
            FontMetrics fm = g.getFontMetrics( getRenderingFont() );

            int fmh = fm.getHeight();

            // "0" is the value drawHeights treats as absent: it draws no text for a zero top or
            // bottom. drawHeights parses both strings with Integer.parseInt, so the toString of
            // each height must be integer text.
            String topString = "0";
            String baseString = "0";
            
            if ( turbCondition.getTurbulenceBase() != null )
            {
                baseString = turbCondition.getTurbulenceBase().toString();
            }
            if ( turbCondition.getTurbulenceTop() != null )
            {
                topString = turbCondition.getTurbulenceTop().toString();
            }

            // "left" places the text 7 pixels left of the point and right-aligned.
            drawHeights( baseString, topString, screenPoint, dlView, g, fm, fmh, "left" );
        }
    }
}
