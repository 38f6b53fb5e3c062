/*
 * Checks that Rounding keeps the digits and sign of small negative numbers, both when rounding and
 * when writing them out without scientific notation.
 */
package edu.lorvalix.rap.util.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundingTest
{
    @Test
    public void roundDecimalKeepsDigitsOfSmallNegatives()
    {
        // The expected values keep two significant digits: 0.00123 gives 0.0012, and -1.23e-5
        // gives -1.2e-5.
        assertEquals(0.0012, Rounding.roundDecimal(0.00123, 2), 1e-12);
        assertEquals(-0.0012, Rounding.roundDecimal(-0.00123, 2), 1e-12);
        assertEquals(-1.2e-5, Rounding.roundDecimal(-1.23e-5, 2), 1e-15);
    }

    @Test
    public void removeSciNotationKeepsSignOfSmallNegatives()
    {
        // 1.5e-5 must come out as a plain decimal string, and the negative one keeps its minus
        // sign.
        assertEquals("0.000015", Rounding.removeSciNotation(1.5e-5));
        assertEquals("-0.000015", Rounding.removeSciNotation(-1.5e-5));
    }
}
