/*
 * A geographic location that also flags whether it ends a segment.
 */
package edu.lorvalix.rap.util.geo;

public interface DiscontLonLatPoint extends GeoLocation {
    boolean isEndOfSegment();
}
