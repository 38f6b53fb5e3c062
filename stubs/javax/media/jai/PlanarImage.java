/*
 * Stand-in for JAI's javax.media.jai.PlanarImage (JAI is not served here). Only the members the
 * project calls, over an image read by javax.imageio.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.SampleModel;

/**
 * An image made by JAI.create.
 */
public class PlanarImage
{
    private BufferedImage _image;

    PlanarImage(BufferedImage image)
    {
        _image = image;
    }

    /** A copy of the whole image's pixels. */
    public Raster getData()
    {
        return _image.getData();
    }

    public int getWidth()
    {
        return _image.getWidth();
    }

    public int getHeight()
    {
        return _image.getHeight();
    }

    public SampleModel getSampleModel()
    {
        return _image.getSampleModel();
    }
}
