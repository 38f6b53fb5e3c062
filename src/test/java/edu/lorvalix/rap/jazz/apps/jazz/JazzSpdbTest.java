/*
 * Tests Jazz against SPDB sample data served on a free port. Before each test the sample data is
 * written to a temporary folder and a server is started over it; after each test Jazz stops and
 * the server closes. One test decodes a polyline from hand-made bytes without starting Jazz. The
 * other points examples/jazz/spdb.xml at the server's port, starts Jazz and steps the time
 * controller through several hours to check the SYMPROD layer's products, their drawing and its
 * no-data status. It then clicks the meteorogram tool on a station to check its METARs and TAF,
 * and finally builds a MeteorogramVO from made-up reports to check how FM periods are cut and that
 * the flight category graph paints.
 */
package edu.lorvalix.rap.jazz.apps.jazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.MetarImpl;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.datatype.TafForecastImpl;
import edu.lorvalix.rap.datatype.TafImpl;
import edu.lorvalix.rap.graphs.Axis;
import edu.lorvalix.rap.graphs.SimpleAxis;
import edu.lorvalix.rap.graphs.TimeAxis;
import edu.lorvalix.rap.graphs.TimeBarGraph;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.command.CurrentTimeCommand;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramDataLayer;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs.FlightCatGraph;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.tool.MeteorogramTool;
import edu.lorvalix.rap.jade.extensions.spdb.view.symprod.SymprodProductRenderer;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.station.StationsDataLayer;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.spdbFormats.symprod.PolylineObject;
import edu.lorvalix.rap.spdbFormats.symprod.Product;
import edu.lorvalix.rap.spdbFormats.symprod.SymprodObject;
import edu.lorvalix.rap.spdbFormats.symprod.TextObject;
import edu.lorvalix.rap.spdbFormats.symprod.WorldPoint;
import edu.lorvalix.rap.stubs.spdb.SpdbSampleData;
import edu.lorvalix.rap.stubs.spdb.SpdbServer;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jazz on examples/jazz/spdb.xml, with the SPDB stand-in on a free port holding the sample data:
 * the SYMPROD layer follows the selected time, and the meteorogram tool shows a station's METARs
 * and TAF.
 */
public class JazzSpdbTest
{
    /**
     * One hour in milliseconds. Times are built as SpdbSampleData.DAY plus hours times HOUR, so
     * 19.25 hours adds 69,300,000 ms.
     */
    private static final long HOUR = 3600000L;

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private SpdbServer _server;

    /**
     * Port 0 lets the server take any free port; getPort supplies the real one when the config is
     * rewritten. The data is written before the server is started over that folder.
     */
    @Before
    public void startServer() throws Exception
    {
        SpdbSampleData.write(_tmp.getRoot());
        _server = new SpdbServer(0, _tmp.getRoot());
        _server.start();
    }

    @After
    public void stop() throws Exception
    {
        JazzRunner.stop();
        _server.close();
    }

    /**
     * Searches the map's layer views by display name and returns the first match, or throws an
     * AssertionError if none has that name.
     */
    private static DataLayerView view(String name)
    {
        for (DataLayerView view : map().getDataLayerViews()) {
            if (name.equals(view.getDisplayName())) {
                return view;
            }
        }
        throw new AssertionError("no layer " + name);
    }

    private static DLContainerView map()
    {
        return (DLContainerView) JazzRunner.jam().get("dlc_view");
    }

