package edu.lorvalix.rap.graphics;

import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.awt.Color;
import java.awt.Paint;

/**
 * A color scale that maps data values to paints.
 */
public interface ColorScaleIF
{

    /**
     * Rescale the colorscale.
     */
    public void rescale(Paint[] paints, DoubleRange[] ranges);

    /**
     * Get the Paint associated with the given value.
     */
    public Paint getPaintForValue(double value);

    /**
     * Return the number of allocated paints.
     */
    public int getNumPaints();

    /**
     * Get the Color associated with the given value.
     */
    @Deprecated
    public Color getColorForValue(double value);

    /**
     * Return the array of Colors.
     */
    @Deprecated
    public Color[] getColors();
}
