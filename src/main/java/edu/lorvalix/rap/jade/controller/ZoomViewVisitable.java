/*
 * Lets an object be zoomed so it shows a given projected rectangle.
 */
package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.util.geo.ProjectedRect;

public interface ZoomViewVisitable
{
    public void setCurrentZoom ( ProjectedRect area );
}
