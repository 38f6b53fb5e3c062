/*
 * Checks that a Metar's type stays null until setMetarType gets a recognised value: an unknown
 * string and null both leave it null, while " speci ", lowercase and padded with spaces, gives
 * MetarType.SPECI.
 */
package edu.lorvalix.rap.jade.model.metar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.lorvalix.rap.datatype.Metar.MetarType;
import edu.lorvalix.rap.jade.model.station.Station;

import org.junit.Test;

public class MetarTest
{
    @Test
    public void metarTypeIsNullUntilAValidTypeIsSet()
    {
        Metar metar = new Metar(new Station("KDEN", 39.86f, -104.67f));
        assertNull(metar.getMetarType());
        metar.setMetarType("BOGUS");
        assertNull(metar.getMetarType());
        metar.setMetarType(null);
        assertNull(metar.getMetarType());
        metar.setMetarType(" speci ");
        assertEquals(MetarType.SPECI, metar.getMetarType());
    }
}
