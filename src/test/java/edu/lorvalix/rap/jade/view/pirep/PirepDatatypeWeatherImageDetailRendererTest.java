/*
 * Registers one JAM for the class and stores two solid 10-pixel images under weather codes: red
 * for DZ and blue for +DZ. It then renders a pilot report whose weather is +DZ and reads the
 * centre pixel to see which image was drawn. The JAM is removed and cleaned up after all tests.
 */
package edu.lorvalix.rap.jade.view.pirep;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.datatype.PirepImpl;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The weather symbol of a datatype Pirep: a heavy or freezing drizzle gets its own symbol, not
 * the plain drizzle one.
 */
public class PirepDatatypeWeatherImageDetailRendererTest {

    private static JAM _jam;

    @BeforeClass
    public static void registerJAM() throws Exception {
        _jam = new JAM();
        // The JAM is registered under its own id, and the renderer is given that id, so the images
        // stored here are the ones the renderer can find.
        JAMLocator.getJAMLocator().addJAM(_jam, _jam.getId());
        _jam.getImageDictionary().setImage("DZ", square(Color.RED));
        _jam.getImageDictionary().setImage("+DZ", square(Color.BLUE));
    }

    @AfterClass
    public static void removeJAM() throws Exception {
        JAMLocator.getJAMLocator().removeJAM(_jam.getId());
        _jam.cleanUp();
    }

    private static BufferedImage square(Color color) {
        // Each square is filled edge to edge, so any pixel it covers takes its exact colour.
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 10, 10);
        g.dispose();
        return image;
    }

    @Test
    public void heavyDrizzleGetsItsOwnSymbol() throws Exception {
        PirepImpl pirep = new PirepImpl();
        pirep.setWxString("+DZ");
        PirepDatatypeWeatherImageDetailRenderer renderer = new PirepDatatypeWeatherImageDetailRenderer();
        renderer.setJAMId(_jam.getId());

        BufferedImage canvas = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = canvas.createGraphics();
        // The 40 by 40 canvas starts black. Blue at (20, 20) means the +DZ image covered the
        // render point, while red would mean the plain DZ one had been chosen.
        renderer.render(null, pirep, false, new Point(20, 20), new Rectangle(40, 40), g);

        assertEquals(Color.BLUE.getRGB(), canvas.getRGB(20, 20));
    }
}
