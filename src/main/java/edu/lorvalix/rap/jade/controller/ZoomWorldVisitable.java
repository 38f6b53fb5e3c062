/*
 * Lets an object be zoomed so it shows an oriented longitude/latitude area.
 */
package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.util.geo.OrientedLonLatArea;

public interface ZoomWorldVisitable
{
    public void setCurrentZoom ( OrientedLonLatArea area );
}
