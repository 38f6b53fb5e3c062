/*
 * Exercises MDV retrieval code against an MdvDataServer serving the test's temporary folder.
 * Before each test, setUp registers a JAM under a fixed id with a JadeUnitManager in its bucket,
 * writes the sample data for three times from 18 UTC, and starts the server; tearDown closes the
 * server and removes the JAM. The at helper turns hour offsets from the start into dates, url
 * builds server URLs from the port the server reports, and sampleFile reads a file straight from
 * disk so retrieved values can be compared with it. The tests cover a time-height column, a Skew-T
 * sounding, forecast lead and best-forecast selection.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.timeheight.MdvTimeHeightRetriever;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.skewT.SoundingsVO;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.util.JadeLonLatPoint;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.unit.JadeUnitManager;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.stubs.mdv.MdvDataServer;
import edu.lorvalix.rap.stubs.mdv.MdvSampleData;
import edu.lorvalix.rap.util.data.NDimDataSet;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The time-height tool's MDV retrieval, against the MDV data server stand-in holding the sample
 * data (18, 19 and 20 UTC).
 */
public class MdvServerRetrievalTest {

    /**
     * Milliseconds in an hour; at() and the forecast tests scale it by hour offsets.
     */
    private static final long HOUR = 3600000L;

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private MdvDataServer _server;
    private JAM _jam;
    private Date _start;

    @Before
    public void setUp() throws Exception {
        // Allows this JAM to be registered alongside any other; tearDown switches the flag back
        // off.
        JAMLocator.setAllowMultipleJAMs(true);
        _jam = new JAM();
        JAMLocator.getJAMLocator().addJAM(_jam, "mdv_test_jam");
        JadeUnitManager units = new JadeUnitManager();
        // Stored under the "unitManager" key; MdvVOImplTest leaves this entry out to make building
        // a data set fail, so the retrievals here depend on it.
        _jam.getBucket().put("unitManager", units);
        _start = MdvSampleData.parseTime("20080430180000");
        MdvSampleData.write(_folder.getRoot(), _start, 3, 60);
        // Port 0 is passed here, and url() asks getPort for the port actually in use.
        _server = new MdvDataServer(0, _folder.getRoot());
        _server.start();
    }

    @After
    public void tearDown() throws Exception {
        _server.close();
        JAMLocator.getJAMLocator().removeJAM("mdv_test_jam");
        JAMLocator.setAllowMultipleJAMs(false);
    }

    private DsUrl url(String path) throws Exception {
        return new DsUrl("mdvp:://localhost:" + _server.getPort() + ":" + path);
    }

    private Date at(int hour) {
        // hour is an int but HOUR is a long, so the product is computed as a long; -800 * 3600000
        // is about -2.88 billion, past the int range.
        return new Date(_start.getTime() + hour * HOUR);
    }

    /** The sample file of a time, read straight from the data directory. */
    private Mdv sampleFile(int hour) throws Exception {
        // Files are named by hour of day under a date directory: hour 1 gives (18 + 1) +
        // "0000.mdv", which is 190000.mdv.
        File file = new File(_folder.getRoot(), MdvSampleData.MODEL_DIR + "/20080430/" + (18 + hour) + "0000.mdv");
        CSerializableInputStream in = new CSerializableInputStream(new FileInputStream(file));
        // The stream is closed in finally whether or not the Mdv constructor throws.
        try {
            return new Mdv(in);
        } finally {
            in.close();
        }
    }

    /** The time-height tool: a column of each data time between 0 and 12 km at a point. */
    @Test
    public void timeHeightColumn() throws Exception {
        Map constraints = new HashMap();
        // at(0) to at(2) covers all three written times, so three columns are expected.
        constraints.put(MdvTimeHeightRetriever.TIME_RANGE, new JadeTimeRange(at(0), at(2)));
        constraints.put(MdvTimeHeightRetriever.LON_LAT_LOCATION, new JadeLonLatPoint(-104.0, 38.0));
        constraints.put(MdvTimeHeightRetriever.ALTITUDE_RANGE, new double[] {0, 12});
        constraints.put("ALTITUDE_UNITS", Unit.KILOMETERS_UNIT);
        MdvTimeHeightRetriever retriever = new MdvTimeHeightRetriever();
        NDimVO vo = (NDimVO) retriever.retrieve(
            new MdvTemporalDataDescImpl(at(0), null, new String[] {"TEMP"}, url(MdvSampleData.MODEL_DIR)),
            constraints);
        NDimDataSet data = vo.getDataSet();
        // The first axis holds the times, in seconds, so at(2) in milliseconds is divided by 1000
        // before comparing.
        double[] times = (double[]) data.getAxisValues(data.getAxes()[0]);
        assertEquals(3, times.length);
        assertEquals(at(2).getTime() / 1000, times[2], 0);
        // time 1 (19 UTC), level 500 mb (the sixth)
        float[] cells = (float[]) data.getCellValues("TEMP");
        // Cells are indexed level * 3 + time because there are three times: level 5, time 1 gives
        // index 16. The expected value is read from the TEMP field at indices 24, 12, 5 of the
        // file for hour 1.
        assertEquals(sampleFile(1).getField("TEMP").getData().getData(24, 12, 5), cells[5 * 3 + 1], 1e-4);
    }

