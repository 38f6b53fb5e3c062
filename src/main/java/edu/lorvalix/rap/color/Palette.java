/*
 * Holds an ordered list of colors and can remove, and return, every color that lies close to a
 * given color in all three RGB channels.
 */
package edu.lorvalix.rap.color;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Palette
{
    private List<Color> _colors;

    /**
     * Arrays.asList gives a fixed-size view of the array, so when any color matches,
     * removeColorsSimilarTo throws UnsupportedOperationException on a palette built here.
     */
    public Palette( Color[] colors )
    {
        _colors = Arrays.asList( colors );
    }

    /**
     * The list is stored as given, so removals also change the caller's list.
     */
    public Palette( List<Color> colors )
    {
        _colors = colors;
    }

    public List<Color> removeColorsSimilarTo( Color  color,
                                              float  rgbDistance )
    {
        List<Color> removedColors = new ArrayList<Color>();

        for ( Iterator<Color> it = _colors.iterator(); it.hasNext(); )
        {
            Color c = it.next();
            float[] distance = ColorDistance.getColorDistanceRGB( color, c );
            // A color is removed only if all three channel differences are strictly below the
            // threshold. For example, with a threshold of 0.1, a difference of exactly 0.1 keeps
            // the color.
            if ( distance[0] < rgbDistance &&
                 distance[1] < rgbDistance &&
                 distance[2] < rgbDistance )
            {
                it.remove();
                removedColors.add( c );
            }
        }

        return removedColors;
    }

    public List<Color> getColors()
    {
        return _colors;
    }
}
