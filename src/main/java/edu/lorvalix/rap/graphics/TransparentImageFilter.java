/*
 * Scales the alpha of pixels by a fraction, either for every pixel or, when a foreground color is
 * given, for every pixel whose RGB differs from it. The default fraction is 0.75.
 */
package edu.lorvalix.rap.graphics;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

//=======================================================================
// TransparentImageFilter 
//=======================================================================
public class TransparentImageFilter extends RGBImageFilter
{
    private static final int MAX_RGB_DIFF = 10;
    
    private float _alphaPercent;
    private int _foregroundColor;
    private int _foregroundRed;
    private int _foregroundGreen;
    private int _foregroundBlue;
    private boolean _filterAllColors;
    
    public TransparentImageFilter ()
    {
        this (0.75f);
    }
    
    public TransparentImageFilter (float alpha_percent)
       throws IllegalArgumentException
    {
        if ((alpha_percent < 0.0) || (alpha_percent > 1.0))
        {
            throw (new IllegalArgumentException ());
        }
        _alphaPercent = alpha_percent;
        _filterAllColors = true;
        canFilterIndexColorModel = true;
    }

    public TransparentImageFilter (float alpha_percent, Color fgnd_color)
       throws IllegalArgumentException
    {
        // The chained constructor validates alpha_percent and sets _filterAllColors true, so the
        // flag must be cleared after it.
        this (alpha_percent);
        _foregroundColor = fgnd_color.getRGB();
        _foregroundRed = (_foregroundColor >> 16) & 0xff;
        _foregroundGreen = (_foregroundColor >> 8) & 0xff;
        _foregroundBlue = (_foregroundColor) & 0xff;        
        _filterAllColors = false;
    }

    // filter the specified pixel of the image; the foreground color, if set, is left opaque
    public int filterRGB(int x, int y, int argb_color)
    {
        if (_filterAllColors ||
            ((argb_color & 0xffffff) != (_foregroundColor & 0xffffff)))
        {
            int alpha = (argb_color >> 24) & 0xff;
            // For example, alpha 255 with the default 0.75 gives 191.
            alpha = (int) ((float) alpha * _alphaPercent);
            argb_color = (argb_color & 0xffffff) | (alpha << 24);
        }
        return (argb_color);
    }

}
