/*
 * Starts Jazz on the example layers config after altering it to use the test server's port and the
 * working directory, and after adding a small NetCDF grid of the test's own. It then checks that
 * each layer loads, draws, and follows time and zoom changes. The helpers look layers up by
 * display name in the model's dlc_view, poll for a new value object, extract grid times and
 * feature labels, and paint the map off screen to look for colours. The OGC server is started
 * fresh before each test and is stopped along with Jazz after it.
 */
package edu.lorvalix.rap.jazz.apps.jazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.command.CurrentTimeCommand;
import edu.lorvalix.rap.jade.extensions.netcdfGeoGrid.NetcdfGeoGridDataDesc;
import edu.lorvalix.rap.jade.extensions.netcdfGeoGrid.NetcdfGridVO;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.Feature;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.FeaturesVO;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess.WfsTemporalDataDesc;
import edu.lorvalix.rap.jade.extensions.shapefile.model.JADEShapefileRecord;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileWrapper;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSImageVO;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.stubs.ogc.OgcServer;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFileWriter;

/**
 * Jazz on examples/jazz/layers.xml: shapefile, WMS, WFS and NetCDF layers, with the WMS/WFS
 * stand-in on a free port.
 */
public class JazzFileAndServerLayersTest
{
    /**
     * Gives each test a fresh folder, deleted afterwards, for the gap grid and the altered config.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private OgcServer _server;

    @Before
    public void startServer() throws Exception
    {
        // Started on port 0 with the example's GML features; the test replaces the config's fixed
        // port with getPort.
        _server = new OgcServer(0, new File("examples/jazz/data/features.gml"));
        _server.start();
    }

    @After
    public void stop() throws Exception
    {
        JazzRunner.stop();
        _server.stop();
    }

    private static DataLayerView view(String name)
    {
        // Searches the map's layer views linearly by display name. The first match wins, and no
        // match fails the test at once instead of returning null.
        for (DataLayerView view : ((DLContainerView) JazzRunner.jam().get("dlc_view")).getDataLayerViews()) {
            if (name.equals(view.getDisplayName())) {
                return view;
            }
        }
        throw new AssertionError("no layer " + name);
    }

    private static ValueObject vo(String name)
    {
        // May be null before the layer has loaded; newVO checks for that.
        return view(name).getDataLayer().getValueObject();
    }

    /** The data time of a grid or the start of the time range of features asked for. */
    private static Date time(ValueObject vo)
    {
        // Grids report their time centroid. Any other value object is cast as a WFS one, so a
        // different type would throw ClassCastException.
        if (vo.getDataDesc() instanceof NetcdfGeoGridDataDesc) {
            return ((NetcdfGeoGridDataDesc) vo.getDataDesc()).getTimeCentroid();
        }
        return ((WfsTemporalDataDesc) vo.getDataDesc()).getValidTimeRange().getStartTime();
    }

