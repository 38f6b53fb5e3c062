/*
 * Stand-in for JAI's javax.media.jai.JAI (JAI is not served here). Only the "url" operation the
 * project calls, handed to javax.imageio.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Runs an imaging operation by name.
 */
public final class JAI
{
    private JAI()
    {
    }

    /**
     * "url" with a URL reads the image there. Failures are runtime exceptions, as in the real
     * library.
     */
    public static PlanarImage create(String opName, Object param)
    {
        if (!"url".equalsIgnoreCase(opName) || !(param instanceof URL))
            throw new IllegalArgumentException("Unsupported operation " + opName);
        try
        {
            BufferedImage image = ImageIO.read((URL) param);
            if (image == null)
                throw new IllegalArgumentException("No image reader for " + param);
            return new PlanarImage(image);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not read image " + param, e);
        }
    }
}
