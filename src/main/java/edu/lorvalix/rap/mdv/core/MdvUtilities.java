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
		int x = (int)((lon - grid_min_lon) / grid_dlon + 0.5);
		// Adding 0.5 before the int cast rounds to the nearest cell: lon -104.2, min -105, dlon
		// 0.5 gives x = 2.
		int y = (int)((lat - grid_min_lat) / grid_dlat + 0.5);
		return new Point(x,y);
	}
}
