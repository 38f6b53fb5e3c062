package edu.lorvalix.rap.jade.view.legend;

import java.util.EventObject;

/**
 * An event object to encapsulate the changing ColorScale object
 */
public class ColorScaleEvent
  extends EventObject {

    // Instance Methods

    /**
     * Construct a ColorScale event.
     * @param source the source of the event
     */
    public ColorScaleEvent(ColorScale source) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }

    /**
     * Return the ColorScale that is associated with this event.
     * @return the ColorScale
     */
    public ColorScale getColorScale() {
        // The cast always succeeds because the constructor accepts only a ColorScale.
        return (ColorScale)getSource();
    }

}
