/*
 * Wraps a controller as the event source so listeners can get it back typed as ControllerIF.
 */
package edu.lorvalix.rap.jade.controller;

import java.util.EventObject;

/**
 *
 * <p>The root of all controller events</p>
 *
 *
 */
public class ControllerEvent extends EventObject {

    public ControllerEvent(ControllerIF source) {
        super(source);
    }


    public ControllerIF getController() {
        // The cast holds because the only constructor accepts a ControllerIF as the source.
        return (ControllerIF) getSource();
    }
}
