/*
 * Computes the absolute difference between two colors in each normalized RGB channel, giving three
 * values from 0 to 1 in red, green, blue order.
 */
package edu.lorvalix.rap.color;

import java.awt.Color;

public class ColorDistance
{
    public static float[] getColorDistanceRGB(Color c1, Color c2)
    {
        float[] distances = new float[3];

        // Passing null makes each call allocate a new array, and alpha is left out of the
        // comparison.
        float c1Components[] = c1.getRGBColorComponents(null);
        float c2Components[] = c2.getRGBColorComponents(null);

        distances[0] = Math.abs( c1Components[0] - c2Components[0] );
        distances[1] = Math.abs( c1Components[1] - c2Components[1] );
        distances[2] = Math.abs( c1Components[2] - c2Components[2] );

        return distances;
    }
}
