package edu.lorvalix.rap.jade.extensions.mdv.view.tool.inspect;

import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;

import java.awt.geom.Point2D;

/**
 * A post-renderer that shows data values at one lon/lat location.
 */
public interface IMdvValuesPostRenderer extends DLContainerViewPostRenderer
{
    /**
     * Sets the lon/lat location whose values are displayed.
     */
    public void setLonLatLocation(Point2D.Double latLonLocation);

    /**
     * Sets the lines of text describing the data values at the specific lat/lon
     * location.
     */
    public void setTextLines(String textLines[]);
}
