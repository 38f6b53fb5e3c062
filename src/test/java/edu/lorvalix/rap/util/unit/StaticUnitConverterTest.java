/*
 * Tests StaticUnitConverter's command-line entry point and the converters made by makeConverter:
 * length, temperature with an offset, speed, and unknown unit names. runMain is shared with
 * DerivedFieldsTest to capture standard output.
 */
package edu.lorvalix.rap.util.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class StaticUnitConverterTest
{
    /**
     * Package-private so DerivedFieldsTest can use it; System.out is put back in finally even if
     * main throws.
     */
    static String runMain(Runnable main)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            main.run();
        }
        finally
        {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    public void mainConvertsBetweenUnits()
    {
        String out = runMain(new Runnable() {
            public void run()
            {
                StaticUnitConverter.main(new String[] { "2", "kilometers", "meters" });
            }
        });
        // The expected line gives the value and unit on both sides, with 2 km = 2000 m.
        assertEquals("2.0 kilometers == 2000.0 meters", out.trim());
    }

    @Test
    public void temperatureUsesOffsets()
    {
        // Temperature needs an offset as well as a factor: 100 * 9 / 5 + 32 = 212, and 0 + 273.15
        // = 273.15.
        assertEquals(212.0, StaticUnitConverter.makeConverter("celsius", "fahrenheit").convert(100.0), 1e-9);
        assertEquals(273.15, StaticUnitConverter.makeConverter("celsius", "kelvin").convert(0.0), 1e-9);
    }

    @Test
    public void inchesYardsAndMilesPerHourUseExactFactors()
    {
        // 36 inches make 1 yard, 0.3048 m is one foot or 12 inches, and 60 mph is 60 * 1609.344 /
        // 3600 = 26.8224 m/s.
        assertEquals(1.0, StaticUnitConverter.makeConverter("inches", "yards").convert(36.0), 1e-9);
        assertEquals(12.0, StaticUnitConverter.makeConverter("meters", "inches").convert(0.3048), 1e-9);
        assertEquals(60.0, StaticUnitConverter.makeConverter("meters_per_second", "miles_per_hour").convert(26.8224), 1e-9);
    }

    @Test
    public void unknownUnitsGiveNoConverter()
    {
        // An unknown unit name gives null rather than a converter.
        assertTrue(StaticUnitConverter.makeConverter("parsecs", "meters") == null);
    }
}
