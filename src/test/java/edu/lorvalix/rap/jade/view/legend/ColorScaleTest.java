/*
 * Checks the range-centroid lookup for a value inside the scale's ranges and for one outside all
 * of them.
 */
package edu.lorvalix.rap.jade.view.legend;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.awt.Color;
import java.awt.Paint;

import org.junit.Test;

public class ColorScaleTest
{
    @Test
    public void centroidOfValueOutsideEveryRangeIsTheValue()
    {
        ColorScale scale = new ColorScale(new Paint[] { Color.RED, Color.BLUE },
            new DoubleRange[] { new DoubleRange(0, 10), new DoubleRange(10, 20) });

        // 3 lies in 0 to 10, whose midpoint is 5. 25 lies in no range, so the value itself comes
        // back.
        assertEquals(5.0, scale.getRangeCentroidForValue(3), 0.0);
        assertEquals(25.0, scale.getRangeCentroidForValue(25), 0.0);
    }
}
