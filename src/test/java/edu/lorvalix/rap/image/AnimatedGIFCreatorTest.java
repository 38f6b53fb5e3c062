/*
 * Writes three frames into a temporary file with AnimatedGIFCreator and reads them back with
 * ImageIO. The two-colour frame and the 16-colour noise frame must come back pixel for pixel. The
 * gradient has more colours than a GIF palette holds, so it need only keep its size and stay
 * within 32 of the source in each of red, green and blue.
 */
package edu.lorvalix.rap.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnimatedGIFCreatorTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @Test
    public void threeFramesAreReadBack() throws Exception
    {
        // Frame 1: two colours. Frame 2: noise of 16 colours, enough codes to fill the LZW table
        // more than once. Frame 3: a gradient of far more than 256 colours.
        BufferedImage two = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        BufferedImage noise = new BufferedImage(120, 100, BufferedImage.TYPE_INT_RGB);
        BufferedImage gradient = new BufferedImage(256, 64, BufferedImage.TYPE_INT_ARGB);
        int[] colours = new int[16];
        for (int i = 0; i < colours.length; i++)
            colours[i] = (i * 16) << 16 | (255 - i * 16) << 8 | (i * 37 % 256);
        // A fixed seed makes the noise frame, and any failure on it, repeat from run to run.
        Random random = new Random(7);
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 120; x++)
                noise.setRGB(x, y, colours[random.nextInt(16)]);
        for (int y = 0; y < 20; y++)
            for (int x = 0; x < 30; x++)
                two.setRGB(x, y, x < 15 ? 0xff0000 : 0x00ff00);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 256; x++)
                gradient.setRGB(x, y, 0xff000000 | x << 16 | (y * 4) << 8 | (x + y) / 2);

        File file = new File(_tmp.getRoot(), "loop.gif");
        new AnimatedGIFCreator(new Image[] { two, noise, gradient }, file.getPath()).create();

        ImageInputStream in = ImageIO.createImageInputStream(file);
        // Uses the first reader ImageIO offers for the stream. getNumImages(true) lets it scan the
        // whole file to count the frames.
        ImageReader reader = ImageIO.getImageReaders(in).next();
        reader.setInput(in);
        try
        {
            assertEquals(3, reader.getNumImages(true));
            BufferedImage f1 = reader.read(0);
            BufferedImage f2 = reader.read(1);
            BufferedImage f3 = reader.read(2);
            for (int y = 0; y < 20; y++)
                for (int x = 0; x < 30; x++)
                    assertEquals(two.getRGB(x, y), f1.getRGB(x, y));
            for (int y = 0; y < 100; y++)
                for (int x = 0; x < 120; x++)
                    assertEquals(noise.getRGB(x, y), f2.getRGB(x, y));
            assertEquals(256, f3.getWidth());
            assertEquals(64, f3.getHeight());
            for (int y = 0; y < 64; y++)
                for (int x = 0; x < 256; x++)
                    for (int shift = 0; shift <= 16; shift += 8)
                    {
                        int want = gradient.getRGB(x, y) >> shift & 0xff;
                        int got = f3.getRGB(x, y) >> shift & 0xff;
                        assertTrue(x + "," + y, Math.abs(want - got) <= 32);
                    }
        }
        finally
        {
            // Frees the reader and closes the stream even when an assertion fails.
            reader.dispose();
            in.close();
        }
    }
}
