package edu.lorvalix.rap.euclid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.lorvalix.rap.mdv.core.MdvxPjg;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.greatCircle.GreatCircle;

import org.junit.Test;

public class PjgTest {

    private static void assertOutside(Pjg pjg, double lat, double lon) {
        try {
            pjg.latlon2xyIndex(lat, lon);
            fail("inside: " + lat + ", " + lon);
        } catch (PointOutsideGridException expected) {
        }
    }

    @Test
    public void latlonGrid() throws Exception {
        MdvxPjg pjg = new MdvxPjg();
        pjg.initLatlon(10, 5, 1, 0.5, 0.5, 1, -105.0, 39.0, 0);
        assertArrayEquals(new int[] { 4, 2 }, pjg.latlon2xyIndex(40.1, -103.1));
        LatlonPoint centre = pjg.xyIndex2latlon(4, 2);
        assertEquals(40.0, centre.getLat(), 1e-6);
        assertEquals(-103.0, centre.getLon(), 1e-6);
        assertOutside(pjg, 41.5, -103.0);
        assertOutside(pjg, 40.0, -105.3);
    }

    @Test
    public void flatGrid() throws Exception {
        MdvxPjg pjg = new MdvxPjg();
        // 101 x 101 km cells centred on the origin
        pjg.initFlat(40.0, -105.0, 0.0, 101, 101, 1, 1.0, 1.0, 1.0, -50.0, -50.0, 0.0);
        LonLatPoint north = GreatCircle.lonLatPlusRangeBearing(-105.0, 40.0, 10.0, 0.0);
        LonLatPoint east = GreatCircle.lonLatPlusRangeBearing(-105.0, 40.0, 20.0, 90.0);
        assertArrayEquals(new int[] { 50, 60 }, pjg.latlon2xyIndex(north.getLatitude(), north.getLongitude()));
        assertArrayEquals(new int[] { 70, 50 }, pjg.latlon2xyIndex(east.getLatitude(), east.getLongitude()));
        LatlonPoint back = pjg.xyIndex2latlon(70, 50);
        assertEquals(east.getLatitude(), back.getLat(), 1e-4);
        assertEquals(east.getLongitude(), back.getLon(), 1e-4);
        assertOutside(pjg, GreatCircle.lonLatPlusRangeBearing(-105.0, 40.0, 60.0, 0.0).getLatitude(), -105.0);

        // turned 90 degrees clockwise: north of the origin lies along -x
        pjg.initFlat(40.0, -105.0, 90.0, 101, 101, 1, 1.0, 1.0, 1.0, -50.0, -50.0, 0.0);
        assertArrayEquals(new int[] { 40, 50 }, pjg.latlon2xyIndex(north.getLatitude(), north.getLongitude()));
    }
}
