package edu.lorvalix.rap.util118;

/**
 * Constants that are useful for GIS type of operations.
 */
public class GeoConstants
{
    /** The conversion factor for degrees to radians.
     */
    public final static double DEGREES_TO_RADIANS = Math.PI / 180.0;

    /** The conversion factor for radians to degrees.
     */
    public final static double RADIANS_TO_DEGREES = 57.29577951308092;

    /** 45 degrees in radians
     */
    public final static double RADIANS_45_DEGREES = Math.PI / 4.0;
    
    /**
     * Radius of the earth in miles
     */
    public static final double EARTH_RADIUS_IN_MILES = 3963.19;
    
}
