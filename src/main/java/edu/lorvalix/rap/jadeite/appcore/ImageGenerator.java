package edu.lorvalix.rap.jadeite.appcore;

import edu.lorvalix.rap.jadeite.extensions.handlers.JadeiteImage;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Produces a queue of images one at a time. Use hasMoreImages, or a null from generateNextImage,
 * to detect the end.
 */
public interface ImageGenerator
{
    /**
     * The number of milliseconds to wait for any asynchronous 
     * command to be processed before timing out.
     */
    public static final long WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS = 
        30L*1000L;
    
    /**
     * Sentinel meaning no altitude was given. It is a marker, not a real altitude.
     */
    public static final double NO_ALTITUDE_SPECIFIED = -999999.0d;
    
    public void setRestoreComponentAfterImageCapture(boolean state);
    
    public void setImageDimensions(List<Dimension> dimensions);
    
    public void addComponentToImages(Component comp, int pos);
    
    /**
     * Returns next image in the internal queue of images, 
     * or null if there are no more images.
     * 
     * @return
     */
    public JadeiteImage generateNextImage() throws TimeoutException;
    
    
    /**
     * Returns an image that has been generated and cached.
     */
    public JadeiteImage getCachedImage();

    
    public boolean hasMoreImages();
    
    /**
     * Resets this image generator so that a new set of images can 
     * be generated.  It is not possible to reset an image generator
     * before all of its images have been generated.
     */
    public void reset();
    
}
