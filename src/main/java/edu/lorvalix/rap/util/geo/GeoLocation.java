package edu.lorvalix.rap.util.geo;

/**
 * A point whose coordinates are floats in decimal degrees.
 */
public interface GeoLocation {
    /**
     * @return The latitude, in decimal degrees.
     */
    float getLatitude();

    /**
     * @return The longitude, in decimal degrees.
     */
    float getLongitude();
}
