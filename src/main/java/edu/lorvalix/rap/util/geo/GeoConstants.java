package edu.lorvalix.rap.util.geo;

import java.util.logging.Logger;

/**
 * Shared constants and great-circle helpers on a sphere of radius EARTH_RADIUS km. The private
 * constructor keeps it from being instantiated.
 */
public class GeoConstants {
    /** The log. */
    public static final Logger _log = Logger.getLogger(GeoConstants.class.getName());

    /** Constant to convert degrees to radians. */
    public final static double DEGREES_TO_RADIANS = Math.PI / 180.0;

    /** Constant to convert radians to degrees. */
    public final static double RADIANS_TO_DEGREES = 57.29577951308092;

    public final static double RADIANS_45_DEGREES = Math.PI / 4.0;

    /** Approximate radius of earth in miles. */
    public final static double EARTH_RADIUS_IN_MILES = 3963.19;

    /** Degrees of longitude per km at the equator. */
    public final static double DEGREES_PER_KM_AT_EQUATOR = 8.992928e-3; // 1 / 111.198487

    /** Kilometers per longitude degree at the equator. */
    public static final double KM_PER_DEGREE_AT_EQUATOR = 111.198487;

    /** A tiny angle in degrees - .0001 degrees */
    public final static double TINY_ANGLE = 1.0e-4;

    /** A tiny distance in meters - .01 m */
    public final static double TINY_DIST = 1.0e-2;

    /** A tiny float that is not zero */
    public final static double TINY_FLOAT = 1.0e-10;

    /** The maximum radial distances from the center of the Earth, to the Equator. */
    public final static double EARTH_RADIUS = 6371.204;

    /** UTM Scale factor, on the central meridian. */
    public static final double UTM_SCALE_FACTOR = 0.9996;

    /** Kilometers per nautical mile. */
    public static final double KM_PER_NAUTICAL_MILE = 1.85196;

    /** Kilometers per statue mile. */
    public static final double KM_PER_STATUTE_MILE = 1.609344;

    public enum HEMISPHERE {
                            NORTH, SOUTH;

        /**
         * Returns the hemisphere associated with the specified latitude.
         *
         * @param lat the latitude
         *
         * @return the hemisphere associated with the specified latitude. Returns null if the latitude value is not in the
         *         range -90..90.
         */
        public static HEMISPHERE getHemisphereFromLat(Number lat) {
            // Both bounds are inclusive, so the equator (0) counts as NORTH. NaN fails every
            // comparison and falls through to the null branch. A null lat throws
            // NullPointerException.
            if (lat.doubleValue() >= 0.0 && lat.doubleValue() <= 90.0) {
                return NORTH;
            } else if (lat.doubleValue() < 0.0 && lat.doubleValue() >= -90.0) {
                return SOUTH;
            } else {
                _log.warning("Invalid latitude argument to HEMISPHERE.getHemisphereFromLat: " + lat);
                return null;
            }
        }
    }

    private GeoConstants() {
    }

    /**
     * Parameters passed in are in decimal degrees. Answers are in km and degrees.
     * @param lat1 1st lat
     * @param lon1 1st lon
     * @param lat2 2nd lat
     * @param lon2 2nd lon
     * @return an array of doubles, r, which is the distance in km, and theta, which is the azimuth.
     */
    public static double[] latLonToRTheta(double lat1, double lon1, double lat2, double lon2) {
        double r;
        double theta;
        double coLat1 = (90.0 - lat1) * DEGREES_TO_RADIANS;
        double coLat2 = (90.0 - lat2) * DEGREES_TO_RADIANS;
        double delon =
            (lon2 - lon1) * DEGREES_TO_RADIANS; // difference in lon

        if (delon < Math.PI) {
            delon += 2 * Math.PI;
        }
        if (delon > Math.PI) {
            delon -= 2 * Math.PI;
        }

        // Spherical law of cosines: the cosine of the central angle, from the two colatitudes and
        // the longitude difference.
        double xx = Math.cos(coLat1) * Math.cos(coLat2) + Math.sin(coLat1) * Math.sin(coLat2) * Math.cos(delon);

        // Rounding can push xx just past -1 or 1, where acos would return NaN, so it is clamped
        // first.
        if (xx < -1.0) {
            xx = -1.0;
        }
        if (xx > 1.0) {
            xx = 1.0;
        }
        double darc = Math.acos(xx); // central angle in rad between point 1 and point 2

        // Arc times radius gives km. For example, 0.01 rad * 6371.204 = 63.71 km.
        r = darc * EARTH_RADIUS; // surface or great circle distance (in km)

        // compute theta the angle between point 2 and due 'north' from point 1 (north pole)

        double therad;

        double denom = Math.sin(coLat1) * Math.sin(darc);

        // Theta is set to 0 when point 1 is within TINY_ANGLE of the north pole, or when
        // sin(coLat1) * sin(darc) is about zero. That covers coincident or antipodal points and a
        // point 1 at the south pole.
        if (!(Math.abs(coLat1) <= TINY_ANGLE) && !(Math.abs(denom) <= TINY_FLOAT)) {
            xx = (Math.cos(coLat2) - Math.cos(coLat1) * Math.cos(darc)) / denom;
            if (xx < -1.0) {
                xx = -1.0;
            }
            if (xx > 1.0) {
                xx = 1.0;
            }
            therad = Math.acos(xx);
        } else {
            therad = 0.0;
        }

        // acos only gives 0..PI, so a destination to the west gets a negative azimuth. Theta then
        // runs from -180 to 180.
        if (delon < 0.0 || delon > Math.PI) {
            therad *= -1.0;
        }

        theta = therad * RADIANS_TO_DEGREES; // degrees clockwise from north

        double[] ans = { r, theta };

        return ans;
    }

