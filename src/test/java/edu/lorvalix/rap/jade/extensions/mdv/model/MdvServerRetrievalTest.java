package edu.lorvalix.rap.jade.extensions.mdv.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.timeheight.MdvTimeHeightRetriever;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.util.JadeLonLatPoint;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.unit.JadeUnitManager;
import edu.lorvalix.rap.mdv.core.Field;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.MdvVsect;
import edu.lorvalix.rap.mdv.core.VsectSamplePt;
import edu.lorvalix.rap.stubs.mdv.MdvDataServer;
import edu.lorvalix.rap.stubs.mdv.MdvSampleData;
import edu.lorvalix.rap.util.data.NDimDataSet;
import edu.lorvalix.rap.util.geo.LonLatPoint;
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
 * MDV retrievals as the MDV layers, the cross-section and sounding tools and the time-height tool
 * make them, against the MDV data server stand-in holding the sample data (18, 19 and 20 UTC).
 */
public class MdvServerRetrievalTest {

    private static final long HOUR = 3600000L;

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private MdvDataServer _server;
    private JAM _jam;
    private Date _start;

    @Before
    public void setUp() throws Exception {
        JAMLocator.setAllowMultipleJAMs(true);
        _jam = new JAM();
        JAMLocator.getJAMLocator().addJAM(_jam, "mdv_test_jam");
        JadeUnitManager units = new JadeUnitManager();
        _jam.getBucket().put("unitManager", units);
        _start = MdvSampleData.parseTime("20080430180000");
        MdvSampleData.write(_folder.getRoot(), _start, 3, 60);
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
        return new Date(_start.getTime() + hour * HOUR);
    }

    /** The sample file of a time, read straight from the data directory. */
    private Mdv sampleFile(int hour) throws Exception {
        File file = new File(_folder.getRoot(), MdvSampleData.MODEL_DIR + "/20080430/" + (18 + hour) + "0000.mdv");
        CSerializableInputStream in = new CSerializableInputStream(new FileInputStream(file));
        try {
            return new Mdv(in);
        } finally {
            in.close();
        }
    }

    /** An MDV grid layer: the time list gives the data times, and a time and altitude give one plane. */
    @Test
    public void timeListThenGridPlane() throws Exception {
        MdvTemporalDataDescFinderServerImpl finder = new MdvTemporalDataDescFinderServerImpl();
        finder.setURL(url(MdvSampleData.MODEL_DIR));
        finder.setMdvFieldNames(new String[] {"DBZ"});
        finder.setTimeRange(new JadeTimeRange(new Date(at(0).getTime() - HOUR / 2), new Date(at(2).getTime() + HOUR / 2)));
        // as the layer does once a view shows it
        finder.setIgnoreLoad(false);
        List descs = finder.getAvailDataDescs();
        assertEquals(3, descs.size());
        MdvTemporalDataDesc desc = (MdvTemporalDataDesc) descs.get(1);
        assertEquals(at(1), desc.getTimeRange().getTimeCentroid());

        Map constraints = new HashMap();
        constraints.put("ALTITUDE", Double.valueOf(3.0));
        constraints.put("ALTITUDE_UNITS", Unit.KILOMETERS_UNIT);
        MdvVO vo = (MdvVO) new MdvTemporalRetrieverServerImpl().retrieve(desc, constraints);
        Field field = vo.getMdvFile().getField(0);
        FieldHdr hdr = field.getFieldHeader();
        assertEquals("DBZ", hdr.getFieldName());
        assertEquals(1, hdr.getNz());
        // 700 mb, the plane nearest 3 km, handed back in km
        assertEquals(Mdv.VERT_TYPE_Z, field.getVlevelHeader().getVlevelTypes()[0]);
        assertEquals(3.01, ((float[]) vo.getValues(MdvVO.ALTITUDE_AXIS_NAME))[0], 0.01);
        // the storm centre at 19 UTC, as in the file
        double value = field.getData().getData(18, 12, 0);
        assertEquals(sampleFile(1).getField("DBZ").getData().getData(18, 12, 3), value, 1e-4);
        assertTrue("storm reflectivity " + value, value > 35);
    }