    /**
     * Waits up to 20 s for the layer to have a value object other than the one given (null at
     * first), and with otherTime, one of another time.
     */
    private static ValueObject newVO(String name, ValueObject old, boolean otherTime) throws Exception
    {
        // 200 tries 100 ms apart give the 20 s limit. Identity, not equality, decides whether an
        // object is new. With otherTime, a new object at the old time is still skipped, so old
        // must not be null when otherTime is true.
        for (int i = 0; i < 200; i++) {
            ValueObject vo = vo(name);
            if (vo != null && vo != old && !(otherTime && time(vo).equals(time(old)))) {
                return vo;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(name + " loaded no new data");
    }

    private static Set<String> labels(FeaturesVO vo)
    {
        // A TreeSet keeps the labels sorted, so string comparisons such as "[50]" do not depend on
        // feature order.
        Set<String> labels = new TreeSet<String>();
        JadeTimeRange range = ((WfsTemporalDataDesc) vo.getDataDesc()).getValidTimeRange();
        // Every feature's start time must lie within the requested range, with both ends included;
        // a feature outside it fails the test here.
        for (Feature feature : (Set<Feature>) vo.getValues()) {
            Date time = feature.getTimeRange().getStartTime();
            assertTrue(time + " outside " + range,
                       !time.before(range.getStartTime()) && !time.after(range.getEndTime()));
            labels.add(feature.getLabel());
        }
        return labels;
    }

    /** Longitude of the grid's warmest cell, which the example moves 1.5 degrees east an hour. */
    private static double warmestLon(NetcdfGridVO vo)
    {
        // reduce drops dimensions of length one, leaving a two-dimensional array indexed first by
        // y and then by x.
        Array values = vo.getDataValues().reduce(); // y, x
        Index index = values.getIndex();
        int[] shape = values.getShape();
        int best = 0;
        // Starts below any value so that the first real cell is taken. Strict > keeps the first of
        // equal maxima in y-then-x order, and NaN never compares greater, so missing cells are
        // never chosen.
        double warmest = -Double.MAX_VALUE;
        for (int y = 0; y < shape[0]; y++) {
            for (int x = 0; x < shape[1]; x++) {
                if (values.getDouble(index.set(y, x)) > warmest) {
                    warmest = values.getDouble(index);
                    best = x;
                }
            }
        }
        // Only the column index is kept; the x axis maps it to a longitude.
        return vo.getXAxisValues().getDouble(best);
    }

    private static double expectedWarmestLon(NetcdfGridVO vo)
    {
        Date start = time(vo);
        // Hours since the reference instant, times 1.5 degrees east, are added to -107. For
        // example, a grid two hours later gives -107 + 3 = -104.
        return -107 + 1.5 * (start.getTime() - 1717243200000L) / 3600000.0; // 2024-06-01 12 UTC
    }

    /**
     * Writes a 0.2 degree grid of four hourly times from 2024-06-01 12 UTC whose two rows are two
     * missing cells and then one of 30 degC.
     */
    private static void writeGapGrid(File file) throws Exception
    {
        // The dimensions time 4, lat 2 and lon 3 give 4 × 2 × 3 = 24 values, laid out by time,
        // then lat, then lon.
        NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, file.getPath());
        writer.addDimension(null, "time", 4);
        writer.addDimension(null, "lat", 2);
        writer.addDimension(null, "lon", 3);
        writer.addVariable(null, "time", DataType.FLOAT, "time")
            .addAttribute(new Attribute("units", "hours since 2024-06-01 12:00:00Z"));
        writer.addVariable(null, "lat", DataType.FLOAT, "lat").addAttribute(new Attribute("units", "degrees_north"));
        writer.addVariable(null, "lon", DataType.FLOAT, "lon").addAttribute(new Attribute("units", "degrees_east"));
        writer.addVariable(null, "temperature", DataType.FLOAT, "time lat lon")
            .addAttribute(new Attribute("units", "degC"));
        writer.create();
        float[] values = new float[24];
        // All cells start missing. i = 2, 5, 8, … sets the last of every three values, so each row
        // reads NaN, NaN, 30, and the cell at -109.2 holds 30 in every row and time.
        Arrays.fill(values, Float.NaN);
        for (int i = 2; i < values.length; i += 3) {
            values[i] = 30;
        }
        writer.write(writer.findVariable("time"), Array.factory(new float[] { 0, 1, 2, 3 }));
        writer.write(writer.findVariable("lat"), Array.factory(new float[] { 41, 41.2f }));
        writer.write(writer.findVariable("lon"), Array.factory(new float[] { -109.6f, -109.4f, -109.2f }));
        // The flat array is shaped to the variable's 4 × 2 × 3 dimensions, in the same order.
        writer.write(writer.findVariable("temperature"),
                     Array.factory(DataType.FLOAT, new int[] { 4, 2, 3 }, values));
        writer.close();
    }

    /** Waits up to 10 s for the map, painted off screen, to show the colour. */
    private static boolean drawn(Color color) throws Exception
    {
        final DLContainerView map = (DLContainerView) JazzRunner.jam().get("dlc_view");
        // One image at the map's current size is allocated once and repainted on each try.
        final BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 100; i++) {
            // Painting runs on the Swing event thread, and invokeAndWait blocks until it is done,
            // so the scan below sees a finished frame.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { map.paint(image.getGraphics()); }
            });
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    // Alpha is masked off on both sides, and only an exact RGB match counts;
                    // shades near the colour do not.
                    if ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) {
                        return true;
                    }
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void exampleLayersLoadDrawAndFollowZoomAndTime() throws Exception
    {
        // the example's layers and a grid of the test's own, kept out of the grids' visibility group
        // so that both grids show
        File gapGrid = _tmp.newFile("gaps.nc");
        writeGapGrid(gapGrid);
        // Three edits are made to the example config. Its fixed server port becomes the test
        // server's port, $(PWD) becomes the absolute working directory, and a colour scale and the
        // Gaps layer are inserted just before the closing Jazz tag.
        String xml = new String(Files.readAllBytes(new File("examples/jazz/layers.xml").toPath()), "UTF-8")
            .replace("localhost:8093", "localhost:" + _server.getPort())
            .replace("$(PWD)", new File("").getAbsolutePath())
            .replace("</Jazz>", "<ColorScale id=\"gaps\" unitLabel=\"degC\">"
                     + "<Range min=\"0\" max=\"40\" color=\"1,2,3\"/></ColorScale>"
                     + "<Layer type=\"NETCDF\" name=\"Gaps\" vis=\"on\" location=\"" + gapGrid + "\""
                     + " field=\"temperature\" render=\"grid\" colorscale=\"gaps\" visibilityGroups=\"none\"/></Jazz>");
        File config = _tmp.newFile("layers.xml");
        Files.write(config.toPath(), xml.getBytes("UTF-8"));
        JFrame frame = JazzRunner.start(config.getPath());

        // shapefiles: the polygons (rings: the hole apart), lines and points, with their attributes
        String[] shapes = { "Regions", "Roads", "Towns" };
        // Expected record counts, matched to shapes by position.
        int[] records = { 4, 2, 6 };
        for (int i = 0; i < shapes.length; i++) {
            ShapefileWrapper shapefile = (ShapefileWrapper) newVO(shapes[i], null, false);
            assertEquals(shapes[i], records[i], shapefile.getRecords().size());
            JADEShapefileRecord first = (JADEShapefileRecord) shapefile.getRecords().get(0);
            // Each layer's first record must carry a value for the NAME attribute.
            assertTrue(shapes[i], first.getAttributeValue(shapefile.getAttribute("NAME").getIndex()) != null);
        }

        // WMS: an image of the whole map
        WMSImageVO wms = (WMSImageVO) newVO("WMS background", null, false);
        DLContainerView map = (DLContainerView) JazzRunner.jam().get("dlc_view");
        // An image as wide as the map, with bounds reaching past -109.9 and -100.1 in longitude,
        // shows that the whole map was requested.
        assertEquals(map.getWidth(), ((Image) wms.getValues()).getWidth(null));
        assertTrue(wms.getBounds().getMin().x < -109.9 && wms.getBounds().getMax().x > -100.1);

        // NetCDF grid and WFS features of the last time
        NetcdfGridVO grid = (NetcdfGridVO) newVO("Temperature", null, false);
        assertEquals(expectedWarmestLon(grid), warmestLon(grid), 0.01);
        FeaturesVO icing = (FeaturesVO) newVO("Icing (KVP)", null, false);
        FeaturesVO turbulence = (FeaturesVO) newVO("Turbulence (XML)", null, false);
        Set<String> icingLabels = labels(icing);
        assertFalse(icingLabels.isEmpty());
        // At this time the turbulence layer holds only features labelled 50.
        assertEquals("[50]", labels(turbulence).toString());

        // drawn: region outlines, the grid's 22-26 degC colour, the test grid's cell after its two
        // missing cells, Icing's 75-100 % colour
        assertTrue("regions", drawn(new Color(0, 110, 0)));
        assertTrue("grid", drawn(new Color(255, 130, 0)));
        // 1,2,3 is the only colour in the Gaps scale, so a match shows that the cells after the
        // missing ones are drawn.
        assertTrue("cell after two missing cells", drawn(new Color(1, 2, 3)));
        // Label 80 must be present before the colour is looked for, and && skips the painting when
        // it is absent.
        assertTrue("icing " + icingLabels, icingLabels.contains("80") && drawn(new Color(150, 0, 60)));

        // two hours earlier: other grid and features
        TimeController time = (TimeController) JazzRunner.jam().get("time_controller");
        // Sets the current time, through the model's command, to a zero-length range starting two
        // hours before the current start.
        Date earlier = new Date(time.getCurrentTimeRange().getStartTime().getTime() - 2 * 3600000L);
        JazzRunner.jam().executeCommand(new CurrentTimeCommand(time, new JadeTimeRange(earlier, earlier)));
        // Because otherTime is true, the grid must be a new object at a different time. That time
        // must be exactly two hours earlier, with the warmest cell 3 degrees further west.
        NetcdfGridVO earlierGrid = (NetcdfGridVO) newVO("Temperature", grid, true);
        assertEquals(time(grid).getTime() - 2 * 3600000L, time(earlierGrid).getTime());
        assertEquals(expectedWarmestLon(earlierGrid), warmestLon(earlierGrid), 0.01);
        Set<String> earlierIcing = labels((FeaturesVO) newVO("Icing (KVP)", icing, true));
        assertFalse(earlierIcing.isEmpty());
        // The icing labels must change at the earlier time, while turbulence stays at 50.
        assertFalse(earlierIcing.equals(icingLabels));
        turbulence = (FeaturesVO) newVO("Turbulence (XML)", turbulence, true);
        assertEquals("[50]", labels(turbulence).toString());

        // zoom: the WMS image is asked for again, for the new box
        final JMenuItem zoom = JazzRunner.menuItem(frame, "View", "Front Range");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { zoom.doClick(0); }
        });
        wms = (WMSImageVO) newVO("WMS background", wms, false);
        // The zoomed box must centre on -105 longitude with its south edge at 38.5, each within
        // 0.1 degree.
        assertEquals(-105.0, (wms.getBounds().getMin().x + wms.getBounds().getMax().x) / 2, 0.1);
        assertEquals(38.5, wms.getBounds().getMin().y, 0.1);
        // and features in the box only: the turbulence area lies south of it
        assertTrue(labels((FeaturesVO) newVO("Turbulence (XML)", turbulence, false)).isEmpty());
    }
}
