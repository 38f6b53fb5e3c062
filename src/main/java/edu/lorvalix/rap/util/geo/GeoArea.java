/*
 * Describes an area by its points, a bounding rectangle and a centroid.
 */
package edu.lorvalix.rap.util.geo;

import java.awt.geom.Rectangle2D;
import java.util.List;

public interface GeoArea {
    List<GeoLocation> getPoints();

    Rectangle2D.Double getBounds();

    GeoLocation getCentroid();
}