    /** A cross-section along a path, and the one-column section the sounding tools ask for. */
    @Test
    public void verticalSectionAndSounding() throws Exception {
        MdvXSectRetrieverServerImpl retriever = new MdvXSectRetrieverServerImpl();
        List points = new ArrayList();
        points.add(new LonLatPoint(-108.0, 37.0));
        points.add(new LonLatPoint(-102.0, 40.0));
        XSectPath path = new XSectPath(points);
        path.setNumSamplePoints(40);
        Map constraints = new HashMap();
        constraints.put("XSECT_PATH", path);
        constraints.put("ALTITUDE_UNITS", Unit.KILOMETERS_UNIT);
        MdvXSectVO vo = (MdvXSectVO) retriever.retrieve(
            new MdvTemporalDataDescImpl(at(0), null, new String[] {"TEMP", "U"}, url(MdvSampleData.MODEL_DIR)),
            constraints);
        MdvVsect vsect = vo.getMdvVsect();
        assertEquals(2, vsect.getFields().size());
        assertEquals(40, vsect.getSamplePts().size());
        FieldHdr hdr = vsect.getField("U").getFieldHeader();
        assertEquals(40, hdr.getNx());
        assertEquals(MdvSampleData.LEVELS_MB.length, hdr.getNz());
        // the first sample lies near the path's start, in the cell 108W 37N
        VsectSamplePt first = (VsectSamplePt) vsect.getSamplePts().get(0);
        assertEquals(-108.0, first.getLon(), 0.2);
        assertEquals(sampleFile(0).getField("U").getData().getData(8, 8, 5),
                     vsect.getField("U").getData().getData(0, 0, 5), 1e-4);

        List click = new ArrayList();
        click.add(new LonLatPoint(-105.0, 39.0));
        constraints.put("XSECT_PATH", new XSectPath(click));
        vo = (MdvXSectVO) retriever.retrieve(
            new MdvTemporalDataDescImpl(at(2), null, new String[] {"TEMP", "RH"}, url(MdvSampleData.MODEL_DIR)),
            constraints);
        Field temp = vo.getMdvVsect().getField("TEMP");
        assertEquals(1, temp.getFieldHeader().getNx());
        assertEquals(Mdv.VERT_TYPE_PRESSURE, temp.getVlevelHeader().getVlevelTypes()[0]);
        assertEquals(at(2), vo.getMdvVsect().getMasterHdr().getTimeCentroid());
        assertEquals(sampleFile(2).getField("TEMP").getData().getData(20, 16, 0),
                     temp.getData().getData(0, 0, 0), 1e-4);
    }

    /** The time-height tool: a column of each data time between 0 and 12 km at a point. */
    @Test
    public void timeHeightColumn() throws Exception {
        Map constraints = new HashMap();
        constraints.put(MdvTimeHeightRetriever.TIME_RANGE, new JadeTimeRange(at(0), at(2)));
        constraints.put(MdvTimeHeightRetriever.LON_LAT_LOCATION, new JadeLonLatPoint(-104.0, 38.0));
        constraints.put(MdvTimeHeightRetriever.ALTITUDE_RANGE, new double[] {0, 12});
        constraints.put("ALTITUDE_UNITS", Unit.KILOMETERS_UNIT);
        MdvTimeHeightRetriever retriever = new MdvTimeHeightRetriever();
        NDimVO vo = (NDimVO) retriever.retrieve(
            new MdvTemporalDataDescImpl(at(0), null, new String[] {"TEMP"}, url(MdvSampleData.MODEL_DIR)),
            constraints);
        NDimDataSet data = vo.getDataSet();
        double[] times = (double[]) data.getAxisValues(data.getAxes()[0]);
        assertEquals(3, times.length);
        assertEquals(at(2).getTime() / 1000, times[2], 0);
        double[] heights = (double[]) data.getAxisValues(data.getAxes()[1]);
        // 1000 to 200 mb lie below 12 km
        assertEquals(10, heights.length);
        assertEquals(11.78, heights[9], 0.01);
        // time 1 (19 UTC), level 500 mb (the sixth)
        float[] cells = (float[]) data.getCellValues("TEMP");
        assertEquals(sampleFile(1).getField("TEMP").getData().getData(24, 12, 5), cells[5 * 3 + 1], 1e-4);
    }

    /** A field the file lacks, or a path the server lacks, fails the retrieval with the server's error. */
    @Test
    public void unknownFieldOrPathIsAnError() throws Exception {
        Map constraints = new HashMap();
        constraints.put("ALTITUDE", Double.valueOf(3.0));
        constraints.put("ALTITUDE_UNITS", Unit.KILOMETERS_UNIT);
        MdvTemporalRetrieverServerImpl retriever = new MdvTemporalRetrieverServerImpl();
        try {
            retriever.retrieve(new MdvTemporalDataDescImpl(at(0), null, new String[] {"NOPE"},
                                                           url(MdvSampleData.MODEL_DIR)), constraints);
            fail("a missing field was retrieved");
        } catch (RetrieverException exc) {
            assertTrue(exc.getMessage(), exc.getMessage().contains("error number: 30002"));
        }

        MdvTemporalDataDescFinderServerImpl finder = new MdvTemporalDataDescFinderServerImpl();
        finder.setURL(url("mdv/nothing"));
        finder.setMdvFieldNames(new String[] {"DBZ"});
        finder.setTimeRange(new JadeTimeRange(at(0), at(2)));
        finder.setIgnoreLoad(false);
        assertEquals(0, finder.getAvailDataDescs().size());
    }
}
