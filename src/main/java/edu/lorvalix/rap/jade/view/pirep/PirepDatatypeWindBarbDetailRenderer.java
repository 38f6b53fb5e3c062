/*
 * Draws a wind barb at the screen point from a Pirep's wind direction and speed, in black. It uses
 * DrawingUtils.plotBarb to do the drawing.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class PirepDatatypeWindBarbDetailRenderer extends PirepDetailRenderer
{
    public PirepDatatypeWindBarbDetailRenderer()
    { }
    
    public Object copy( CopySettings copySettings ) throws Exception
    {
        return super.copy( copySettings );
    }

    public void render( DataLayerView dlView, Object objectToRender, boolean selected, Point ratio, Rectangle bkgBorder, Graphics g ) throws RendererException
    {
        if ( objectToRender == null )
        {
            return;
        }
        // The cast is unchecked, and both getWindDir and getWindSpeed must be non-null.
        Pirep pirep = (Pirep)objectToRender;		
        // intValue truncates, so 12.9 becomes 12 before the value is widened back to double and
        // then narrowed to float.
        double wdir = ( pirep.getWindDir().intValue() );
        double wspd = ( pirep.getWindSpeed().intValue() );
        
        g.setColor( Color.black );
        DrawingUtils.plotBarb( (float)wdir, (float)wspd, g, ratio.x, ratio.y, 25, 25 );
    }
}
