package edu.lorvalix.rap.jade.extensions.spdb.model;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalUrlDataDesc;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.stubs.spdb.SpdbSampleData;
import edu.lorvalix.rap.stubs.spdb.SpdbServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SPDB get modes as the retriever asks for them, against the SPDB server stand-in holding
 * the sample data.
 */
public class SpdbRetrieverImplTest {

    private static final long HOUR = 3600000L;

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private SpdbServer _server;
    private JAM _jam;

    @Before
    public void setUp() throws Exception {
        JAMLocator.setAllowMultipleJAMs(true);
        _jam = new JAM();
        JAMLocator.getJAMLocator().addJAM(_jam, "spdb_test_jam");
        File data = _folder.getRoot();
        SpdbSampleData.write(data);
        _server = new SpdbServer(0, data);
        _server.start();
    }

    @After
    public void tearDown() throws Exception {
        _server.close();
        JAMLocator.getJAMLocator().removeJAM("spdb_test_jam");
        JAMLocator.setAllowMultipleJAMs(false);
    }

    private String url(String dir) {
        return "spdbp:://localhost:" + _server.getPort() + ":" + dir;
    }

    private static Date at(double hour) {
        return new Date(SpdbSampleData.DAY + (long) (hour * HOUR));
    }

    /**
     * The METAR times each request type gets (hourly reports at :53, each valid for an hour), as
     * the retriever asks: closest and first-before around the range centre, latest within the
     * margin of the last report, interval over the range, valid at its end.
     */
    @Test
    public void getModesAsTheRetrieverAsksThem() throws Exception {
        int kden = SpdbUtils.hash4CharsToInt32("KDEN");
        assertEquals("[14.88]", metarHours(SpdbRetrieverImpl.CLOSEST_SPDB_REQUEST, 30, kden, 15.1, 15.1));
        assertEquals("[]", metarHours(SpdbRetrieverImpl.CLOSEST_SPDB_REQUEST, 20, kden, 15.5, 15.5));
        assertEquals("[14.88]", metarHours(SpdbRetrieverImpl.FIRST_BEFORE_SPDB_REQUEST, 60, kden, 15.8, 15.8));
        assertEquals("[]", metarHours(SpdbRetrieverImpl.FIRST_BEFORE_SPDB_REQUEST, 30, kden, 15.8, 15.8));
        assertEquals("[22.88, 23.88]", metarHours(SpdbRetrieverImpl.LATEST_SPDB_REQUEST, 90, kden, 0, 0));
        assertEquals("[14.88, 15.88, 16.88]",
                     metarHours(SpdbRetrieverImpl.INTERVAL_SPDB_REQUEST, 0, kden, 14 + 53 / 60.0, 16 + 53 / 60.0));
        assertEquals("[14.88]", metarHours(SpdbRetrieverImpl.VALID_SPDB_REQUEST, 0, kden, 12, 15.3));
        // data type 0: every station
        assertEquals("[14.88, 14.88, 14.88, 14.88]",
                     metarHours(SpdbRetrieverImpl.INTERVAL_SPDB_REQUEST, 0, 0, 14.5, 15.5));
    }

    private String metarHours(int requestType, float marginMins, int dataType, double from, double to)
        throws Exception {
        SpdbMetarRetriever retriever = new SpdbMetarRetriever();
        retriever.setRequestType(requestType);
        retriever.setTimeMarginMins(marginMins);
        retriever.setDataTypes(new int[] { dataType });
        List metars = (List) retriever.retrieve(new TemporalUrlDataDesc(
            new JadeTimeRange(at(from), at(to)), url(SpdbSampleData.METAR_DIR)), new HashMap()).getValues();
        List<String> hours = new ArrayList<String>();
        for (Object metar : metars) {
            long ms = ((Metar) metar).getObservationTime().getTime() - SpdbSampleData.DAY;
            hours.add(String.format(Locale.US, "%.2f", ms / (double) HOUR));
        }
        return hours.toString();
    }
}
