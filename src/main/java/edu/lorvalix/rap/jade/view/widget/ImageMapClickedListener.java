package edu.lorvalix.rap.jade.view.widget;

import java.util.EventListener;

/**
 * This notifies the gui that the image map has been clicked on.
 */

public interface ImageMapClickedListener extends EventListener
{
    /**
     * Clicked in on an image map.
     * @param imageMapClickedEvent that has been activated.
     */
    void imageMapClicked(ImageMapClickedEvent imageMapClickedEvent);
}
