/*
 * Runs DerivedFields.main with the U and V wind parts and checks both the speed and direction it
 * prints and the U and V it computes back from them.
 */
package edu.lorvalix.rap.util.unit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DerivedFieldsTest
{
    @Test
    public void mainPrintsSpeedAndDirectionAndBack()
    {
        String out = StaticUnitConverterTest.runMain(new Runnable() {
            public void run()
            {
                // U is 0 and V is -10 m/s, a wind blowing straight toward the south.
                DerivedFields.main(new String[] { "0", "-10" });
            }
        });
        // a wind blowing toward the south comes from the north
        String[] lines = out.trim().split("\\r?\\n");
        // The first line gives the speed, sqrt(0² + 10²) = 10, and the direction the wind comes
        // from, 0 degrees.
        assertEquals("10.0 m/s at 0.0 degrees.", lines[0]);
        // The third line holds "U wind: <u> V wind: <v>"; the second line is not checked.
        String[] back = lines[2].replace("U wind: ", "").split(" V wind: ");
        assertEquals(0.0, Double.parseDouble(back[0]), 1e-9);
        assertEquals(-10.0, Double.parseDouble(back[1]), 1e-9);
    }
}
