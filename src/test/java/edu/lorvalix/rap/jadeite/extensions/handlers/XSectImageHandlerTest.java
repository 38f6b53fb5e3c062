/*
 * Runs the image server against a request directory and checks the images it writes. startServers
 * writes three sample MDV times into a temporary data directory and starts the MDV data server. It
 * then writes a config whose MDV layer and Skew-T both point at that server, and starts the image
 * server on the request directory. stopServers ends both servers. The first test drops in one
 * request file and polls for its outputs. The other two tests exercise the view coordinator and a
 * cross-section path directly, without the server.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.AltitudeControllerDefaultImpl;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.jadeite.extensions.app.JadeiteImageServerAppTest;
import edu.lorvalix.rap.stubs.mdv.MdvDataServer;
import edu.lorvalix.rap.stubs.mdv.MdvSampleData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image server writes a cross-section image of an MDV layer served by the MDV stand-in, with
 * the layer's data drawn, and a Skew-T image in the same request, and tells the stand-in's ldata
 * side of the file it wrote.
 */
public class XSectImageHandlerTest
{
    /**
     * Upper bound for the polling loop, in milliseconds; at 100 ms per check this allows about 600
     * checks.
     */
    private static final long WAIT_MS = 60000;

    /**
     * All four fields are shared by every test: they are set once in startServers, and the server
     * is closed in stopServers.
     */
    private static MdvDataServer _mdvServer;
    private static File _dataDir;
    private static File _requestDir;
    private static File _outDir;

    @BeforeClass
    public static void startServers() throws Exception
    {
        JAMLocator.setAllowMultipleJAMs(true);
        _dataDir = Files.createTempDirectory("xsect_mdv").toFile();
        _requestDir = Files.createTempDirectory("xsect_requests").toFile();
        _outDir = Files.createTempDirectory("xsect_images").toFile();
        MdvSampleData.write(_dataDir, MdvSampleData.parseTime("20080430180000"), 3, 60);
        // Constructed with port 0; both URLs below take the port in use from getPort.
        _mdvServer = new MdvDataServer(0, _dataDir);
        _mdvServer.start();

        String mdvUrl = "mdvp:://localhost:" + _mdvServer.getPort() + ":mdv/model";
        File config = new File(_dataDir, "xsect.xml");
        write(config,
            "<Jadeite>\n" +
            "  <Window width=\"700\" height=\"500\"/>\n" +
            "  <View projection=\"LatLon\"/>\n" +
            "  <Area minLon=\"-110\" minLat=\"35\" maxLon=\"-100\" maxLat=\"42\"/>\n" +
            "  <Time mode=\"archive\" start=\"2008-04-30T18:00\" end=\"2008-04-30T20:00\" interval=\"60mins\" timeZone=\"UTC\"/>\n" +
            "  <Altitude units=\"km\" bottom=\"0\" top=\"15\" interval=\"1\" default=\"3\"/>\n" +
            "  <ColorScale id=\"dbz\" unitLabel=\"dBZ\">\n" +
            "    <Range min=\"0\" max=\"20\" color=\"0,0,255\"/>\n" +
            "    <Range min=\"20\" max=\"70\" color=\"255,0,0\"/>\n" +
            "  </ColorScale>\n" +
            "  <Layer type=\"MDV\" name=\"Reflectivity\" vis=\"on\" location=\"" + mdvUrl + "\"" +
            " field=\"DBZ\" render=\"grid\" colorscale=\"dbz\"/>\n" +
            "  <XSections visible=\"false\" defaultPath=\"West-east\">\n" +
            "    <Path name=\"West-east\">\n" +
            "      <Waypoint name=\"W\" lat=\"38.5\" lon=\"-108.0\"/>\n" +
            "      <Waypoint name=\"E\" lat=\"38.5\" lon=\"-102.0\"/>\n" +
            "    </Path>\n" +
            "  </XSections>\n" +
            "  <SkewT location=\"" + mdvUrl + "\" temperatureField=\"TEMP\" dewpointField=\"DEWPT\"" +
            " uField=\"U\" vField=\"V\" visible=\"false\"/>\n" +
            "</Jadeite>\n");

        // Starts the image server with this config and with the request directory that the test
        // writes into.
        JadeiteImageServerAppTest.runMain(config, _requestDir);
    }

    @AfterClass
    public static void stopServers() throws Exception
    {
        JadeiteImageServerAppTest.endMain();
        _mdvServer.close();
    }

