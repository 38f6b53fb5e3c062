/*
 * Wraps a LonLatArea as a feature geometry and answers every GeoArea query by delegating to it.
 * The string constants are the GML element names Feature walks to reach a polygon's coordinate
 * list.
 */
package edu.lorvalix.rap.jade.extensions.opengis.wfs.model;

import edu.lorvalix.rap.util.geo.GeoArea;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.geo.LonLatArea;

import java.awt.geom.Rectangle2D;
import java.util.List;

public class Polygon implements Geometry, GeoArea {
    /**
     * Matched against element local names only. The child lookups use the namespace of the Polygon
     * element itself.
     */
    public static final String POLYGON_ELEMENT_TYPE_NAME = "Polygon";
    public static final String EXTERIOR_ELEMENT_NAME = "exterior";
    public static final String LINEAR_RING_ELEMENT_NAME = "LinearRing";
    public static final String POS_LIST_ELEMENT_NAME = "posList";

    private LonLatArea _lonLatArea;

    public Polygon(LonLatArea lonLatArea) {
        this._lonLatArea = lonLatArea;
    }


    public LonLatArea getLonLatArea() {
        return this._lonLatArea;
    }

    @Override
    public List<GeoLocation> getPoints() {
        return _lonLatArea.getPoints();
    }

    @Override
    public Rectangle2D.Double getBounds() {
        return _lonLatArea.getBounds();
    }

    @Override
    public GeoLocation getCentroid() {
        return _lonLatArea.getCentroid();
    }
}
