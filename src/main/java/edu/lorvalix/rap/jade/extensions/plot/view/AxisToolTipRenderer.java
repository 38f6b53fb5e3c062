/*
 * Draws an axis tool tip whose body uses the header color. When the caller passes no size, it
 * sizes the box from the text's font metrics, then hands drawing to the superclass.
 */
package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

public class AxisToolTipRenderer extends ToolTipRendererTextImpl
{
    @Override
    public void renderToolTip
        (
            Object POI,
            Point screenLocation,
            Dimension size,
            Graphics graphics,
            DataLayerView dlv 
        )
    {
        // Reassigned on every call, so any body color set earlier is overwritten.
        setBodyColor( getHeaderColor() );

        String text = getToolTipText( null );
        FontMetrics fm = graphics.getFontMetrics();

        // get the dimensions
        int stringHeight = (int) fm.getLineMetrics( text, graphics).getHeight();
        int stringWidth = fm.stringWidth( text );

        // A caller-given size is kept. Only a null size is replaced by the text's pixel width and
        // line height, e.g. a string 60 pixels wide and 14 high gives a 60x14 box.
        if( null == size )
        {
            size = new Dimension(
                stringWidth,
                stringHeight );
            
        }
        super.renderToolTip( POI, screenLocation, size, graphics, dlv );

    }

}
