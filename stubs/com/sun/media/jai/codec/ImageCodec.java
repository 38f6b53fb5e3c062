/*
 * Stand-in for JAI's com.sun.media.jai.codec.ImageCodec (the JAI codec is not served here).
 * Only the member the project calls; the encoding is handed to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Makes encoders by format name ("png", "jpeg", "jpg", "bmp", "gif", ...).
 */
public abstract class ImageCodec
{
    /**
     * Returns an encoder writing the named format to the stream. The parameter object of the
     * real library is not used (callers pass null).
     */
    public static ImageEncoder createImageEncoder(final String name, final OutputStream stream, Object param)
    {
        return new ImageEncoder()
        {
            public void encode(RenderedImage image) throws IOException
            {
                Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(name);
                if (!writers.hasNext())
                    throw new IOException("No image writer for format " + name);
                ImageWriter writer = writers.next();
                // Formats without alpha (JPEG, BMP) get the image drawn on an opaque copy.
                if (!writer.getOriginatingProvider().canEncodeImage(ImageTypeSpecifier.createFromRenderedImage(image)))
                    image = opaqueCopy(image);
                ImageOutputStream out = ImageIO.createImageOutputStream(stream);
                try
                {
                    writer.setOutput(out);
                    writer.write(image);
                }
                finally
                {
                    writer.dispose();
                    out.flush();
                }
            }
        };
    }

    private static RenderedImage opaqueCopy(RenderedImage image)
    {
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = copy.createGraphics();
        g.drawRenderedImage(image, new java.awt.geom.AffineTransform());
        g.dispose();
        return copy;
    }
}
