package edu.lorvalix.rap.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.IndexColorModel;

/**
 * A class that holds entries for a color scale and optionally draws
 * the colors as a set of filled rectangles in an {@link java.awt.Graphics}
 * instance.
 */
public class ColorScale
{
    
    /**
     * Capped at 255 so that, with the extra entry 0 added by createIndexColorModel, the map fits
     * an 8-bit model of 256 entries.
     */
    public final static int MAX_COLORS = 255;

    private ColorScaleEntry[] _colors;


    /**
     * Create a new ColorScale object from the given color table entries;
     * at most MAX_COLORS entries are allowed.
     */
    public ColorScale( ColorScaleEntry[] color_table )
    {
        if( color_table.length > MAX_COLORS )
        {
            throw new IllegalArgumentException("color_table has " + color_table.length + " entries, cannot have more than MAX_COLORS");
        }

        // The array is held as given, so later changes by the caller show here.
        _colors = color_table;
    }

    public void draw(Graphics g, int width, int height, Color background_color, Font font )
    {
        draw( g, width, height, 0, background_color, font );
    }

    /**
     * Draw the ColorScale colors as a set of filled rectangles in a
     * {@link java.awt.Graphics} instance.
     */
    public void draw(Graphics g, int width, int height, int border_size, Color background_color, Font font )
    {
        // A wider-than-tall area lays the scale out left to right, otherwise bottom to top.
        if (width > height)
        {
            _drawHorizontal(g, width, height, border_size, background_color, font );
        }
        else
        {
            _drawVertical(g, width, height, border_size, background_color, font );
        }
    }

    private void _drawHorizontal(Graphics g, int width, int height, int border_size, Color background_color, Font font )
    {
        // Integer division leaves the remainder unfilled at the far end; e.g. width 100, border 0
        // and 3 entries give 33-pixel cells with 1 pixel spare. An empty table divides by zero
        // here.
        int color_width = (width - (2*border_size))/_colors.length;
        int x = border_size;
        for (int i=0; i < _colors.length; i++)
        {
            g.setColor(new Color(_colors[i].color));
            g.fillRect(x, 0, color_width, height);

            FontMetrics metrics = g.getFontMetrics();
            // Centers the label in its cell; label_origin_y is the bottom of a text box centered
            // vertically.
            int label_origin_x = x + (color_width - metrics.stringWidth(_colors[i].label))/2;
            int label_origin_y = (height+metrics.getHeight())/2;
            
            g.setColor(background_color);
            // Fills a box in the background color behind the label so the text reads against the
            // cell color.
            g.fillRect( label_origin_x, label_origin_y-metrics.getHeight(), 
                        metrics.stringWidth(_colors[i].label),
                        metrics.getHeight() );

            g.setColor(Color.white);
            g.setFont( font );
            
            // Yuck! Graphics class puts origin at upper left but which portion
            // of drawn string starts at that point? need to subtract descent
            g.drawString(_colors[i].label, label_origin_x, label_origin_y-metrics.getDescent());
            
            x += color_width;
        }
        
        g.setColor(Color.black);
        g.drawRect(0, 0, width-1, height-1);
    }

    private void _drawVertical(Graphics g, int width, int height, int border_size, Color background_color, Font font)
    {
        int color_height = (height - (2*border_size))/_colors.length;
        int y = border_size;
        // Walks the table backwards so the first entry ends up at the bottom.
        for (int i=_colors.length-1; i >= 0 ; i--)
        {
            g.setColor(new Color(_colors[i].color));
            g.fillRect(0, y, width, color_height);
           
            FontMetrics metrics = g.getFontMetrics();
            int label_origin_x = (width  - metrics.stringWidth(_colors[i].label))/2;
            int label_origin_y = y + (color_height+metrics.getHeight())/2;

            g.setColor(background_color);
            g.fillRect( label_origin_x, label_origin_y-metrics.getHeight(), 
                        metrics.stringWidth(_colors[i].label),
                        metrics.getHeight() );

            g.setColor(Color.white);
            g.setFont( font );
            
            // Yuck! Graphics class puts origin at upper left but which portion
            // of drawn string starts at that point? need to subtract descent
            g.drawString(_colors[i].label, label_origin_x, label_origin_y-metrics.getDescent());

            y += color_height;
        }
        
        g.setColor(Color.black);
        g.drawRect(0, 0, width-1, height-1);
    }


    /**
     * Each range is open at min_value and closed at max_value, so a value equal to min_value
     * belongs to the previous entry. The first match wins; no match gives 0, which as ARGB is
     * fully transparent black.
     */
    public int getColor( double value )
    {
        for(int i=0; i < _colors.length; i++ )
        {
            if( value > _colors[i].min_value && value <= _colors[i].max_value )
            {
                return( _colors[i].color );
            }
        }
        return 0;
    }

    public byte getColorIndex( double value )
    {
        for(int i=0; i < _colors.length; i++ )
        {
            if( value > _colors[i].min_value && value <= _colors[i].max_value )
            {
                // Offset by one so that 0 means no match; the result indexes the map built by
                // createIndexColorModel.
                return( (byte) (i+1) );
            }
        }
        return (byte) 0;
    } 
  

    public IndexColorModel createIndexColorModel()
    {
        // need an extra entry for missing value/0

        byte[] alpha_map = new byte[_colors.length+1];
        byte[] red_map = new byte[_colors.length+1];
        byte[] green_map = new byte[_colors.length+1];
        byte[] blue_map = new byte[_colors.length+1];

        // Entry 0 is transparent black, for values getColorIndex could not place.
        alpha_map[0] = (byte) 0;
        red_map[0] = (byte) 0;
        green_map[0] = (byte) 0;
        blue_map[0] = (byte) 0;

        for(int i=1; i <= _colors.length; i++ )
        {
            int color = _colors[i-1].color;

            // Splits ARGB into bytes; e.g. 0x80FF0000 gives alpha 0x80, red 0xFF, green and blue
            // 0.
            alpha_map[i] = (byte) ( color >>> 24 );
            red_map[i] = (byte) ( (color >>> 16) & 0xff );
            green_map[i] = (byte) ( (color >>> 8) & 0xff );
            blue_map[i] = (byte) ( color & 0xff );
        }

        for(int i=0; i < alpha_map.length; i++ )
        {
            System.out.println("color[" + i + "] = "  + alpha_map[i] + " " + red_map[i] + " " + green_map[i] + " " + blue_map[i]);
        }

        // 8 bits per pixel; the map holds entries+1 colors, at most 256.
        return( new IndexColorModel( 8, alpha_map.length, red_map, green_map, blue_map, alpha_map ) );
    }  

}
