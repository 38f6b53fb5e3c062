/*
 * Starts JadeiteImageServerApp once for the whole class on a daemon thread. The config is the maps
 * example extended with MDV grid layers, two colour scales, a Skew-T and a time-height tool. All
 * of these read a local MdvDataServer filled with sample files, and a local ProcmapServer's port
 * is passed in through a system property. Tests reach the server only through files: writeRequest
 * drops an Images XML file into the request directory, and the server removes it once handled. The
 * images it writes are polled for, checked for size and judged by counts of pixels of given
 * colours. One request is written before the server starts. stopServer ends the server's JAM and
 * frame, closes both stub servers, clears the property, and removes the output images and the
 * output and request directories.
 */
package edu.lorvalix.rap.jadeite.extensions.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jadeite.extensions.imagegenerators.ImageWriterImpl;
import edu.lorvalix.rap.stubs.mdv.MdvDataServer;
import edu.lorvalix.rap.stubs.mdv.MdvSampleData;
import edu.lorvalix.rap.stubs.procmap.ProcmapServer;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the image server as main() does, with a procmap instance name, on examples/jadeite/maps.xml
 * (with MDV layers of the MDV stand-in, Skew-T and time-height added) and a temporary request
 * directory, and feeds it request files.
 */
public class JadeiteImageServerAppTest
{
    /**
     * The upper bound for each poll on a request or image file.
     */
    private static final long WAIT_MS = 60000;

    /**
     * Passed to main as the procmap instance; registration is looked for under PROCESS_NAME, a
     * space and this name.
     */
    private static final String INSTANCE = "test";
    private static final int STATE_LINES = 0x4d4d4d;
    private static final int RANGE_RINGS = 0x0000ff;

    private static File _requestDir;
    private static File _outDir;
    private static File _dataDir;
    private static MdvDataServer _mdvServer;
    private static ProcmapServer _procmap;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Turned on for the class and back off in endMain.
        JAMLocator.setAllowMultipleJAMs(true);
        _requestDir = Files.createTempDirectory("jadeite_requests").toFile();
        _outDir = Files.createTempDirectory("jadeite_images").toFile();

        // already waiting when the server starts
        writeRequest("atstart",
            "<Time time=\"2008-04-30T19:00:00Z\"/>" +
            image("atstart_%a_%D.png", "800x600", "State lines,Range rings", "Colorado") +
            image("atstart_%a_%D.png", "400x300", "State lines", "Front Range"));

        _dataDir = Files.createTempDirectory("jadeite_mdv").toFile();
        // Writes sample files into the temp data directory, starting at the parsed time, for the
        // stub server to serve.
        MdvSampleData.write(_dataDir, MdvSampleData.parseTime("20080430180000"), 3, 60);
        // Port 0 here; the port in use is read back with getPort for the URL below.
        _mdvServer = new MdvDataServer(0, _dataDir);
        _mdvServer.start();
        _procmap = new ProcmapServer(0);
        _procmap.start();
        // Set before main starts, so the app finds the stub procmap on its port.
        System.setProperty("rap.util118.procmap_port", String.valueOf(_procmap.getPort()));

        String mdvUrl = "mdvp:://localhost:" + _mdvServer.getPort() + ":mdv/model";
        File config = new File(_dataDir, "maps-mdv.xml");
        String maps = new String(Files.readAllBytes(new File("examples/jadeite/maps.xml").toPath()), "UTF-8");
        Writer w = new OutputStreamWriter(new FileOutputStream(config), "UTF-8");
        // The dbz scale draws blue below 20 and red from 20 to 70; the temperature scale draws
        // cyan below 0 and magenta above. These are the colours the time-height checks count. Both
        // MDV layers, the Skew-T and the time-height tool are added hidden.
        w.write(maps.replace("</Jadeite>",
            "  <ColorScale id=\"dbz\" unitLabel=\"dBZ\">\n" +
            "    <Range min=\"0\" max=\"20\" color=\"0,0,255\"/>\n" +
            "    <Range min=\"20\" max=\"70\" color=\"255,0,0\"/>\n" +
            "  </ColorScale>\n" +
            "  <ColorScale id=\"temperature\" unitLabel=\"C\">\n" +
            "    <Range min=\"-80\" max=\"0\" color=\"0,255,255\"/>\n" +
            "    <Range min=\"0\" max=\"40\" color=\"255,0,255\"/>\n" +
            "  </ColorScale>\n" +
            "  <Layer type=\"MDV\" name=\"Reflectivity\" vis=\"off\" location=\"" + mdvUrl + "\"" +
            " field=\"DBZ\" render=\"grid\" colorscale=\"dbz\"/>\n" +
            "  <Layer type=\"MDV\" name=\"Temperature\" vis=\"off\" location=\"" + mdvUrl + "\"" +
            " field=\"TEMP\" render=\"grid\" colorscale=\"temperature\"/>\n" +
            "  <SkewT location=\"" + mdvUrl + "\" temperatureField=\"TEMP\" dewpointField=\"DEWPT\"" +
            " uField=\"U\" vField=\"V\" visible=\"false\"/>\n" +
            "  <TimeHeightTool visible=\"false\"/>\n" +
            "</Jadeite>"));
        w.close();

