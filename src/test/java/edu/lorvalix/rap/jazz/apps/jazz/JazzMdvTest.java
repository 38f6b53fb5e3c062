package edu.lorvalix.rap.jazz.apps.jazz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerListener;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectVO;
import edu.lorvalix.rap.jade.extensions.plot.view.tool.TimeSeriesTool;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.skewT.SoundingsVO;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.controller.AltitudeConfigPanel;
import edu.lorvalix.rap.jade.view.skewT.SkewTJFrame;
import edu.lorvalix.rap.jade.view.tool.xsect.XSectJFrameBuilder;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.stubs.mdv.MdvDataServer;
import edu.lorvalix.rap.stubs.mdv.MdvSampleData;
import edu.lorvalix.rap.util.data.NDimDataSet;
import edu.lorvalix.rap.util.geo.LonLatPoint;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jazz on examples/jazz/mdv.xml, with the MDV stand-in on a free port holding the sample data
 * (hourly from 18 to 23 UTC on 2008-04-30, the example's archive range; the storm centre is near
 * 104 W, 38.6 N): the grid layer at the selected time, the line contours, the cross-section along
 * a clicked path, the time series at a clicked point, the altitude units and snapping set in the
 * time series window's altitude configuration, and the Skew-T's animated GIF.
 */
public class JazzMdvTest
{
    /** The archive range's last hour, 2008-04-30 23 UTC, which the example selects. */
    private static final long END = 1209596400000L;

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private MdvDataServer _server;

    @Before
    public void startServer() throws Exception
    {
        MdvSampleData.write(_tmp.getRoot(), MdvSampleData.parseTime("20080430180000"), 6, 60);
        _server = new MdvDataServer(0, _tmp.getRoot());
        _server.start();
        String xml = new String(Files.readAllBytes(new File("examples/jazz/mdv.xml").toPath()), "UTF-8")
            .replace("localhost:5440", "localhost:" + _server.getPort())
            .replace("$(RAP_DATA_DIR)", _tmp.getRoot().getPath());
        File config = _tmp.newFile("mdv.xml");
        Files.write(config.toPath(), xml.getBytes("UTF-8"));
        JazzRunner.start(config.getPath());
    }

    @After
    public void stop() throws Exception
    {
        JazzRunner.stop();
        _server.close();
    }

    private static DLContainerView view(String id)
    {
        return (DLContainerView) JazzRunner.jam().get(id);
    }

    private static DataLayer layer(DLContainerView container, String name)
    {
        for (DataLayerView view : container.getDataLayerViews()) {
            if (name.equals(view.getDisplayName())) {
                return view.getDataLayer();
            }
        }
        throw new AssertionError("no layer " + name);
    }