    /**
     * lon1, lat2 and lon2 are in decimal degrees, coLat1 is in radians. Answers are in km and radians. This is a
     * version of latLonToRTheta which allows the caller to pass cos and sin as necessary for performance reasons.
     * @param coLat1 1st lat, in 90 - latDegs
     * @param cosCoLat1 cos( coLat1 )
     * @param sinCoLat1 sin( coLat1 )
     * @param lon1 1st lon
     * @param lat2 2nd lat
     * @param lon2 2nd lon
     * @return an array of doubles, r, which is the distance in km, and theta, which is the azimuth.
     */
    public static double[] latLonToRTheta(double coLat1, double cosCoLat1, double sinCoLat1, double lon1, double lat2,
                                          double lon2) {
        // Same math as the degree version, but theta is returned in radians. The cos and sin of
        // coLat1 come from the caller so they can be reused across calls.
        double r;
        double theta;

        double coLat2 = (90.0 - lat2) * DEGREES_TO_RADIANS;
        double cosCoLat2 = Math.cos(coLat2);
        double sinCoLat2 = Math.sin(coLat2);
        double delon =
            (lon2 - lon1) * DEGREES_TO_RADIANS; // difference in lon

        // Wrap the longitude difference into [-PI, PI] so that the shorter way round sets the sign
        // of theta. For example, lon1 = 170 and lon2 = -170 give -340 deg, which wraps to +20 deg
        // (east).
        if (delon < -Math.PI) {
            delon += 2 * Math.PI;
        }
        if (delon > Math.PI) {
            delon -= 2 * Math.PI;
        }

        double xx = (cosCoLat1 * cosCoLat2) + (sinCoLat1 * sinCoLat2) * Math.cos(delon);

        if (xx < -1.0) {
            xx = -1.0;
        }
        if (xx > 1.0) {
            xx = 1.0;
        }
        double darc = Math.acos(xx); // central angle in rad between point 1 and point 2

        r = darc * EARTH_RADIUS; // surface or great circle distance (in km)

        // compute theta the angle between point 2 and due 'north' from point 1 (north pole)

        double therad;

        double denom = sinCoLat1 * Math.sin(darc);

        // coLat1 is only read in this test, so it must agree with cosCoLat1 and sinCoLat1.
        if (!(Math.abs(coLat1) <= TINY_ANGLE) && !(Math.abs(denom) <= TINY_FLOAT)) {
            xx = (cosCoLat2 - (cosCoLat1 * Math.cos(darc))) / denom;
            if (xx < -1.0) {
                xx = -1.0;
            }
            if (xx > 1.0) {
                xx = 1.0;
            }
            therad = Math.acos(xx);
        } else {
            therad = 0.0;
        }

        if (delon < 0.0 || delon > Math.PI) {
            therad *= -1.0;
        }

        theta = therad; // radians clockwise from north

        double[] ans = { r, theta };

        return ans;
    }

    /**
     * Given lat1, lon1 returns lat2, lon2 that is r km and theta degrees from lat1,lon1.
     * @param lat1 lat of 1st point
     * @param lon1 lon of 1st point
     * @param r distance in km
     * @param theta azimuth, 0 = N, 90 = E, 180 = S, 270 = W
     * @return array of lat2, lon2
     */
    public static double[] latLonPlusRTheta(double lat1, double lon1, double r, double theta) {
        double coLat2;
        double coLat1;
        double lat2, lon2;
        double denom;
        double deltaLon;

        // For example, r = 100 km gives 100 / 6371.204 = 0.0157 rad.
        double darc = r / EARTH_RADIUS; // convert r (km) into an arc angle in radians
        double therad = theta * DEGREES_TO_RADIANS; // convert theta to radians

        double cost = Math.cos(therad);

        coLat1 = (90.0 - lat1) * DEGREES_TO_RADIANS; // no problem if -y in 90-y

        // Colatitude of the destination, by the spherical law of cosines.
        double xx = (Math.cos(coLat1) * Math.cos(darc)) + (Math.sin(coLat1) * Math.sin(darc) * cost);

        if (xx < -1.0) {
            xx = -1.0;
        }
        if (xx > 1.0) {
            xx = 1.0;
        }
        coLat2 = Math.acos(xx);

        lat2 = 90.0 - (coLat2 * RADIANS_TO_DEGREES);

        denom = Math.sin(coLat1) * Math.sin(coLat2);

        // When either point is at a pole the longitude change is undefined, so longitude is left
        // unchanged.
        if (Math.abs(denom) <= TINY_FLOAT) {
            deltaLon = 0;
        } else {
            xx = (Math.cos(darc) - (Math.cos(coLat1) * Math.cos(coLat2))) / denom;
            if (xx < -1.0) {
                xx = -1.0;
            }
            if (xx > 1.0) {
                xx = 1.0;
            }
            deltaLon = Math.acos(xx);
        }

        // acos gives only 0..PI. Azimuths whose sine is negative (180..360) move west.
        if (Math.sin(therad) < 0.0) {
            deltaLon *= -1.0;
        }

        lon2 = lon1 + (deltaLon * RADIANS_TO_DEGREES);

        // ensure that y-lon_2 in [-180,180]
        if (lon2 < -180.0) {
            lon2 += 360.0;
        }
        if (lon2 > 180.0) {
            lon2 -= 360.0;
        }

        double[] ans = { lat2, lon2 };
        return ans;
    }

