package edu.lorvalix.rap.jadeite.extensions.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;

import java.awt.Frame;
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
 * Starts the image server as main() does, on examples/jadeite/maps.xml and a temporary request
 * directory, and feeds it request files.
 */
public class JadeiteImageServerAppTest
{
    private static final long WAIT_MS = 60000;

    private static File _requestDir;
    private static File _outDir;

    @BeforeClass
    public static void startServer() throws Exception
    {
        JAMLocator.setAllowMultipleJAMs(true);
        _requestDir = Files.createTempDirectory("jadeite_requests").toFile();
        _outDir = Files.createTempDirectory("jadeite_images").toFile();

        // already waiting when the server starts
        writeRequest("atstart",
            "<Time time=\"2008-04-30T19:00:00Z\"/>" +
            image("atstart_%a_%D.png", "800x600", "State lines,Range rings", "Colorado") +
            image("atstart_%a_%D.png", "400x300", "State lines", "Front Range"));

        runMain(new File("examples/jadeite/maps.xml"), _requestDir);
    }

    /** Starts the image server on the config and request directory as main() does, in a thread. */
    public static void runMain(File config, File requestDir) throws Exception
    {
        final String[] args = { config.toURI().toURL().toString(), requestDir.getPath() };
        Thread server = new Thread(new Runnable() {
            public void run() {
                try {
                    JadeiteImageServerApp.main(args);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        server.setDaemon(true);
        server.start();
    }

    /** Drops the server's JAM and closes its frame. */
    public static void endMain() throws Exception
    {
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
        for (File file : _outDir.listFiles())
            file.delete();
        _outDir.delete();
        _requestDir.delete();
    }

    @Test
    public void servesRequestsAtStartAndAsTheyArrive() throws Exception
    {
        assertImage(new File(_outDir, "atstart_Colorado_800x600.png"), 800, 600);
        assertImage(new File(_outDir, "atstart_Front Range_400x300.png"), 400, 300);
        waitForDeletion(new File(_requestDir, "atstart.xml"));

        // a generation time with a lead: the images are stamped with the valid time 19:30
        writeRequest("later",
            "<Time time=\"2008-04-30T18:00:00Z+5400\"/>" +
            image("later_%a_%H%M.png", "320x240", "Range rings", "Front Range"));
        assertImage(new File(_outDir, "later_Front Range_1930.png"), 320, 240);
    }

    @Test
    public void skipsARequestWithAnUnknownElement() throws Exception
    {
        writeRequest("unknown",
            image("unknown_%a.png", "300x200", "State lines", "Colorado") +
            "<Picture source=\"PLANVIEW\"/>");
        waitForDeletion(new File(_requestDir, "unknown.xml"));
        writeRequest("next", image("next_%a.png", "300x200", "State lines", "Colorado"));
        assertImage(new File(_outDir, "next_Colorado.png"), 300, 200);
        assertFalse(new File(_outDir, "unknown_Colorado.png").exists());
    }

    private static String image(String fileName, String size, String layers, String areas)
    {
        return "<Image source=\"PLANVIEW\" outputFilename=\"" + new File(_outDir, fileName).getPath() +
            "\" imageType=\"png\" imageSizes=\"" + size + "\" layers=\"" + layers +
            "\" areasOfInterest=\"" + areas + "\"/>";
    }

    /** Written under another name and renamed, so the server never reads half a file. */
    private static void writeRequest(String name, String body) throws Exception
    {
        File tmp = new File(_requestDir, "." + name + ".tmp");
        Writer w = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
        w.write("<?xml version=\"1.0\"?>\n<Images>" + body + "</Images>\n");
        w.close();
        assertTrue(tmp.renameTo(new File(_requestDir, name + ".xml")));
    }

    private static void waitForDeletion(File file) throws Exception
    {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (file.exists() && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertFalse(file + " was not served", file.exists());
    }

    private static void assertImage(File file, int width, int height) throws Exception
    {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!file.exists() && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertTrue(file + " was not written", file.exists());
        BufferedImage image = ImageIO.read(file);
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
    }
}
