package edu.lorvalix.rap.jade.extensions.spdb.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramDataLayer;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramRetriever;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO;
import edu.lorvalix.rap.jade.extensions.spdb.model.symprod.SpdbSymprodRetriever;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalUrlDataDesc;
import edu.lorvalix.rap.jade.model.metar.MetarsDataLayer;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.spdbFormats.symprod.ArcObject;
import edu.lorvalix.rap.spdbFormats.symprod.PolylineObject;
import edu.lorvalix.rap.spdbFormats.symprod.Product;
import edu.lorvalix.rap.spdbFormats.symprod.StrokedIconObject;
import edu.lorvalix.rap.spdbFormats.symprod.TextObject;
import edu.lorvalix.rap.stubs.spdb.SpdbSampleData;
import edu.lorvalix.rap.stubs.spdb.SpdbServer;

import java.io.File;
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
 * SPDB retrievals as the SYMPROD layer and the meteorogram tool make them, against the SPDB
 * server stand-in holding the sample data.
 */
public class SpdbRetrievalTest {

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

    /** A "valid" SYMPROD layer: the product of the selected time, and nothing at an empty time. */
    @Test
    public void symprodProductsForTheSelectedTime() throws Exception {
        SpdbSymprodRetriever retriever = new SpdbSymprodRetriever();
        retriever.setRequestType(SpdbRetrieverImpl.VALID_SPDB_REQUEST);

        List products = (List) retriever.retrieve(new TemporalUrlDataDesc(
            new JadeTimeRange(at(19.25), at(19.25)), url(SpdbSampleData.SYMPROD_DIR)),
            new HashMap()).getValues();
        assertEquals(1, products.size());
        Product product = (Product) products.get(0);
        assertEquals("Sample product 2", product.getLabel());
        List<String> texts = new ArrayList<String>();
        int lines = 0, icons = 0, arcs = 0;
        for (Object object : product.getObjects()) {
            if (object instanceof TextObject)
                texts.add(((TextObject) object).getText());
            lines += object instanceof PolylineObject ? 1 : 0;
            icons += object instanceof StrokedIconObject ? 1 : 0;
            arcs += object instanceof ArcObject ? 1 : 0;
        }
        assertTrue(texts.toString(), texts.contains("Front 19Z") && texts.contains("KDEN"));
        assertEquals(2, lines);
        assertEquals(1, icons);
        assertEquals(1, arcs);
        PolylineObject front = (PolylineObject) product.getObjects().get(0);
        assertEquals(-106.4f, front.getCentroid().getLongitude(), 0.001f);

        List none = (List) retriever.retrieve(new TemporalUrlDataDesc(
            new JadeTimeRange(at(21.5), at(21.5)), url(SpdbSampleData.SYMPROD_DIR)),
            new HashMap()).getValues();
        assertEquals(0, none.size());
    }

    /** The meteorogram of a station, wired as MeteorogramHandler wires it: METARs and its TAF. */
    @Test
    public void meteorogramMetarsAndTaf() throws Exception {
        TimeController tc = new TimeController();
        tc.setSnapping(false);
        tc.setMinMaxRange(new JadeTimeRange(at(0), at(48)));
        VariableUnitTime before = new VariableUnitTime(6L, 4);
        VariableUnitTime after = new VariableUnitTime(19L, 4);

        MeteorogramRetriever meteorogram = new MeteorogramRetriever();
        meteorogram.setTimeController(tc);
        SpdbDataLayer tafs = new SpdbDataLayer();
        tafs.setDataDescFinder(new SpdbServerUrlFinder(new VariableUnitTime(0L, 4), after, tc,
                                                       new DsUrl(url(SpdbSampleData.TAF_DIR))));
        SpdbTafRetriever tafRetriever = new SpdbTafRetriever();
        tafRetriever.setRequestType(7);
        tafRetriever.setUseStandardUnits(true);
        tafRetriever.setTimeMarginMins(1440F);
        tafs.setRetriever(tafRetriever);
        meteorogram.setTafDataLayer(tafs);
        meteorogram.setTafTimeRange(0, after.getMillisecondsValue());
        MetarsDataLayer metars = new MetarsDataLayer();
        metars.setDataDescFinder(new SpdbServerUrlFinder(before, new VariableUnitTime(0L, 3), tc,
                                                         new DsUrl(url(SpdbSampleData.METAR_DIR))));
        SpdbMetarRetriever metarRetriever = new SpdbMetarRetriever();
        metarRetriever.setRequestType(2);
        metarRetriever.setTimeMarginMins(0.0F);
        metarRetriever.setUseStandardUnits(true);
        metars.setRetriever(metarRetriever);
        meteorogram.setMetarDataLayer(metars);
        meteorogram.setMetarTimeRange(before.getMillisecondsValue(), 0);

        Map constraints = new HashMap();
        constraints.put(MeteorogramDataLayer.STATION_STRING_CONSTRAINT, "KBJC");
        tc.setCurrentTimeRange(new JadeTimeRange(at(20), at(20)));
        MeteorogramVO vo = (MeteorogramVO) meteorogram.retrieve(
            new TemporalUrlDataDesc(new JadeTimeRange(at(14), at(39)), url(SpdbSampleData.METAR_DIR)),
            constraints);

        List<String> metarTexts = new ArrayList<String>();
        List<MeteorogramVO.ReportType> tafTypes = new ArrayList<MeteorogramVO.ReportType>();
        for (MeteorogramVO.Report report : vo.getReports()) {
            if (report.getType() == MeteorogramVO.ReportType.METAR)
                metarTexts.add(((Metar) report.getReport()).getRawText());
            else
                tafTypes.add(report.getType());
        }
        // 14:53Z to 19:53Z, all from KBJC
        assertEquals(6, metarTexts.size());
        for (String text : metarTexts)
            assertTrue(text, text.startsWith("METAR KBJC 30"));
        // the TAF valid from 18Z: its start, the prevailing periods and the shower TEMPO
        assertEquals(MeteorogramVO.ReportType.TAF, tafTypes.get(0));
        assertTrue(tafTypes.toString(), tafTypes.contains(MeteorogramVO.ReportType.TEMPO));
        int fms = 0;
        for (MeteorogramVO.ReportType type : tafTypes)
            fms += type == MeteorogramVO.ReportType.FM ? 1 : 0;
        assertEquals(2, fms);

        // four days later: neither METARs nor TAFs
        tc.setMinMaxRange(new JadeTimeRange(at(0), at(120)));
        tc.setCurrentTimeRange(new JadeTimeRange(at(96), at(96)));
        assertNull(meteorogram.retrieve(
            new TemporalUrlDataDesc(new JadeTimeRange(at(90), at(115)), url(SpdbSampleData.METAR_DIR)),
            constraints));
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
            hours.add(String.format("%.2f", ms / (double) HOUR));
        }
        return hours.toString();
    }
}
