/*
 * Draws a Pirep's bottom flight level as a height label below the symbol, by passing it to
 * drawHeights with a top of "0". This Pirep is the model.pirep type, not the datatype one used by
 * the other renderers here.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.model.pirep.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class PirepFlightLevelHeightsDetailRenderer extends PirepDetailRenderer
{
    public Object copy( CopySettings copySettings ) throws Exception
    {
        PirepFlightLevelHeightsDetailRenderer copy = (PirepFlightLevelHeightsDetailRenderer)super.copy( copySettings );
        return copy;
    }
    
    public void render( DataLayerView dlView, Object objectToRender, boolean selected, Point ratio, Rectangle bkgBorder, Graphics g ) throws RendererException
    {	
        // The cast is unchecked and has no null guard, so a null object throws
        // NullPointerException.
        Pirep pirep = (Pirep)objectToRender;
        FontMetrics fm = g.getFontMetrics( getRenderingFont() );
            
        int fmh = fm.getHeight();
            
        // With a top of "0", the swap and the top label are both skipped, and only a positive
        // bottom is drawn.
        drawHeights( Integer.toString( pirep.getFlightLevBottom() ), "0", ratio, dlView, g, fm, fmh, "left" );
    }
}