    /**
     * Given lat1, lon1 returns lat2, lon2 that is r km and theta degrees from lat1,lon1. This is a version of
     * latLonPlusRTheta which allows the caller to pass cos and sin as necessary for performance reasons.
     * @param cosCoLat1 cos( 90 - latDegs )
     * @param sinCoLat1 sin( 90 - latDegs )
     * @param lon1Rad lon of 1st point
     * @param r distance in km
     * @param thetaRad azimuth, 0 = N, 90 = E, 180 = S, 270 = W
     * @return array of lat2, lon2
     */
    public static double[] latLonPlusRTheta(double cosCoLat1, double sinCoLat1, double lon1Rad, double r,
                                            double thetaRad) {
        // lon1Rad and thetaRad are in radians, while the returned lat and lon are in degrees, as
        // in the other version.
        double lat2, lon2;
        double coLat2, cosCoLat2, sinCoLat2;
        double deltaLon;
        double denom;

        double darc = r / EARTH_RADIUS; // convert r (km) into an arc angle in radians

        double cost = Math.cos(thetaRad);

        double xx = (cosCoLat1 * Math.cos(darc)) + sinCoLat1 * Math.sin(darc) * cost;

        if (xx < -1.0) {
            xx = -1.0;
        }
        if (xx > 1.0) {
            xx = 1.0;
        }
        coLat2 = Math.acos(xx);
        cosCoLat2 = Math.cos(coLat2);
        sinCoLat2 = Math.sin(coLat2);

        lat2 = 90.0 - coLat2 * RADIANS_TO_DEGREES;

        denom = sinCoLat1 * sinCoLat2;

        if (Math.abs(denom) <= TINY_FLOAT) {
            deltaLon = 0;
        } else {
            xx = (Math.cos(darc) - cosCoLat1 * cosCoLat2) / denom;
            if (xx < -1.0) {
                xx = -1.0;
            }
            if (xx > 1.0) {
                xx = 1.0;
            }
            deltaLon = Math.acos(xx);
        }

        if (Math.sin(thetaRad) < 0.0) {
            deltaLon *= -1.0;
        }

        // lon1Rad is in radians, so the sum is converted to degrees once, here.
        lon2 = (lon1Rad + deltaLon) * RADIANS_TO_DEGREES;

        // ensure that y-lon_2 in [-180,180]
        if (lon2 < -180.0) {
            lon2 += 360.0;
        }
        if (lon2 > 180.0) {
            lon2 -= 360.0;
        }

        double[] ans = { lat2, lon2 };
        return ans;
    }

    /**
     * Prints both latLonToRTheta variants for one pair of points. The first reports theta in
     * degrees, the second in radians.
     */
    public static void main(String[] args) {
        double[] rTheta;

        double lat1 = 39.786;
        double lon1 = -104.545;
        double lat2 = 16.281;
        double lon2 = -126.1378;

        // C version.
        rTheta = latLonToRTheta(lat1, lon1, lat2, lon2);
        System.out.println("C short version: r=" + rTheta[0] + ", theta=" + rTheta[1]);

        // C++ version.
        double lat1Rad = lat1 * DEGREES_TO_RADIANS;
        double coLat1 = (90.0 - lat1) * DEGREES_TO_RADIANS;
        double cosCoLat1 = Math.cos(coLat1);
        double sinCoLat1 = Math.sin(coLat1);
        rTheta = latLonToRTheta(coLat1, cosCoLat1, sinCoLat1, lon1, lat2, lon2);
        System.out.println("C++ long version: coLat=" + coLat1 + ", " + "cosCoLat1=" + cosCoLat1 + ", " + "sinCoLat1="
                           + sinCoLat1 + ", " + "r=" + rTheta[0] + ", " + "theta=" + rTheta[1]);
    }
}