    /** The layer's value object once loaded, waiting up to 20 s. */
    private static ValueObject loaded(DataLayer layer) throws Exception
    {
        for (int i = 0; i < 200 && layer.getValueObject() == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(layer.getDisplayName() + " loaded", layer.getValueObject());
        return layer.getValueObject();
    }

    private static float max(float[] values)
    {
        float max = -Float.MAX_VALUE;
        for (float value : values) {
            max = Math.max(max, value);
        }
        return max;
    }

    /** Clicks the map at the lon/lat, as a mouse click of the given count. */
    private static void click(final double lon, final double lat, final int count) throws Exception
    {
        final DLContainerView map = view("dlc_view");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Xform toScreen = XformFactory.getInstance().createXform(map.getViewSpaceCoordinator(),
                    new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
                Point2D.Double p = toScreen.xform(new Point2D.Double(lon, lat), new Point2D.Double());
                map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    (int) Math.round(p.x), (int) Math.round(p.y), count, false, MouseEvent.BUTTON1));
            }
        });
    }

    private static int blackPixels() throws Exception
    {
        final DLContainerView map = view("dlc_view");
        final BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { map.paint(image.getGraphics()); }
        });
        // inside the axes' ticks and above the layers' status lines
        int count = 0;
        for (int x = 60; x < image.getWidth() - 10; x++) {
            for (int y = 10; y < image.getHeight() - 80; y++) {
                count += (image.getRGB(x, y) & 0xffffff) == 0 ? 1 : 0;
            }
        }
        return count;
    }

    /** The greatest height, in km, at which the cross-section view draws the colour; NaN if none. */
    private static double top(final int rgb) throws Exception
    {
        final DLContainerView xsect = view("xsect_dlcv");
        final Point2D.Double p = new Point2D.Double(0, Double.NaN);
        for (int i = 0; i < 50 && Double.isNaN(p.y); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    BufferedImage image = new BufferedImage(xsect.getWidth(), xsect.getHeight(), BufferedImage.TYPE_INT_RGB);
                    xsect.paint(image.getGraphics());
                    for (int y = 0; y < image.getHeight() && Double.isNaN(p.y); y++) {
                        for (int x = 0; x < image.getWidth() && Double.isNaN(p.y); x++) {
                            if ((image.getRGB(x, y) & 0xffffff) == rgb) {
                                XformFactory.getInstance().createXform(xsect.getViewSpaceCoordinator(),
                                    new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD)).xform(new Point2D.Double(x, y), p);
                            }
                        }
                    }
                }
            });
        }
        return p.y;
    }

    private static <T extends Component> T find(Container container, Class<T> type, String toolTip)
    {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (toolTip == null || toolTip.equals(((AbstractButton) c).getToolTipText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, toolTip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void press(final AbstractButton button) throws Exception
    {
        assertNotNull(button);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { button.doClick(0); }
        });
        JazzRunner.idle();
    }

    @Test
    public void gridLayerShowsTheArchiveTimeAndTheContoursDraw() throws Exception
    {
        // the reflectivity of the archive range's last hour, the storm above 40 dBZ
        ValueObject vo = loaded(layer(view("dlc_view"), "Reflectivity"));
        assertEquals(END, ((TemporalDataDesc) vo.getDataDesc()).getTimeRange().getTimeCentroid().getTime());
        assertTrue(max(((MdvVO) vo).getValuesAsFloatArray("DBZ")) > 40);

        // the temperature contours, turned on from the Grids menu, draw their black lines every
        // 5 C: the -5 C line runs across the whole map
        int before = blackPixels();
        press(JazzRunner.menuItem(JazzRunner.frame(), "Grids", "Temperature contours"));
        loaded(layer(view("dlc_view"), "Temperature contours"));
        int after = 0;
        for (int i = 0; i < 50 && after < before + 1500; i++) {
            Thread.sleep(100);
            after = blackPixels();
        }
        assertTrue("black pixels " + before + " -> " + after, after >= before + 1500);
    }

    @Test
    public void crossSectionFollowsTheClickedPath() throws Exception
    {
        // the frame starts on the example's default path, its configured paths in the menu
        XSectController controller = (XSectController) JazzRunner.jam().get("xsect_controller");
        XSectJFrameBuilder builder = (XSectJFrameBuilder) JazzRunner.jam().get("xsect_frame_builder");
        assertEquals("Across the storm", controller.getCurrentPath().getName());
        JazzRunner.menuItem(builder.getXSectFrame(), "Cross Sections", "North-south");

        press(find(JazzRunner.frame().getContentPane(), AbstractButton.class, Jazz.XSECT_TOOLTIP));
        double[][] path = { { -108.0, 37.5 }, { -104.0, 38.6 }, { -101.5, 39.5 } };
        for (double[] point : path) {
            click(point[0], point[1], 1);
        }
        click(path[2][0], path[2][1], 2);
        JazzRunner.idle();

        List<?> waypoints = controller.getCurrentPath().getWayPoints();
        assertEquals(3, waypoints.size());
        for (int i = 0; i < 3; i++) {
            LonLatPoint waypoint = (LonLatPoint) waypoints.get(i);
            assertEquals(path[i][0], waypoint.getLongitude(), 0.1);
            assertEquals(path[i][1], waypoint.getLatitude(), 0.1);
        }
        assertTrue(builder.getXSectFrame().isVisible());
        // the section spans the example's heights, 0 to 15 km, not the one altitude the map selects
        Space heights = view("xsect_dlcv").getViewSpaceCoordinator().getSpace(SpaceType.WORLD);
        assertEquals(15, heights.getYExtent(), 0.5);

        // the vertical section of the reflectivity along the path crosses the storm
        ValueObject vo = loaded(layer(view("xsect_dlcv"), "Reflectivity"));
        assertTrue(vo instanceof MdvXSectVO);
        assertTrue(((MdvXSectVO) vo).getSamplePts().size() > 10);
        assertTrue(max(((MdvVO) vo).getValuesAsFloatArray("DBZ")) > 40);

        // the levels stand at their heights, each value drawn from its level up to the next: the
        // >= 40 dBZ core (red) is highest at 700 mb (3.0 km), so reaches 600 mb (4.2 km); the
        // temperatures' -10 C and -40 C boundaries (tops of green and blue) stand at 600 mb
        // (4.2 km) and 300 mb (9.2 km). Levels spaced evenly between the end levels would put
        // these at 7.3, 7.3 and 12.6 km.
        assertEquals(4.2, top(0xff0000), 0.2);
        press(JazzRunner.menuItem(JazzRunner.frame(), "Grids", "Temperature contours"));
        loaded(layer(view("xsect_dlcv"), "Temperature contours"));
        assertEquals(4.2, top(0x00c800), 0.2);
        assertEquals(9.2, top(0x005aff), 0.2);
    }

    @Test
    public void timeSeriesHasEveryHourOfTheArchiveRange() throws Exception
    {
        // a time series between the storm's first and last centres, where every hour has echo
        press(find(JazzRunner.frame().getContentPane(), AbstractButton.class, "Virtual Time Series Tool"));
        click(-105.0, 38.25, 1);
        JazzRunner.idle();
        TimeSeriesTool tool = (TimeSeriesTool) JazzRunner.jam().get("TimeSeries");
        NDimDataSet series = ((NDimVO) loaded(layer(tool.getDLContainerView(), "Reflectivity"))).getDataSet();
        double[] times = (double[]) series.getAxisValues(series.getAxes()[0]);
        assertEquals(6, times.length);
        assertEquals(END / 1000, times[5], 0);
        for (int i = 0; i < times.length; i++) {
            assertTrue("hour " + i, series.getCellValueDouble(i) > 0 && !series.isErrorValue(series.getCellValueDouble(i)));
        }
    }

    @Test
    public void timeSeriesStartsWithASeriesWithoutVisibleLayers() throws Exception
    {
        File config = new File(_tmp.getRoot(), "mdv.xml");
        String xml = new String(Files.readAllBytes(config.toPath()), "UTF-8")
            .replace("</ExcludedLayers>", "</ExcludedLayers>\n    <Series lat=\"38.25\" lon=\"-105.0\"/>");
        File series = _tmp.newFile("series.xml");
        Files.write(series.toPath(), xml.getBytes("UTF-8"));
        JazzRunner.start(series.getPath());
        TimeSeriesTool tool = (TimeSeriesTool) JazzRunner.jam().get("TimeSeries");
        // the Series point gets its time series views
        assertNotNull(layer(tool.getDLContainerView(), "Reflectivity"));
    }

    @Test
    public void altitudeConfigurationSetsTheMapsUnitsAndSnapping() throws Exception
    {
        // the time series window's altitude configuration works on the map's altitude controller
        press(find(JazzRunner.frame().getContentPane(), AbstractButton.class, "Virtual Time Series Tool"));
        click(-105.0, 38.25, 1);
        JazzRunner.idle();
        press(find(shown("Time Series"), AbstractButton.class, "View Altitude Configuration"));
        AltitudeConfigPanel panel = find(shown("Time Series Altitude Configuration"), AltitudeConfigPanel.class, null);
        AltitudeController altitude = (AltitudeController) JazzRunner.jam().get("altitude_controller");
        assertTrue(altitude.isSnapping());
        // the axes relabel when told the intervals changed
        final int[] intervalEvents = new int[1];
        altitude.addAltitudeControllerListener(new AltitudeControllerListener() {
            public void currentAltitudeRangeChanged(ControllerEvent event) { }
            public void altitudeIntervalsChanged(ControllerEvent event) { intervalEvents[0]++; }
        });
        for (Component c : panel.getComponents()) {
            String text = ((AbstractButton) c).getText();
            if (text.equals("Millibars") || text.equals("Snap to Tick")) {
                press((AbstractButton) c);
            }
        }
        // the example's 3 km is 701 mb in the standard atmosphere
        assertEquals("mb", altitude.getUnits().getSymbol());
        assertTrue(intervalEvents[0] > 0);
        assertEquals(701, altitude.getCurrentAltitudeRange().getCentroid(), 1);
        assertFalse(altitude.isSnapping());
    }

    /** The visible frame with the title, waiting up to 5 s. */
    private static Frame shown(String title) throws Exception
    {
        for (int i = 0; i < 50; i++) {
            for (Frame frame : Frame.getFrames()) {
                if (frame.isVisible() && title.equals(frame.getTitle())) {
                    return frame;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + title);
    }

    @Test
    public void skewTSaveWritesAnAnimatedGif() throws Exception
    {
        // the sounding button shows its window on a mouse click
        final AbstractButton soundings =
            find(JazzRunner.frame().getContentPane(), AbstractButton.class, "Show the virtual sounding");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                soundings.dispatchEvent(new MouseEvent(soundings, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            }
        });
        SkewTJFrame skewT = null;
        for (int i = 0; i < 50 && skewT == null; i++) {
            Thread.sleep(100);
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof SkewTJFrame && frame.isVisible()) {
                    skewT = (SkewTJFrame) frame;
                }
            }
        }
        assertNotNull("Skew-T window shown", skewT);

        // a sounding at the storm
        click(-104.0, 38.6, 1);
        DLContainerView skewTView = view("skewT_dlcv");
        DataLayer sounding = null;
        for (int i = 0; i < 100 && sounding == null; i++) {
            Thread.sleep(100);
            for (DataLayerView v : skewTView.getDataLayerViews()) {
                if (v.getDataLayer().getValueObject() instanceof SoundingsVO) {
                    sounding = v.getDataLayer();
                }
            }
        }
        assertNotNull("sounding loaded", sounding);
        assertEquals(1, ((SoundingsVO) sounding.getValueObject()).getSoundings().size());

        // Save while the soundings animate: the export button, then the chooser's approve
        press(find(skewT.getContentPane(), AbstractButton.class, "Play Forwards"));
        AbstractButton export = find(skewT.getContentPane(), AbstractButton.class, "Export Animation");
        // the frames of the animation are the view's cached images, made as it plays
        for (int i = 0; i < 200 && !(export.isEnabled() && skewTView.getCachedImages().length > 2); i++) {
            Thread.sleep(100);
        }
        final AbstractButton exportButton = export;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { exportButton.doClick(0); }
        });
        final JFileChooser chooser = chooser();
        final File gif = new File(_tmp.getRoot(), "skewt.gif");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(gif);
                chooser.approveSelection();
            }
        });
        for (int i = 0; i < 200 && !(gif.isFile() && gif.length() > 0); i++) {
            Thread.sleep(100);
        }
        JazzRunner.idle();

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif));
        assertTrue("frames " + reader.getNumImages(true), reader.getNumImages(true) > 1);
    }

    private static JFileChooser chooser() throws Exception
    {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isVisible() && window instanceof JDialog) {
                    JFileChooser chooser = find(((JDialog) window).getContentPane(), JFileChooser.class, null);
                    if (chooser != null) {
                        return chooser;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no file chooser");
    }
}