    @Test
    public void writesTheCrossSectionAndItsLdataInfo() throws Exception
    {
        // The LdataInfo target uses the same server port, with the output directory as its path,
        // so the notice is expected in the server's log file checked below.
        String ldataUrl = "ldatap:://localhost:" + _mdvServer.getPort() + ":" + _outDir.getAbsolutePath();
        // The request is written under a temporary name and then renamed, so that a complete file
        // appears under the request name in one step.
        File tmp = new File(_requestDir, ".xsect.tmp");
        write(tmp,
            "<?xml version=\"1.0\"?>\n<Images>\n" +
            "  <Time time=\"2008-04-30T19:00:00Z\"/>\n" +
            "  <Image source=\"XSECTION\" outputFilename=\"" + new File(_outDir, "xsect_%x_%D.png").getPath() + "\"" +
            " imageType=\"png\" imageSizes=\"500x300\" layers=\"Reflectivity\" paths=\"West-east\" altitudes=\"3\"" +
            " LdataInfoURL=\"" + ldataUrl + "\"/>\n" +
            "  <Image source=\"SKEWT\" outputFilename=\"" + new File(_outDir, "skewt_%D.png").getPath() + "\"" +
            " imageType=\"png\" imageSizes=\"400x300\" clickPoint=\"38.5,-104.0\"/>\n" +
            "</Images>\n");
        assertTrue(tmp.renameTo(new File(_requestDir, "xsect.xml")));

        // The expected names follow the output patterns: %x becomes the path name and %D the image
        // size, so xsect_%x_%D.png with West-east and 500x300 gives xsect_West-east_500x300.png.
        File image = new File(_outDir, "xsect_West-east_500x300.png");
        File skewT = new File(_outDir, "skewt_400x300.png");
        File ldataLog = new File(_dataDir, MdvDataServer.LDATA_LOG);
        // Polls every 100 ms until all three files exist or WAIT_MS passes; the assertions below
        // then report which file is missing.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!(image.exists() && skewT.exists() && ldataLog.exists()) && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue(image + " was not written", image.exists());
        BufferedImage read = ImageIO.read(image);
        assertEquals(500, read.getWidth());
        assertEquals(300, read.getHeight());
        // the reflectivity is drawn in the colour scale's blue and red
        int dataPixels = 0;
        // Counts pixels whose RGB, with alpha masked off, exactly equals one of the scale's two
        // colours; more than 1000 of the 500 × 300 = 150000 pixels must match.
        for (int x = 0; x < read.getWidth(); x++)
            for (int y = 0; y < read.getHeight(); y++)
                if ((read.getRGB(x, y) & 0xffffff) == 0x0000ff || (read.getRGB(x, y) & 0xffffff) == 0xff0000)
                    dataPixels++;
        assertTrue("no reflectivity in the cross-section: " + dataPixels, dataPixels > 1000);
        assertTrue(skewT + " was not written", skewT.exists());

        assertTrue("no LdataInfo arrived", ldataLog.exists());
        // The log is read whole as UTF-8. It must name the LdataInfo URL and the image file
        // relative to the output directory, with the data type image.
        String info = new String(Files.readAllBytes(ldataLog.toPath()), "UTF-8");
        assertTrue(info, info.contains(ldataUrl));
        assertTrue(info, info.contains("<rel_data_path>xsect_West-east_500x300.png</rel_data_path>"));
        assertTrue(info, info.contains("<data_type>image</data_type>"));
    }

    /** The image server turns the zoom history off; a new altitude range still resets the view. */
    @Test
    public void altitudeRangeChangeWithHistoryOff() throws Exception
    {
        // With history off, altitudeIntervalsChanged must still move both the world space's
        // maximum Y and the default area's upper-left Y to the new range top of 20.
        ViewSpaceCoordinator vsc = new ViewSpaceCoordinator();
        vsc.setHistoryEnabled(false);
        AltitudeControllerDefaultImpl altitude = new AltitudeControllerDefaultImpl();
        altitude.setMinMaxRange(new DoubleRange(0, 20));
        vsc.altitudeIntervalsChanged(new ControllerEvent(altitude));
        assertEquals(20, vsc.getSpace(SpaceType.WORLD).getMaxExtent().getY(), 1e-9);
        assertEquals(20, vsc.getDefaultAOI().getWorldPolygon().getWorldUL().getY(), 1e-9);
    }

    /** A path read while it has one way point still samples its set count once it has two. */
    @Test
    public void pathReadAtOneWayPointKeepsItsSampleCount()
    {
        // The path asks for 50 samples before it has any way point. With one point it yields a
        // single sample, and adding the second point must give the requested 50 rather than keep
        // 1.
        XSectPath path = new XSectPath();
        path.setNumSamplePoints(50);
        path.addWayPoint(new LonLatPoint(-108.0, 38.5));
        assertEquals(1, path.getSamplePoints().length);
        path.addWayPoint(new LonLatPoint(-102.0, 38.5));
        assertEquals(50, path.getSamplePoints().length);
        assertEquals(50, path.getNumSamplePoints());
    }

    private static void write(File file, String text) throws Exception
    {
        // Writes the text as UTF-8 and replaces any existing file, because FileOutputStream
        // truncates by default.
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        w.write(text);
        w.close();
    }
}
