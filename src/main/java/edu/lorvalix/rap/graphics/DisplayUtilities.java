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

	// Adding 0.5 before truncating rounds to the nearest cell for non-negative offsets, e.g. 2.6
	// cells gives 3; negative offsets truncate toward zero. y grows with latitude and is not
	// flipped.
	int x = (int)((lon-min_lon)/dlon + 0.5);
	int y = (int)((lat-min_lat)/dlat + 0.5);

	return(new Point(x, y));
    }

}
