package edu.lorvalix.rap.util.geo;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * Representation of a longitude/latitude point.
 */
public class LonLatPoint
        implements Serializable, Comparable, GeoLocation {

    // Longitude is x axis
    private float _lon; 

    // Latitude is y axis
    private float _lat; 

    /**
     * Constructs a point at lat, lon of (0,0)
     */
    public LonLatPoint() {
        // Longitude is the x axis and latitude the y axis. Values are stored as float, so double
        // inputs lose precision.
        _lon = (float)0.0;
        _lat = (float)0.0;
    }

    public LonLatPoint(double lon, double lat) {
        _lon = (float) lon;
        _lat = (float) lat;
    }

    public LonLatPoint(float lon, float lat) {
        _lon = lon;
        _lat = lat;
    }

    /**
     * get distance of this point to the argument point
     *
     * @param point - other point in Lat/Lon
     *
     * @return distance from this point to argument point in miles
     *
     */
    public double distanceInMiles(LonLatPoint point) {
        return distanceInMiles(point.getLongitude(), point.getLatitude());
    }

    /**
     * get distance of this point to the argument point
     *
     * @param lon - other point lon
     * @param lat - other point lat
     *
     * @return distance from this point to argument point in miles
     * 
     */
    public double distanceInMiles(double lon, double lat) {

        // This uses the spherical law of cosines on a sphere of radius 3963.19 miles, and
        // 0.017453292519943295 is π/180.
        double h, x;

        double lat1 = getLatitude();
        double lat2 = lat;

        double lon1 = getLongitude();
        double lon2 = lon;

        // degrees to radians
        lat1 *= GeoConstants.DEGREES_TO_RADIANS;
        lat2 *= GeoConstants.DEGREES_TO_RADIANS;
        lon1 *= GeoConstants.DEGREES_TO_RADIANS;
        lon2 *= GeoConstants.DEGREES_TO_RADIANS;

        x = (Math.sin(lat1) * Math.sin(lat2)) + (Math.cos(lon1 - lon2) * Math.cos(lat1) * Math.cos(lat2));

        // sometimes x gets rounded slightly over 1.0 and gives NAN
        if (x > 1) {
            x = 1;
        }

        // clamp the negative side as well
        if (x < -1) {
            x = -1;
        }

        h = Math.acos(x);

        // radius of Earth in miles
        return GeoConstants.EARTH_RADIUS_IN_MILES * h;
    }


    /**
     * Given a start lon/lat point, starting heading, and distance off great circle, find the end lon/lat
     *
     * @param heading initial heading in degrees
     * @param distanceInKm distance off great circle in km
     * @return end LonLatPoint
     */
    public LonLatPoint getDestinationPoint(double heading, double distanceInKm) {

        // see also haversineDistance; 6371.204 is the radius of Earth in km

        double lat1 = getLatitude() * Math.PI/180;
        double lon1 = getLongitude() * Math.PI/180;
        heading = heading * Math.PI/180;

        double lat2 = Math.asin( Math.sin(lat1)*Math.cos(distanceInKm/GeoConstants.EARTH_RADIUS) +
              Math.cos(lat1)*Math.sin(distanceInKm/GeoConstants.EARTH_RADIUS)*Math.cos(heading) );

        double lon2 = lon1 + Math.atan2(Math.sin(heading)*Math.sin(distanceInKm/GeoConstants.EARTH_RADIUS)*Math.cos(lat1), 
                     Math.cos(distanceInKm/GeoConstants.EARTH_RADIUS)-Math.sin(lat1)*Math.sin(lat2));

        return new LonLatPoint(lon2 * 180 / Math.PI, lat2 * 180 / Math.PI);

    }


    /**
     * Given the destination point, calculate Great Circle bearing in degrees
     *
     * @param destinationPoint destination point
     * @return bearing in degrees
     */
    public double getBearing(LonLatPoint destinationPoint) {

        double lat1 = getLatitude() * Math.PI/180;
        double lat2 = destinationPoint.getLatitude() * Math.PI/180;
        double dLon = (destinationPoint.getLongitude() - getLongitude()) * Math.PI/180;       

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1)*Math.sin(lat2) -
              Math.sin(lat1)*Math.cos(lat2)*Math.cos(dLon);

        // atan2 gives -180..180 degrees measured clockwise from north, so westward bearings are
        // negative.
        double brng = Math.atan2(y, x);

        return brng * 180/Math.PI;

    }


    /**
     * Calculate Great Circle distance between two points
     *
     * @param point Given LonLatPoint destination
     * @return distance between stored lat/lon and destination in km
     */
    public double haversineDistance(LonLatPoint point) {
        return haversineDistance(point.getLongitude(), point.getLatitude());
    }

    /**
     * calculate distance between this and the given point
     *
     * @param lon - other point lon
     * @param lat - other point lat
     * @return distance between stored lat/lon and destination in km
     */
    public double haversineDistance(double lon, double lat) {

        double earthRadiusKm = GeoConstants.EARTH_RADIUS;       // radius of Earth in km

// force them to match variable names in Haversine formula

        double lat1 = getLatitude();
        double lat2 = lat;

        double lon1 = getLongitude();
        double lon2 = lon;


// convert all lat/long degrees to radians 
        lat1 = Math.toRadians(lat1);
        lon1 = Math.toRadians(lon1);
        lat2 = Math.toRadians(lat2);
        lon2 = Math.toRadians(lon2);

        double dlat = lat2 - lat1;
        double dlon = lon2 - lon1;

        // Math.abs keeps a tiny negative rounding result from reaching sqrt and producing NaN.
        double a = Math.abs( Math.pow(Math.sin (dlat/2.0),2.0) + 
            Math.cos(lat1)*Math.cos(lat2)*Math.pow(Math.sin (dlon/2.0),2.0) );

// force min and max to enforce -1/1 domain for asin inverse function
        double c = 2.0*Math.asin(Math.min(1.0,Math.sqrt(a)));

        return earthRadiusKm * c;
    }


    /**
     * convert an array of LonLatPoint objects into an array of
     * Point2D.Double objects.
     *
     * @param points array of LonLatPoint objects.
     * @return array of Point2D.Double objects.
     */
    public static Point2D.Double[] convert(LonLatPoint[] points) {
        Point2D.Double[] pointsDouble = new Point2D.Double[points.length];
        for (int i = 0; i < points.length; i++) {
            LonLatPoint point = points[i];
            pointsDouble[i] = convert(point);
        }
        return pointsDouble;
    }

    /**
     * converts a LonLatPoint object to a Point2D.Double object.
     *
     * @param point LonLatPoint object.
     * @return Point2D.Double object.
     */
    public static Point2D.Double convert(LonLatPoint point) {
        return new Point2D.Double(point.getLongitude(), point.getLatitude());
    }

    /**
     * convert an array of Point2D.Double objects into an array of
     * LonLatPoint objects.
     *
     * @param points array of Point2D.Double objects.
     * @return array of LonLatPoint objects.
     */
    public static LonLatPoint[] convert(Point2D.Double[] points) {
        LonLatPoint[] pointsConverted = new LonLatPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            Point2D.Double point = points[i];
            pointsConverted[i] = convert(point);
        }
        return pointsConverted;
    }

    /**
     * convert a Point2D.Double objects into a LonLatPoint object.
     *
     * @param point Point2D.Double objects.
     * @return LonLatPoint objects.
     */
    public static LonLatPoint convert(Point2D.Double point) {
        return new LonLatPoint(point.x, point.y);
    }

    /**
     * given a longitude value within -720 to +720,
     * fit it into a single 360 degree world.
     *
     * @param longitude longitude value.
     * @param longitudeOrigin longitude origin.
     * @return longitude value fitted into a single world.
     */
    public static float fit2World(float longitude, float longitudeOrigin) {
        float newLongitude = longitude;
        // Values outside [-720, 720) are returned unchanged. Otherwise the result lies in [origin,
        // origin + 360), so for example -190 with origin -180 becomes 170.
        if (newLongitude >= -720 && newLongitude < 720) {
            while (newLongitude < longitudeOrigin) {
                newLongitude += 360;
            }
            while (newLongitude >= longitudeOrigin+360) {
                newLongitude -= 360;
            }
        }
        return newLongitude; 
    }

    /**
     * gets this point's latitude.
     *
     * @return latitude.
     */
    public float getLatitude() {
        return _lat;
    }

    /**
     * gets this point's longitude.
     *
     * @return longitude.
     */
    public float getLongitude() {
        return _lon;
    }

    /**
     * sets this point's longitude.
     *
     * @param lon longitude.
     */
    public void setLongitude(double lon) {
        _lon = (float) lon;
    }

    /**
     * sets this point's latitude.
     *
     * @param lat latitude.
     */
    public void setLatitude(double lat) {
        _lat = (float) lat;
    }

    /**
     * set this point's latitude.
     *
     * @param lat latitude.
     */
    public void setLatitude(float lat) {
        _lat = lat;
    }

    /**
     * set this point's latitude & longitude based on the given point.
     *
     * @param llPoint lat lon point.
     */
    public void set(LonLatPoint llPoint) {
        setLatitude(llPoint.getLatitude());
        setLongitude(llPoint.getLongitude());
    }

    /**
     * sets the latitude & longitude for this point.
     *
     * @param longitude longitude.
     * @param latitude latitude.
     */
    public void set(float longitude, float latitude) {
        setLongitude(longitude);
        setLatitude(latitude);
    }

    /**
     * clones this point.
     *
     * @return cloned point.
     */
    public Object clone() {
        return new LonLatPoint(getLongitude(), getLatitude());
    }

    @Override
    public int hashCode() {
        // The hash comes from the same string form as toString, with negative zero written as
        // zero so that it agrees with equals.
        return ("[" + (_lon + 0.0f) + ", " + (_lat + 0.0f) + "]").hashCode();
    }

    /**
     * returns this object's String representation.
     *
     * @return String representation of this object.
     */
    public String toString() {
        return "[" + _lon + ", " + _lat + "]";
    }

    /**
     * checks on the equality of this point with another point.
     *
     * @param o some other point object.
     * @return true if equal; false otherwise.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof LonLatPoint)) {
            return false;
        }

        if (o == this) {
            return true;
        }

        LonLatPoint other = (LonLatPoint) o;
        // Floats are compared exactly with no tolerance, so points that differ only by rounding
        // are unequal.
        return other._lon == _lon && other._lat == _lat;
    }

    /**
     * compares this point with another point.
     */
    public int compareTo(Object c) {
        int scale = 1000;

        LonLatPoint other = (LonLatPoint) c;

        // The argument order makes the ordering descending, by longitude first and then by
        // latitude.
        int compare = Float.compare(other.getLongitude(), getLongitude());

        if (compare != 0) {
            return compare;
        }

        return Float.compare(other.getLatitude(), getLatitude());
    }

    /**
     * Convert the given longitude value (which may be outside the domain of -180/+180)
     * to an equivalent value within the domain of -180/+180.<br>
     *
     * @param lon a longitude value
     *
     * @return the adjusted value such that it resides within the domain of -180/+180
     */
    public static double scaleLongitude(double lon) {
        // For example, 190 becomes 370 % 360 = 10, and 10 - 180 = -170. Values from -180 to 180
        // are returned unchanged.
        if (lon > 180.0) {
            lon += 180.0;
            lon = lon % 360.0;
            lon -= 180.0;
        }
        else if (lon < -180.0) {
            lon += 180.0;
            // Java's % keeps the sign of the dividend, so the value is made positive, reduced, and
            // the sign restored. For example, -190 becomes 10, 10 - 180 = -170, and negating gives
            // 170.
            boolean neg = (lon < 0);
            if (neg) {
                lon *= -1;
            }
            lon = lon % 360.0;
            lon -= 180.0;
            if (neg) {
                lon *= -1;
            }
        }

        return lon;
    }
}
