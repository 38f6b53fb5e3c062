package edu.lorvalix.rap.mdv.core;

import java.awt.Point;

/**
 * This class collects together certain MDV utility methods.
 *
 */
public class MdvUtilities
{
	public static Point latLonToXY(float lat, float lon, float grid_min_lat, float grid_min_lon, float grid_dlat, float grid_dlon)
	{
		// Calculate x and y on the grid.
		int x = Math.round((lon - grid_min_lon) / grid_dlon);
		// Math.round rounds to the nearest cell, also below the origin: lon -104.2, min -105, dlon
		// 0.5 gives x = 2.
		int y = Math.round((lat - grid_min_lat) / grid_dlat);
		return new Point(x,y);
	}
}
