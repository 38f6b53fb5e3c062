/*
 * Event carrying only its source, sent when the controller's current zoom level is set.
 */
package edu.lorvalix.rap.jade.controller;

import java.util.EventObject;

public class ZoomTreeControllerEvent extends EventObject
{

    public ZoomTreeControllerEvent(Object source)
    {
        super(source);
    }

}
