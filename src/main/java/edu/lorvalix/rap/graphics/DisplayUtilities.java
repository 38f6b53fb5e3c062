package edu.lorvalix.rap.graphics;

import java.awt.Point;

/**
 * Display related utilities
 */

public class DisplayUtilities {

    /**
     * Convert latitude and longitude coordinates to pixel coordinates
     * @param lat the latitude
     * @param lon the longitude
     * @param min_lat the minimum grid latitude
     * @param min_lon the minimum grid longitude
     * @param dlat the grid delta latitude
     * @param dlon the grid delta longitude
     * @return the pixel coordinate as a Point object
     */
    
    public static Point latLonToXY( float lat, float lon,
			   float min_lat, float min_lon,
			   float dlat, float dlon) {

	// Math.round rounds to the nearest cell, e.g. 2.6 cells gives 3 and -0.7 gives -1. y grows
	// with latitude and is not flipped.
	int x = Math.round((lon-min_lon)/dlon);
	int y = Math.round((lat-min_lat)/dlat);

	return(new Point(x, y));
    }

}
