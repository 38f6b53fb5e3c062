/*
 * Checks that a path asked for samples before it has way points returns none, yet keeps the
 * requested count.
 */
package edu.lorvalix.rap.jade.model.xsect;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.util.geo.LonLatPoint;
import org.junit.Test;

public class XSectPathTest
{
    @Test
    public void emptyPathQueriedBeforeWayPointsKeepsSampleCount()
    {
        XSectPath path = new XSectPath();
        path.setNumSamplePoints(20);
        assertEquals(0, path.getSamplePoints().length);

        path.addWayPoint(new LonLatPoint(-105.0, 40.0));
        path.addWayPoint(new LonLatPoint(-100.0, 35.0));
        // With two way points it yields the 20 samples set earlier, so the early empty query did
        // not reset the count.
        assertEquals(20, path.getNumSamplePoints());
        assertEquals(20, path.getSamplePoints().length);
    }
}