    /**
     * Selects the hour (UTC on the sample day) and waits up to 20 s for the layer to load the
     * time the controller settles on (within its 15 minute step).
     */
    private static List<Product> productsAt(double hour) throws Exception
    {
        // The fraction is multiplied by HOUR before the cast to long, so 19.25 keeps its quarter
        // hour.
        Date time = new Date(SpdbSampleData.DAY + (long) (hour * HOUR));
        TimeController tc = (TimeController) JazzRunner.jam().get("time_controller");
        // The command asks for a zero-width range at that instant; the controller may settle on a
        // nearby step.
        JazzRunner.jam().executeCommand(new CurrentTimeCommand(tc, new JadeTimeRange(time, time)));
        DataLayerView view = view("Sample products");
        for (int i = 0; i < 200; i++) {
            ValueObject vo = view.getDataLayer().getValueObject();
            // Until the new load finishes, the layer still holds the previous time's value object.
            // Only a value object whose time centroid lies within HOUR/4 (15 minutes) of the
            // request is accepted. Stepping from 19.25 to 20.5 leaves the old one 75 minutes away,
            // so it is rejected.
            if (vo != null && vo.getDataDesc() instanceof TemporalDataDesc) {
                long loaded = ((TemporalDataDesc) vo.getDataDesc()).getTimeRange().getTimeCentroid().getTime();
                if (Math.abs(loaded - time.getTime()) < HOUR / 4) {
                    return (List<Product>) vo.getValues();
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no products loaded for " + time);
    }

    /**
     * Renders one product into a fresh black image the size of the layer view, at a zero offset
     * and clipped to the view. It returns the count of non-black pixels, so two calls on the same
     * view can be compared.
     */
    private static int drawnPixels(Product product) throws Exception
    {
        DataLayerView view = view("Sample products");
        BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
        new SymprodProductRenderer().render(view, product, true, new Point2D.Double(),
                                            new Rectangle(view.getWidth(), view.getHeight()), image.getGraphics());
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // The mask drops the alpha byte, so only pixels whose RGB is not zero are counted.
                count += (image.getRGB(x, y) & 0xffffff) != 0 ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Keeps the text of each TextObject in the order the product holds them; objects of other
     * types are skipped.
     */
    private static List<String> texts(Product product)
    {
        List<String> texts = new ArrayList<String>();
        for (Object object : product.getObjects()) {
            if (object instanceof TextObject) {
                texts.add(((TextObject) object).getText());
            }
        }
        return texts;
    }

    /** A closed polyline whose points are all pen lifts is read, with no closing point added. */
    @Test
    public void closedPolylineOfPenLiftsIsRead() throws Exception
    {
        // The bytes are laid out in the order readFromBuffer consumes them: a C boolean (the
        // closed flag, per the test's name), six zero ints, a point count of 2, and two points
        // with both coordinates set to PENUP.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CSerializableOutputStream out = new CSerializableOutputStream(bytes);
        out.writeCBoolean(true);
        for (int i = 0; i < 6; i++) {
            out.writeInt(0);
        }
        out.writeInt(2);
        out.writeObject(new WorldPoint(WorldPoint.PENUP, WorldPoint.PENUP));
        out.writeObject(new WorldPoint(WorldPoint.PENUP, WorldPoint.PENUP));
        out.flush();
        PolylineObject line = new PolylineObject();
        line.readFromBuffer(bytes.toByteArray());
        // Only the two written points come back; an added closing point would make three.
        assertEquals(2, line.getPoints().size());
    }

    @Test
    public void symprodLayerAndMeteorogram() throws Exception
    {
        // Only the port in the example's text changes; the copy is written to the temporary folder
        // and loaded from there.
        String xml = new String(Files.readAllBytes(new File("examples/jazz/spdb.xml").toPath()), "UTF-8")
            .replace("localhost:5441", "localhost:" + _server.getPort());
        File config = _tmp.newFile("spdb.xml");
        Files.write(config.toPath(), xml.getBytes("UTF-8"));
        JazzRunner.start(config.getPath());

        // the product of the selected time, another an hour later, none after 21 UTC (and saying so)
        List<Product> products = productsAt(19.25);
        // At 19.25, exactly one product is loaded, and its texts must include "Front 19Z".
        assertEquals(1, products.size());
        assertTrue(texts(products.get(0)).toString(), texts(products.get(0)).contains("Front 19Z"));
        // an object with no renderer (a chunk) is skipped; the product's other objects still draw
        Product withChunk = new Product();
        // The copy shares the original's bounding box, with the chunk object placed ahead of all
        // the original objects, so any difference in drawing can only come from the chunk.
        withChunk.setBoundingBox(products.get(0).getBoundingBox());
        withChunk.getObjects().add(new SymprodObject(SymprodObject.CHUNK_OBJECT));
        withChunk.getObjects().addAll(products.get(0).getObjects());
        int drawn = drawnPixels(products.get(0));
        // A zero count is ruled out first so that the equality below cannot pass as 0 == 0.
        assertTrue(drawn > 0);
        assertEquals(drawn, drawnPixels(withChunk));
        assertTrue(texts(productsAt(20.5).get(0)).contains("Front 20Z"));
        // At 21.5 the layer loads an empty list, and its status must then include a NO_DATA_AVAIL
        // message type.
        assertEquals(0, productsAt(21.5).size());
        List<String> status = new ArrayList<String>();
        for (StatusMessage message : view("Sample products").getDataLayer().getStatus().getStatusMessages()) {
            status.add(message.getMessageType());
        }
        assertTrue(status.toString(), status.contains(ResourcePool.NO_DATA_AVAIL));

        // the meteorogram tool on KDEN's label at 20:00
        productsAt(20);
        // setActive is called on the event thread, like the painting and the click below.
        final MeteorogramTool tool = (MeteorogramTool) JazzRunner.jam().get("meteorogram_tool");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { tool.setActive(true); }
        });
        StationsDataLayer stations = (StationsDataLayer) JazzRunner.jam().get("meteorogram_stations");
        // Waits up to 10 s for the stations layer to load before the map is painted.
        for (int i = 0; i < 100 && stations.getValueObject() == null; i++) {
            Thread.sleep(100);
        }
        final DLContainerView map = map();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // drawing the map collects the station labels' tooltips
                map.paint(new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
                // KDEN's lon/lat is transformed to screen pixels, and the click goes straight to
                // the tool's mouseClicked. Painting and clicking run in one event-thread task, so
                // both see the same view state.
                Xform toScreen = XformFactory.getInstance().createXform(map.getViewSpaceCoordinator(),
                    new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
                Point2D.Double kden = toScreen.xform(new Point2D.Double(-104.67, 39.86), new Point2D.Double());
                tool.mouseClicked(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, 0,
                                                 (int) Math.round(kden.x), (int) Math.round(kden.y), 1, false));
            }
        });
        MeteorogramDataLayer meteorogram = (MeteorogramDataLayer) JazzRunner.jam().get("meteorogram_datalayer");
        MeteorogramVO vo = null;
        // Reads the value object before each sleep, so one that is already loaded is taken at
        // once; it gives up after 200 tries, about 20 s.
        for (int i = 0; i < 200 && vo == null; i++) {
            vo = (MeteorogramVO) meteorogram.getValueObject();
            Thread.sleep(100);
        }
        assertNotNull("no meteorogram", vo);
        assertEquals("KDEN", meteorogram.getStation().getStationId());
        List<String> metars = new ArrayList<String>();
        List<MeteorogramVO.ReportType> tafPeriods = new ArrayList<MeteorogramVO.ReportType>();
        for (MeteorogramVO.Report report : vo.getReports()) {
            if (report.getType() == MeteorogramVO.ReportType.METAR) {
                // The first 17 characters are "METAR", the station id and the six-digit time
                // group, which is enough to tell the reports apart.
                metars.add(((Metar) report.getReport()).getRawText().substring(0, 17));
            } else {
                // Only the report type is kept for every non-METAR report; the assertion below
                // needs the TAF, TEMPO and FM types.
                tafPeriods.add(report.getType());
            }
        }
        // the 6 hours before 20 UTC, then the TAF valid from 18 UTC with its shower TEMPO
        assertEquals("[METAR KDEN 301453, METAR KDEN 301553, METAR KDEN 301653, METAR KDEN 301753, "
                     + "METAR KDEN 301853, METAR KDEN 301953]", metars.toString());
        assertTrue(tafPeriods.toString(), tafPeriods.contains(MeteorogramVO.ReportType.TAF)
                   && tafPeriods.contains(MeteorogramVO.ReportType.TEMPO)
                   && tafPeriods.contains(MeteorogramVO.ReportType.FM));

        // two METARs of one time (18 UTC) and a TAF from 19 UTC whose TEMPO lasts until the next
        // FM: the prevailing period ends where the TEMPO starts, and the flight category band is drawn
        List<Metar> repeated = new ArrayList<Metar>();
        // Three observations at 17, 18 and 18 hours past DAY, so two share one time. Each has
        // visibility 10 and ceiling 3000.
        for (int hour : new int[] { 17, 18, 18 }) {
            MetarImpl metar = new MetarImpl(new Date(SpdbSampleData.DAY + hour * HOUR), null, null);
            metar.setVisibility(10f);
            metar.setCeiling(3000f);
            repeated.add(metar);
        }
        // The TAF's valid range runs from 19 to 25 hours past DAY, which is 01 UTC the next day.
        TafImpl taf = new TafImpl(null, new TimeRange(new Date(SpdbSampleData.DAY + 19 * HOUR),
                                                      new Date(SpdbSampleData.DAY + 25 * HOUR)),
                                  "TAF KDEN 301800Z 3019/3101 P6SM TEMPO 3020/3022 3SM BR FM302200 P6SM");
        // Three forecasts: a base one with a null type from 19 to 22, a TEMPO from 20 to 22, and
        // an FM from 22 to 25.
        taf.setForecasts(new ArrayList<TafForecast>(Arrays.asList(forecast(null, 19, 22),
            forecast(TafForecast.Type.TEMPO, 20, 22), forecast(TafForecast.Type.FM, 22, 25))));
        // Reuses the loaded value object's data description and builds a new value object with the
        // made-up TAF and METARs.
        vo = new MeteorogramVO((TemporalDataDesc) vo.getDataDesc(), taf, repeated);
        List<Double> prevailing = new ArrayList<Double>(); // start and end hours of the FM periods
        for (MeteorogramVO.Report report : vo.getReports()) {
            if (report.getType() == MeteorogramVO.ReportType.FM) {
                // Each FM report's start and end are turned into hours after DAY; a start at DAY +
                // 19 h gives 19.0.
                prevailing.add((report.getStart().getTime() - SpdbSampleData.DAY) / (double) HOUR);
                prevailing.add((report.getEnd().getTime() - SpdbSampleData.DAY) / (double) HOUR);
            }
        }
        // The base period 19–22 ends where the TEMPO starts, giving 19–20, and the FM period keeps
        // 22–25. Both are reported with the FM type, which gives the four values in order.
        assertEquals("[19.0, 20.0, 22.0, 25.0]", prevailing.toString());

        // The time bar runs from the first METAR (17 h) to the TAF's end (25 h) with a one-hour
        // step, and is 800 pixels wide to match the image.
        TimeBarGraph timeBar = new TimeBarGraph(new TimeRange(repeated.get(0).getObservationTime(), taf.getValidTimeRange().getEndTime()), HOUR);
        timeBar.setSize(800, 40);
        FlightCatGraph graph = new FlightCatGraph(new TimeAxis(timeBar), new SimpleAxis(Axis.Orientation.Y, 30));
        graph.setData(vo);
        // Nothing is asserted about the pixels; the test requires only that painting the band
        // finishes without throwing.
        graph.paintData(new BufferedImage(800, 30, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    /**
     * Builds one forecast between two hours after DAY, with the given type (null for the base
     * period) and visibility 10.
     */
    private static TafForecastImpl forecast(TafForecast.Type type, int fromHour, int toHour)
    {
        TafForecastImpl forecast = new TafForecastImpl(new TimeRange(new Date(SpdbSampleData.DAY + fromHour * HOUR),
                                                                     new Date(SpdbSampleData.DAY + toHour * HOUR)));
        forecast.setType(type);
        forecast.setVisibility(10f);
        return forecast;
    }
}
