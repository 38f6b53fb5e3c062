/*
 * Scales the alpha of pixels whose color is near a given background color and leaves other pixels
 * unchanged; the constructor splits the background into channels once, so filterRGB only compares
 * per pixel.
 */
package edu.lorvalix.rap.graphics;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

//=======================================================================
// TransparentBkgndImageFilter 
//=======================================================================
public class TransparentBkgndImageFilter extends RGBImageFilter
{
    private static final int MAX_RGB_DIFF = 10;
    
    private float _alphaPercent;
    private int _backgroundColor;
    private int _backgroundRed;
    private int _backgroundGreen;
    private int _backgroundBlue;
    
    public TransparentBkgndImageFilter (float alpha_percent, Color bgnd_color)
       throws IllegalArgumentException
    {
        if ((alpha_percent < 0.0) || (alpha_percent > 1.0))
        {
            throw (new IllegalArgumentException ());
        }
        _alphaPercent = alpha_percent;
        // The result depends only on the color, not on x and y, so the filter may be applied to an
        // indexed color model's palette instead of to every pixel.
        canFilterIndexColorModel = true;
        _backgroundColor = bgnd_color.getRGB();
        _backgroundRed = (_backgroundColor >> 16) & 0xff;
        _backgroundGreen = (_backgroundColor >> 8) & 0xff;
        _backgroundBlue = (_backgroundColor) & 0xff;
    }

    // filter the specified pixel of the image
    public int filterRGB(int x, int y, int argb_color)
    {
        int red = ((argb_color >> 16) & 0xff);
        int green = ((argb_color >> 8) & 0xff);
        int blue = ((argb_color) & 0xff);
        // Each channel must differ by less than MAX_RGB_DIFF, so a background red of 200 matches
        // reds 191 through 209.
        if ((Math.abs (red - _backgroundRed) < MAX_RGB_DIFF) &&
            (Math.abs (green - _backgroundGreen) < MAX_RGB_DIFF) &&
            (Math.abs (blue - _backgroundBlue) < MAX_RGB_DIFF))
        {
            int alpha = (argb_color >> 24) & 0xff;
            // For example, alpha 255 with alpha_percent 0.5 gives 127.
            alpha = (int) ((float) alpha * _alphaPercent);
            argb_color = (argb_color & 0xffffff) | (alpha << 24);
        }
        return (argb_color);
    }

}
