/*
 * Builds custom AWT cursors by drawing an image centered on a transparent canvas of the toolkit's
 * preferred cursor size and passing that canvas to the toolkit. The URL variant loads the image
 * first, then takes the same path.
 */
package edu.lorvalix.rap.util.awt;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

/**
 * Helpers for building custom cursors.
 */
public class CursorUtils {

    /**
     * Loads the image from the resource through ImageUtilities, then delegates to the Image
     * overload, so the same centering and hot-spot rules apply.
     */
    public static Cursor getCustomCursor(Component component, URL resource, Point hotSpot, String name) {
        Image image = ImageUtilities.downloadImageFromRes(component, resource);
        return getCustomCursor(component, image, hotSpot, name);
    }

    /**
     * Centers the image in a cursor of the platform's best size; the hot spot
     * is shifted by the same offset. Returns null if custom cursors are not supported.
     */
    public static Cursor getCustomCursor(Component component, Image image, Point hotSpot, String name) {
        Cursor customCursor = null;
        int cursorImageWidth = image.getWidth(component);
        int cursorImageHeight = image.getHeight(component);

        Dimension bestSize = Toolkit.getDefaultToolkit().getBestCursorSize(cursorImageWidth, cursorImageHeight);
        // A best size of zero in either dimension means the toolkit offers no custom cursors, so
        // null is returned.
        if ((bestSize.getWidth() != 0.0) && (bestSize.getHeight() != 0.0)) {
                
            BufferedImage scaledCursorImage = new BufferedImage((int)bestSize.getWidth(), (int)bestSize.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics scaledImageGraphics = null;
                
            try {
                scaledImageGraphics = scaledCursorImage.getGraphics();
                    
                // The offsets center the image. For example, a 16x16 image on a 32x32 cursor gets
                // offsets 8,8, and a hot spot of 2,3 becomes 10,11.
                int horizOffset = (int)((bestSize.getWidth() - cursorImageWidth) / 2.0);
                int vertOffset = (int)((bestSize.getHeight() - cursorImageHeight) / 2.0);
                scaledImageGraphics.drawImage(image, horizOffset, vertOffset, component);
                // The caller's Point is moved in place, so it holds the shifted hot spot after the
                // call.
                hotSpot.translate(horizOffset, vertOffset);
                customCursor = Toolkit.getDefaultToolkit().createCustomCursor(scaledCursorImage, hotSpot, name);
            } finally {
                if (scaledImageGraphics != null) {
                    scaledImageGraphics.dispose();
                    scaledImageGraphics = null;
                }
            }
        }
        return customCursor;
    }
}
