package edu.lorvalix.rap.jade.view.legend;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

public class ColorScaleTest
{
    private static Color colorAt(ColorScale scale, int i)
    {
        return (Color) scale.getElements()[i].paint;
    }

    @Test
    public void pmkmpInterpolatesItsControlPoints()
    {
        // 31 colours: the even ones fall on the 16 control points, the odd ones halfway between
        ColorScale scale = ColorScale.makePMKMP(31, 0.0, 1.0);
        assertEquals(31, scale.getNumPaints());
        assertEquals(new Color(120, 0, 133), colorAt(scale, 0));
        assertEquals(new Color(249, 150, 91), colorAt(scale, 30));
        // halfway between points 7 and 8 the cubic through points 6..9 gives
        // (-y6 + 9 y7 + 9 y8 - y9) / 16
        assertEquals(new Color(73, 207, 127), colorAt(scale, 15));
    }

    @Test
    public void pmkmpStaysInsideTheColourRange()
    {
        // a fine scale samples the curve between all points; Color refuses components outside 0..1
        ColorScale scale = ColorScale.makePMKMP(1000, 0.0, 1.0);
        assertEquals(1000, scale.getNumPaints());
    }
}
