/*
 * Draws a Pirep's icing bottom and top heights as labels below and above the symbol, by passing
 * them to drawHeights. This Pirep is the model.pirep type.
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

public class PirepIcingHeightsDetailRenderer extends PirepDetailRenderer
{
    public PirepIcingHeightsDetailRenderer()
    { }
        
    public Object copy( CopySettings copySettings ) throws Exception
    {
        PirepIcingHeightsDetailRenderer copy = (PirepIcingHeightsDetailRenderer)super.copy( copySettings );
        return copy;
    }
    
    public void render( DataLayerView dlView, Object objectToRender, boolean selected, Point ratio, Rectangle bkgBorder, Graphics g ) throws RendererException
    {	
        // The cast is unchecked and has no null guard.
        Pirep pirep = (Pirep)objectToRender;
        FontMetrics fm = g.getFontMetrics( getRenderingFont() );
        
        int fmh = fm.getHeight();
        // If the icing top is non-zero but below the bottom, drawHeights swaps them. For example,
        // bottom 90 and top 40 are drawn as 040 below and 090 above.
        drawHeights( Integer.toString( pirep.getIcingBot() ), Integer.toString( pirep.getIcingTop() ), ratio, dlView, g, fm, fmh, "left" );
    }
}
