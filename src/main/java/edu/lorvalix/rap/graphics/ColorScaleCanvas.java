package edu.lorvalix.rap.graphics;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A {@link Canvas} that can draw a ColorScale's colors as a set of filled rectangles.  
 */
public class ColorScaleCanvas extends Canvas
{
    private ColorScale _colorScale;
    private int _borderSize;
    
    /**
     * Create a new ColorScaleCanvas object for the given color scale,
     * without a border.
     */
    public ColorScaleCanvas( ColorScale color_scale )
    {
        this( color_scale, 0 );
    }

    /**
     * border_size is handed to ColorScale.draw as the margin at both ends of the scale's long
     * axis.
     */
    public ColorScaleCanvas( ColorScale color_scale, int border_size )
    {
        _colorScale = color_scale;
        _borderSize = border_size;
    }

    public void setColorScale(ColorScale cs)
    {
        _colorScale = cs;
        repaint();
    }
    
    public void paint(Graphics g)
    {
        // With no scale set nothing is painted, so setColorScale(null) blanks the canvas.
        if (_colorScale != null)
        {
            Dimension d = getSize();
            _colorScale.draw(g, d.width, d.height, _borderSize, getBackground(), getFont());
        }
    }
}
