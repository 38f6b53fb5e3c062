/*
 * Stand-in for JAI's com.sun.media.jai.codec.ImageEncoder (the JAI codec is not served here).
 * Only the member the project calls.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * Writes an image to the stream it was made for.
 */
public interface ImageEncoder
{
    void encode(RenderedImage image) throws IOException;
}
