/*
 * Draws a Pirep's visibility value as floating text placed just left of the screen point. The
 * value's toString output is drawn as it is, in black on white.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class PirepDatatypeWeatherVisibilityDetailRenderer extends PirepDetailRenderer
{
    public PirepDatatypeWeatherVisibilityDetailRenderer()
    { }
    
    public Object copy( CopySettings copySettings ) throws Exception
    {
        // The cast only confirms that the superclass copy produced this class.
        PirepDatatypeWeatherVisibilityDetailRenderer copy = (PirepDatatypeWeatherVisibilityDetailRenderer)super.copy( copySettings );
        return copy;
    }

    public void render(DataLayerView dlView, Object objectToRender, boolean selected, Point ratio, Rectangle bkgBorder, Graphics g) throws RendererException
    {	
        if ( objectToRender == null )
        {
            return;
        }
        // The cast is unchecked, and getVisibility must be non-null, or toString throws
        // NullPointerException.
        Pirep pirep = (Pirep)objectToRender;		
        // The x offset, alignment and colours match the temperature renderer, so the two texts
        // line up when both are shown.
        Formatter.drawFloatingString( pirep.getVisibility().toString(),
                                      g, g.getFont(), ( ratio.x - 7 ), ratio.y, 1, Color.BLACK, Color.WHITE, 2 );
        
    }
}
