package edu.lorvalix.rap.util.awt;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

/**
 * Helpers for loading images.
 */
public class ImageUtilities {

    /**
     * Loads the image at the resource URL and waits until it is fully loaded, so its width and
     * height are known on return. The component is only needed by the MediaTracker.
     * Returns null if the wait is interrupted.
     */
    public static Image downloadImageFromRes(Component component, URL resource) {
        Image image = Toolkit.getDefaultToolkit().getImage(resource);
        MediaTracker tracker = new MediaTracker(component);
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            return null;
        }
        return image;
    }
}
