/*
 * Builds a pirep line of 33 fields, the first three set and the rest -9, then appends "UA" with no
 * time marker; parsePirep must still read the report as "UA " and the latitude as 39.5.
 */
package edu.lorvalix.rap.jade.model.pirep;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PirepTest
{
    /** Fields 0 to 32 of a pirep line, each missing field given as -9. */
    private static String fields()
    {
        StringBuilder line = new StringBuilder("1209600000 39.5 -104.5");
        // i runs from 3 to 32, adding 30 fields, which with the first three makes 33.
        for (int i = 3; i < 33; i++)
        {
            line.append(" -9");
        }
        return line.toString();
    }

    @Test
    public void reportWithoutTimeMarkerIsParsed()
    {
        Pirep pirep = Pirep.parsePirep(fields() + " UA");
        assertEquals("UA ", pirep.getReport());
        assertEquals(39.5, pirep.getLatitude(), 1e-6);
    }
}