    /** The Skew-T's sounding where the data has a u wind field but no v wind field: calm winds. */
    @Test
    public void skewTSoundingWithOneWindComponent() throws Exception {
        Map constraints = new HashMap();
        ArrayList origins = new ArrayList();
        origins.add(new NamedLocation(-104.0, 38.6));
        constraints.put("ORIGINS", origins);
        constraints.put("ALTITUDE_UNITS", Unit.KILOMETERS_UNIT);
        // The desc gives "U" in one wind slot and empty strings in the others; the sounding must
        // still be built and its first U wind value must be 0.
        SoundingsVO vo = (SoundingsVO) new MdvSkewTRetrieverServerImpl().retrieve(
            new MdvSkewTDataDesc(at(0), null, "TEMP", "DEWPT", "", "U", "", url(MdvSampleData.MODEL_DIR)),
            constraints);
        assertEquals(1, vo.getSoundings().size());
        assertEquals(0, vo.getSoundings().get(0).getWindU()[0], 0);
    }

    /** A 30-day forecast lead, and a gen time of epoch zero, which means no gen time. */
    @Test
    public void forecastLeadOfLongForecastAndEpochZeroGenTime() throws Exception {
        // Generated 720 hours before the valid time, so the lead is 720 * 3600 = 2,592,000
        // seconds, returned as an Integer.
        MdvTemporalDataDescImpl desc = new MdvTemporalDataDescImpl(
            at(0), new Date(at(0).getTime() - 720 * HOUR), new String[] {"TEMP"}, url(MdvSampleData.MODEL_DIR));
        assertEquals(Integer.valueOf(720 * 3600), desc.getFcstLeadSecs());
        assertTrue(desc.isForecast());
        // new Date(0) is the epoch; with it the lead is null and the desc is not a forecast.
        desc = new MdvTemporalDataDescImpl(at(0), new Date(0), new String[] {"TEMP"}, url(MdvSampleData.MODEL_DIR));
        assertNull(desc.getFcstLeadSecs());
        assertFalse(desc.isForecast());
    }

    /** The best forecast for 20 UTC when the first listed forecast is valid at 20 UTC. */
    @Test
    public void bestForecastIsFirstListed() throws Exception {
        final List<DataDesc> descs = new ArrayList<DataDesc>();
        // Valid at 20 UTC and generated at 18 UTC, a 2-hour lead; the second desc is valid at 22
        // UTC and generated at 19 UTC.
        descs.add(new MdvTemporalDataDescImpl(at(2), at(0), new String[] {"TEMP"}, url(MdvSampleData.MODEL_DIR)));
        descs.add(new MdvTemporalDataDescImpl(at(4), at(1), new String[] {"TEMP"}, url(MdvSampleData.MODEL_DIR)));
        // The layer supplies the candidate descs only through getAvailDataDescs, overridden to
        // return the list above.
        DataLayer layer = new DataLayer() {
            public List getAvailDataDescs() {
                return descs;
            }
        };
        // assertSame requires the very object in the list, not just an equal desc.
        assertSame(descs.get(0),
            new RealtimeBestForecastTimeSelectionStrategy().selectTime(new JadeTimeRange(at(2), at(2)), layer));
    }

    /** The best forecast for 18 UTC among a 720-hour and a 500-hour forecast: the 720-hour one, valid then. */
    @Test
    public void bestForecastAmongLongForecasts() throws Exception {
        final List<DataDesc> descs = new ArrayList<DataDesc>();
        // Valid 300 hours before 18 UTC and generated 800 hours before it, a 500-hour lead; the
        // second desc is valid at 18 UTC with a 720-hour lead.
        descs.add(new MdvTemporalDataDescImpl(at(-300), at(-800), new String[] {"TEMP"}, url(MdvSampleData.MODEL_DIR)));
        descs.add(new MdvTemporalDataDescImpl(at(0), at(-720), new String[] {"TEMP"}, url(MdvSampleData.MODEL_DIR)));
        DataLayer layer = new DataLayer() {
            public List getAvailDataDescs() {
                return descs;
            }
        };
        // The range is the single instant at(0), and only the second desc is valid then.
        assertSame(descs.get(1),
            new RealtimeBestForecastTimeSelectionStrategy().selectTime(new JadeTimeRange(at(0), at(0)), layer));
    }
}
