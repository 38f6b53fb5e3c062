package edu.lorvalix.rap.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageExporterTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** 40x30, red background, blue square in the top-left 10x10. */
    private static JPanel makePanel()
    {
        JPanel panel = new JPanel()
        {
            protected void paintComponent(Graphics g)
            {
                super.paintComponent(g);
                g.setColor(Color.blue);
                g.fillRect(0, 0, 10, 10);
            }
        };
        panel.setBackground(Color.red);
        panel.setSize(40, 30);
        return panel;
    }

    private static void assertColor(Color expected, int rgb, int tolerance)
    {
        Color c = new Color(rgb);
        assertTrue("got " + c, Math.abs(c.getRed() - expected.getRed()) <= tolerance
                   && Math.abs(c.getGreen() - expected.getGreen()) <= tolerance
                   && Math.abs(c.getBlue() - expected.getBlue()) <= tolerance);
    }

    @Test
    public void componentIsWrittenAsPngAndJpeg() throws Exception
    {
        File png = new File(_tmp.getRoot(), "view.png");
        new ImageExporter().exportImage(makePanel(), png);
        BufferedImage read = ImageIO.read(png);
        assertEquals(40, read.getWidth());
        assertEquals(30, read.getHeight());
        assertColor(Color.blue, read.getRGB(5, 5), 0);
        assertColor(Color.red, read.getRGB(30, 20), 0);

        // JPEG has no alpha: the exporter's ARGB image must still come out.
        File jpg = new File(_tmp.getRoot(), "view.jpg");
        ImageExporter exporter = new ImageExporter();
        exporter.setFileExtension("jpg");
        exporter.exportImage(makePanel(), jpg);
        read = ImageIO.read(jpg);
        assertEquals(40, read.getWidth());
        assertEquals(30, read.getHeight());
        assertColor(Color.blue, read.getRGB(3, 3), 40);
        assertColor(Color.red, read.getRGB(30, 20), 40);
    }
}
