package edu.lorvalix.rap.jade.model;

/**
 * Interface for an item that can be represented on a display.
 * 
 * XYZ values are expressed in the Geo coordinate system A 3 coordinate
 * representation of this item in the user's default Geospatial Coordinate
 * System.
 */

public interface POI
{
    /**
     * Return the x coordinate for this item.
     * @return the x coordinate in map X units.
     */
    public abstract double getX();

    /**
     * Return the y coordinate for this item.
     * @return the y coordinate in map Y units.
     */
    public abstract double getY();

    /**
     * Return the z coordinate for this item.
     * @return the z coordinate in map Z units.
     */
    public abstract double getZ();
}
