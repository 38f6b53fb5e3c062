/*
 * Builds a station value object holding two stations and checks that its closest-station search
 * drops a station lying outside the maximum distance. A JAM is registered under a fixed id before
 * each test and removed afterwards.
 */
package edu.lorvalix.rap.jade.model.station;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescImpl;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StationsVOTest
{
    private JAM _jam;

    @Before
    public void setUp() throws Exception
    {
        // the value object takes its load time from the default JAM
        JAMLocator.setAllowMultipleJAMs(true);
        _jam = new JAM();
        JAMLocator.getJAMLocator().addJAM(_jam, "stations_test_jam");
    }

    @After
    public void tearDown() throws Exception
    {
        // Undoes setUp in reverse order: the JAM is unregistered first, then multiple-JAM mode is
        // switched off, and only then is the JAM cleaned up.
        JAMLocator.getJAMLocator().removeJAM("stations_test_jam");
        JAMLocator.setAllowMultipleJAMs(false);
        _jam.cleanUp();
    }

    @Test
    public void findClosestLeavesOutStationsBeyondMaxDistance()
    {
        // Denver and Chicago, about 1480 km apart; both asked for within 100 km of Denver
        StationsVO vo = new StationsVO(new DataDescImpl("stations"), new ArrayList<Station>(Arrays.asList(
            new Station("KDEN", 39.86f, -104.67f), new Station("KORD", 41.98f, -87.90f))));
        // The query point is given as longitude then latitude, the reverse of the order used in
        // the Station constructors above. Up to 2 stations within 100 are asked for, so only KDEN,
        // at zero distance, qualifies.
        edu.lorvalix.rap.datatype.Station[] found = vo.findClosest(-104.67, 39.86, 100, 2);
        assertEquals(1, found.length);
        assertEquals("KDEN", found[0].getStationId());
    }
}
