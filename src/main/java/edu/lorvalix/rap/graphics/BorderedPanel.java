package edu.lorvalix.rap.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * <p>
 * BorderedPanel is a Panel which has a border around the edges.
 * </p>
 */
public class BorderedPanel  extends Panel
{
    private Color _borderColor = Color.black;
    private int _borderWidth = 1;
    private boolean _draw3D = false;


    /**
     * <p>
     * Constructor
     * </p>
     */
    public BorderedPanel ()
    {
    }


    /**
     * <p>
     * setBorderColor
     * </p>
     */
    public void setBorderColor (Color color)
    {
        _borderColor = color;
    }


    /**
     * <p>
     * setBorderWidth
     * </p>
     */
    public void setBorderWidth (int width)
    {
        _borderWidth = width;
        // Insets depend on the width, so layout is invalidated; the color and 3D setters only
        // affect painting.
        invalidate ();
    }


    /**
     * <p>
     * set3D - turn 3D rect on or off
     * </p>
     */
    public void set3D (boolean enable)
    {
        _draw3D = enable;
    }


    /**
     * <p>
     * getInsets
     * </p>
     */
    public Insets getInsets ()
    {
        // The 3D bevel takes one more pixel on every side, inside the plain border.
        if (!_draw3D)
            return (new Insets (_borderWidth, _borderWidth, _borderWidth, _borderWidth));
        else
            return (new Insets (_borderWidth+1, _borderWidth+1,
                                _borderWidth+1, _borderWidth+1));
    }


    /**
     * <p>
     * paint
     * </p>
     */
    public void paint (Graphics g)
    {
        Dimension bnds = getSize ();
        g.setColor (_borderColor);
        // Each pass draws one nested 1-pixel rectangle inset by i; e.g. width 3 draws at offsets
        // 0, 1 and 2. drawRect covers width+1 pixels, hence the -1.
        for (int i = 0; i < _borderWidth; i++)
        {
            g.drawRect (0 + i, 0 + i,
                        bnds.width - 1 - 2 * i, bnds.height - 1 - 2 * i);
        }
        if (_draw3D)
        {
            g.setColor (getBackground ());
            // Drawn in the background color just inside the plain border.
            g.draw3DRect (_borderWidth, _borderWidth,
                          bnds.width - 1 - 2 * _borderWidth,
                          bnds.height - 1 - 2 * _borderWidth,
                          true);
        }
    }

}