        // Returns once the server thread is started; tests learn of progress only through files.
        runMain(config, _requestDir, INSTANCE);
    }

    /**
     * Starts the image server on the config and request directory as main() does, in a thread,
     * with the procmap instance name if one is given.
     */
    public static void runMain(File config, File requestDir, String... instance) throws Exception
    {
        // The arguments are the config URL, the request directory path, then any instance names
        // given.
        final String[] args = new String[2 + instance.length];
        args[0] = config.toURI().toURL().toString();
        args[1] = requestDir.getPath();
        System.arraycopy(instance, 0, args, 2, instance.length);
        Thread server = new Thread(new Runnable() {
            public void run() {
                try {
                    // A failure is printed only, ending the server thread.
                    JadeiteImageServerApp.main(args);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A daemon thread, so a server still running does not hold the JVM open after the tests.
        server.setDaemon(true);
        server.start();
    }

    /** Drops the server's JAM and closes its frame. */
    public static void endMain() throws Exception
    {
        // Calls cleanUp only when removeJAM gave a JAM back.
        JAM jam = JAMLocator.getJAMLocator().removeJAM("jam");
        if (jam != null)
            jam.cleanUp();
        for (Frame frame : Frame.getFrames()) {
            if (JadeiteImageServerApp.FRAME_TITLE.equals(frame.getTitle()))
                frame.dispose();
        }
        JAMLocator.setAllowMultipleJAMs(false);
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        endMain();
        _mdvServer.close();
        _procmap.close();
        System.clearProperty("rap.util118.procmap_port");
        // File.delete removes only empty directories, so the images go first.
        for (File file : _outDir.listFiles())
            file.delete();
        _outDir.delete();
        _requestDir.delete();
    }

    @Test
    public void servesRequestsAtStartAndAsTheyArrive() throws Exception
    {
        // the layers asked for are drawn: state lines in gray30, range rings in blue
        BufferedImage colorado = assertImage(new File(_outDir, "atstart_Colorado_800x600.png"), 800, 600);
        // The 800x600 Colorado image had both layers asked for, so it needs over 1000 pixels of
        // each colour.
        assertTrue(count(colorado, STATE_LINES) > 1000 && count(colorado, RANGE_RINGS) > 1000);
        // The pattern atstart_%a_%D.png became the area name and the size: atstart_Front
        // Range_400x300.png.
        BufferedImage frontRange = assertImage(new File(_outDir, "atstart_Front Range_400x300.png"), 400, 300);
        assertTrue(count(frontRange, STATE_LINES) > 100);
        // Only State lines was asked for here, so there are no blue pixels.
        assertEquals(0, count(frontRange, RANGE_RINGS));
        // The served request file is removed.
        waitForDeletion(new File(_requestDir, "atstart.xml"));

        // a generation time with a lead: the images are stamped with the valid time 19:30
        writeRequest("later",
            "<Time time=\"2008-04-30T18:00:00Z+5400\"/>" +
            image("later_%a_%H%M.png", "320x240", "Range rings", "Front Range"));
        // The generation time 18:00 plus a lead of 5400 s (90 minutes) gives the valid time 19:30,
        // which %H%M writes as 1930.
        BufferedImage later = assertImage(new File(_outDir, "later_Front Range_1930.png"), 320, 240);
        assertTrue(count(later, RANGE_RINGS) > 100);
        // Range rings only were asked for, so there are no gray30 pixels.
        assertEquals(0, count(later, STATE_LINES));
    }

    @Test
    public void skipsARequestWithAnUnknownElement() throws Exception
    {
        // A valid PLANVIEW image followed by an element the server does not know.
        writeRequest("unknown",
            image("unknown_%a.png", "300x200", "State lines", "Colorado") +
            "<Picture source=\"PLANVIEW\"/>");
        // The request is still removed once skipped.
        waitForDeletion(new File(_requestDir, "unknown.xml"));
        // The next request is served, so the server keeps running after a skipped one.
        writeRequest("next", image("next_%a.png", "300x200", "State lines", "Colorado"));
        assertImage(new File(_outDir, "next_Colorado.png"), 300, 200);
        // Checked after next was served: the skipped request's valid image was never written
        // either.
        assertFalse(new File(_outDir, "unknown_Colorado.png").exists());
    }

    @Test
    public void eachSkewTAndTimeHeightImageShowsItsOwnRequest() throws Exception
    {
        // the first Skew-T image after the start, then one at another point and time
        BufferedImage first = serve("skewt1", "2008-04-30T19:00:00Z",
            "<Image source=\"SKEWT\" outputFilename=\"" + new File(_outDir, "skewt1_%D.png").getPath() +
            "\" imageType=\"png\" imageSizes=\"500x400\" clickPoint=\"38.5,-104.5\"/>", "skewt1_500x400.png", 500, 400);
        // Uses another click point and a time an hour later, from the same stub data.
        BufferedImage second = serve("skewt2", "2008-04-30T20:00:00Z",
            "<Image source=\"SKEWT\" outputFilename=\"" + new File(_outDir, "skewt2_%D.png").getPath() +
            "\" imageType=\"png\" imageSizes=\"500x400\" clickPoint=\"41.0,-108.5\"/>", "skewt2_500x400.png", 500, 400);
        // each draws its sounding in a colour of its own, which the other image lacks: an image
        // with axes only, or with the other request's sounding too, has none
        int[] firstOwn = ownColour(first, second);
        int[] secondOwn = ownColour(second, first);
        // Requires over 500 such pixels, so each image has a sounding the other lacks.
        assertTrue("no sounding of its own in the first Skew-T: " + firstOwn[1], firstOwn[1] > 500);
        assertTrue("no sounding of its own in the second Skew-T: " + secondOwn[1], secondOwn[1] > 500);
        // and the two soundings, of two points, lie apart
        int together = 0;
        // Counts pixels where both images show their own colour at once. Fewer than half the first
        // sounding's pixels means the two traces mostly lie apart.
        for (int x = 0; x < 500; x++)
            for (int y = 0; y < 400; y++)
                if ((first.getRGB(x, y) & 0xffffff) == firstOwn[0] && (second.getRGB(x, y) & 0xffffff) == secondOwn[0])
                    together++;
        assertTrue("the soundings lie on each other: " + together, together < firstOwn[1] / 2);

        // time-height of two layers at a point, then of one layer at another point and time; the
        // request's size is the image's
        String timeHeight = "<Image source=\"TIMEHEIGHT\" outputFilename=\"" +
            new File(_outDir, "%Y%m%d%H_%l_%D.png").getPath() + "\" imageType=\"png\" imageSizes=\"600x400\" ";
        // No file name is given, so serve only waits for the request to go; one request writes an
        // image for each layer. %Y%m%d%H gives the request time's year, month, day and hour run
        // together, %l the layer name and %D the size.
        serve("timeheight1", "2008-04-30T20:00:00Z",
            timeHeight + "layers=\"Reflectivity,Temperature\" clickPoint=\"38.5,-104.0\"/>", null, 0, 0);
        BufferedImage reflectivity = assertImage(new File(_outDir, "2008043020_Reflectivity_600x400.png"), 600, 400);
        BufferedImage temperature = assertImage(new File(_outDir, "2008043020_Temperature_600x400.png"), 600, 400);
        BufferedImage later = serve("timeheight2", "2008-04-30T19:00:00Z",
            timeHeight + "layers=\"Reflectivity\" clickPoint=\"38.2,-105.5\"/>", "2008043019_Reflectivity_600x400.png", 600, 400);
        // each image shows its own layer in its colour scale
        assertTrue("no reflectivity", count(reflectivity, 0x0000ff, 0xff0000) > 1000);
        // 0x0000ff and 0xff0000 are the dbz scale's colours, and 0x00ffff and 0xff00ff the
        // temperature scale's, from the config above.
        assertEquals(0, count(reflectivity, 0x00ffff, 0xff00ff));
        assertTrue("no temperature", count(temperature, 0x00ffff, 0xff00ff) > 1000);
        assertEquals(0, count(temperature, 0xff0000));
        assertTrue("no reflectivity later", count(later, 0x0000ff, 0xff0000) > 1000);
        assertEquals(0, count(later, 0x00ffff, 0xff00ff));
        // the later point and time have their own reflectivity
        int differing = 0;
        // Compares whole ARGB values; more than 10000 of the 240000 pixels must differ.
        for (int x = 0; x < 600; x++)
            for (int y = 0; y < 400; y++)
                if (reflectivity.getRGB(x, y) != later.getRGB(x, y))
                    differing++;
        assertTrue("the later time-height is the earlier one: " + differing, differing > 10000);
    }

    @Test
    public void registersWithProcmap() throws Exception
    {
        String key = JadeiteImageServerApp.PROCESS_NAME + " " + INSTANCE;
        long end = System.currentTimeMillis() + WAIT_MS;
        // Polls the stub's registrations every 100 ms until the key appears or WAIT_MS passes; the
        // assertion message lists what did register.
        while (!_procmap.getRegistrations().containsKey(key) && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue(_procmap.getRegistrations().toString(), _procmap.getRegistrations().containsKey(key));
    }

    @Test
    public void imageWriterWritesAFileNamedWithoutADirectory() throws Exception
    {
        File file = new File("jadeite_plain_name.png");
        try {
            // Uses a bare file name with no directory, so the image lands in the working
            // directory; finally removes it.
            new ImageWriterImpl(file.getName(), "png", null, false, false)
                .writeImage(new BufferedImage(4, 3, BufferedImage.TYPE_3BYTE_BGR), file.getName());
            assertImage(file, 4, 3);
        } finally {
            file.delete();
        }
    }

    /** Writes the request, waits until it is served and returns the named image. */
    private static BufferedImage serve(String name, String time, String images, String fileName, int width,
        int height) throws Exception
    {
        // Each request carries its own Time element ahead of its images.
        writeRequest(name, "<Time time=\"" + time + "\"/>" + images);
        waitForDeletion(new File(_requestDir, name + ".xml"));
        // Returns null without checking any image when fileName is null.
        return fileName == null ? null : assertImage(new File(_outDir, fileName), width, height);
    }

    /** The number of pixels of the given colours. */
    private static int count(BufferedImage image, int... rgbs)
    {
        // A pixel counts once for each listed colour it matches, so listing a colour twice counts
        // it twice.
        int count = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                for (int rgb : rgbs)
                    if ((image.getRGB(x, y) & 0xffffff) == rgb)
                        count++;
        return count;
    }

    /** The colour the image has most of among those the other image lacks, and its pixel count. */
    private static int[] ownColour(BufferedImage image, BufferedImage other)
    {
        // Counts every colour of image with alpha masked off, then removes each colour the other
        // image has anywhere. The largest remaining count is kept; a tie keeps the colour met
        // first in map order.
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++) {
                Integer rgb = image.getRGB(x, y) & 0xffffff;
                counts.put(rgb, counts.containsKey(rgb) ? counts.get(rgb) + 1 : 1);
            }
        for (int x = 0; x < other.getWidth(); x++)
            for (int y = 0; y < other.getHeight(); y++)
                counts.remove(other.getRGB(x, y) & 0xffffff);
        // Returns {0, 0} when every colour of image also occurs in other.
        int[] own = { 0, 0 };
        for (Map.Entry<Integer, Integer> entry : counts.entrySet())
            if (entry.getValue() > own[1])
                own = new int[] { entry.getKey(), entry.getValue() };
        return own;
    }

    private static String image(String fileName, String size, String layers, String areas)
    {
        // Builds a PLANVIEW Image element writing under the output directory; layers holds
        // comma-separated layer names.
        return "<Image source=\"PLANVIEW\" outputFilename=\"" + new File(_outDir, fileName).getPath() +
            "\" imageType=\"png\" imageSizes=\"" + size + "\" layers=\"" + layers +
            "\" areasOfInterest=\"" + areas + "\"/>";
    }

    /** Written under another name and renamed, so the server never reads half a file. */
    private static void writeRequest(String name, String body) throws Exception
    {
        // Uses a dot-prefixed .tmp name in the same directory, renamed to name.xml once closed;
        // the rename must succeed.
        File tmp = new File(_requestDir, "." + name + ".tmp");
        Writer w = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
        // Wraps the body in an Images root after the XML declaration.
        w.write("<?xml version=\"1.0\"?>\n<Images>" + body + "</Images>\n");
        w.close();
        assertTrue(tmp.renameTo(new File(_requestDir, name + ".xml")));
    }

    private static void waitForDeletion(File file) throws Exception
    {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (file.exists() && System.currentTimeMillis() < end)
            Thread.sleep(100);
        // Deletion is how a served request shows; a file still present after WAIT_MS fails the
        // test.
        assertFalse(file + " was not served", file.exists());
    }

    private static BufferedImage assertImage(File file, int width, int height) throws Exception
    {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!file.exists() && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue(file + " was not written", file.exists());
        // Reads the file only once it exists, then checks it for the expected size.
        BufferedImage image = ImageIO.read(file);
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        return image;
    }
}
