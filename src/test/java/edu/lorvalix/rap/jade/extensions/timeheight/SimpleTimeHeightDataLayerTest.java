package edu.lorvalix.rap.jade.extensions.timeheight;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.util.unit.Unit;

import java.util.Map;

import org.junit.Test;

/**
 * The time/height layer loads its altitude range in the units that range is given in.
 */
public class SimpleTimeHeightDataLayerTest {

    /** Keeps the constraints of the last load instead of loading. */
    private static class RecordingLayer extends SimpleTimeHeightDataLayer {
        Map lastLoad;

        public void loadData() {
            lastLoad = getConstraints();
        }
    }

    @Test
    public void convertedRangeIsLoadedInTheNewUnits() throws Exception {
        RecordingLayer layer = new RecordingLayer();
        layer.convertAltitudeUnits(Unit.FEET_UNIT);

        double[] range = (double[]) layer.lastLoad.get("timeHeightAltitudeRange");
        assertEquals(164042, range[1], 1);
        assertEquals(Unit.FEET_UNIT, layer.lastLoad.get("ALTITUDE_UNITS"));
    }
}
