package edu.lorvalix.rap.util.greatCircle;

import edu.lorvalix.rap.util.geo.LonLatPoint;

public class GreatCircle {
	
	/**
	 * Mean earth radius in kilometres; every range in and out of this class is in kilometres
	 * because of this value.
	 */
	public static final double EARTH_RADIUS = 6371.204;

	private static final double _TINY_ANGLE = 0.0001;
	private static final double _TINY_FLOAT = 1e-10;
	private static final double _TINY_DIST = 0.01;

    /**
     * Returns the range, bearing between two points.
     * 
     * @param lon1 Starting longitude
     * @param lat1 Starting latitude
     * @param lon2 Ending longitude
     * @param lat2 Ending latitude
     * @return A RangeBearing object containing the range, bearing
     * from the starting to ending point.
     */
    public static RangeBearing lonLat2RangeBearing(
            double lon1, double lat1, double lon2, double lat2)
    {
        // Latitudes become colatitudes (angle from the north pole) in radians, as the spherical
        // formulas below expect.
        lat1 = Math.toRadians(90.0 - lat1);
        lat2 = Math.toRadians(90.0 - lat2);
        double delon = Math.toRadians(lon2 - lon1);

        // Wraps the longitude difference into [-pi, pi]. For example, lon1 170 and lon2 -170 give
        // -340 degrees, which becomes +20.
        if (delon < -Math.PI)
            delon += (Math.PI * 2.0);
        if (delon > Math.PI)
            delon -= (Math.PI * 2.0);
        double tmp1 = Math.cos(lat1) * Math.cos(lat2) +
                      Math.sin(lat1) * Math.sin(lat2) * Math.cos(delon);
        // Rounding can push the cosine just outside [-1, 1], and acos would then return NaN.
        tmp1 = Math.max(tmp1, -1.0);
        tmp1 = Math.min(tmp1,  1.0);
        double darc  = Math.acos(tmp1);
        double range = darc * EARTH_RADIUS;
        double bearing;
        double denom = Math.sin(lat1) * Math.sin(darc);
        // At the north pole (colatitude below 0.0001 rad), or when the arc's sine is near zero
        // (same or opposite point), the bearing is undefined and is reported as 0.
        if ((Math.abs(lat1) <= _TINY_ANGLE) ||
            (Math.abs(denom) <= _TINY_FLOAT))
        {
            bearing = 0.0;
        }
        else
        {
            double tmp2 = (Math.cos(lat2) - Math.cos(lat1) * Math.cos(darc)) /
                           denom;
            if (tmp2 < -1.0) tmp2 = -1.0;
            if (tmp2 >  1.0) tmp2 = 1.0;
            bearing = Math.acos(tmp2);
        }
        // acos gives only 0 to 180 degrees, so westward targets get a negative sign; bearings run
        // from -180 to 180, clockwise from north.
        if (delon < 0.0 || delon > Math.PI)
            bearing *= -1.0;
        bearing  = Math.toDegrees(bearing);


        return (new RangeBearing(range, bearing));
    }

    
    /**
     * Adds a range, bearing pair to a starting point.
     * 
     * @param lon1 Starting longitude
     * @param lat1 Starting latitude
     * @param range Range from the starting point, in kilometers
     * @param bearing Bearing from the starting point, in degrees
     * @return A LonLatPoint object containing the longitude, latitude of the range,
     * bearing point from the starting point.
     */
    public static LonLatPoint lonLatPlusRangeBearing(
            double lon1, double lat1, double range, double bearing)
    {
        // Returns the input unchanged, so a zero step gives the exact start coordinates with no
        // trig rounding. Route sampling relies on this to match corner points.
        if (range == 0.0)
            return new LonLatPoint(lon1, lat1);
        // Angular distance in radians; 6371.204 km gives 1 rad.
        double darc = range / EARTH_RADIUS;
        double bearingRadians = Math.toRadians(bearing);
        double lon2          = 0.0;
        double cost          = Math.cos(bearingRadians);
        double colat1 = Math.toRadians(90.0 - lat1);
        lon1 = Math.toRadians(lon1);
        double xx = Math.cos(colat1) * Math.cos(darc) +
                    Math.sin(colat1) * Math.sin(darc) * cost;

        // Make sure that cosine argument is within (-1,1)
        xx = Math.max(xx, -1.0);
        xx = Math.min(xx,  1.0);
        double colat2    = Math.acos(xx);
        double lat2      = 90.0 - Math.toDegrees(colat2);
        double delta_lon = 0.0;
        double denom     = Math.sin(colat1) * Math.sin(colat2);

        // When either point is at a pole the longitude change is undefined and stays 0.
        if (Math.abs(denom) > _TINY_FLOAT)
        {
            double yy = (Math.cos(darc) - Math.cos(colat1) * Math.cos(colat2)) /
                         denom;
            // Make sure that cosine argument is within (-1,1)
            yy = Math.max(yy, -1.0);
            yy = Math.min(yy,  1.0);
            delta_lon = Math.acos(yy);
        }

        // acos gives only the size of the longitude change; a westward bearing (negative sine)
        // makes it negative.
        if (Math.sin(bearingRadians) < 0.0)
            delta_lon *= -1.0;
        lon2 = Math.toDegrees(lon1 + delta_lon);

        // A single wrap is enough because lon1 plus at most 180 degrees cannot go further than one
        // turn.
        if (lon2 < -180.0) lon2 += 360.0;
        if (lon2 >  180.0) lon2 -= 360.0;

        return new LonLatPoint(lon2, lat2);
    }
    
    

}
