/*
 * Mutable geographic point holding longitude and latitude in degrees, with great-circle distance
 * in miles and equality on both coordinates.
 */
package edu.lorvalix.rap.util118;

public class LonLatPoint
{
    protected double _lon, _lat;
    
    public LonLatPoint()
    {
	_lon = 0;
	_lat = 0;
    }
    
    public LonLatPoint(double lon, double lat)
    {
	_lon = lon;
	_lat = lat;
    }

    /** Calculate the distance from this point to another geographic point in miles.
     */
    public double distanceInMiles(LonLatPoint point) {
        return distanceInMiles(point.getLon(), point.getLat());
    }
    
    /** Calculate the distance from this point to another geographic point in miles.
     */
    public double distanceInMiles(double lon, double lat) {

 	double lat1 = getLat();
        double lat2 = lat;
        double lon1 = getLon();
        double lon2 = lon;

        // Trig functions need radians, so each coordinate is converted first; 90 degrees becomes
        // about 1.5708.
        lat1 *= GeoConstants.DEGREES_TO_RADIANS;
	lat2 *= GeoConstants.DEGREES_TO_RADIANS;
	lon1 *= GeoConstants.DEGREES_TO_RADIANS;
	lon2 *= GeoConstants.DEGREES_TO_RADIANS;
	
	// Spherical law of cosines gives the central angle, and Math.min caps rounding just above 1.0,
	// which would otherwise make acos return NaN for identical points.
	double distance = Math.acos( Math.min( 1.0, Math.sin( lat1 ) * Math.sin( lat2 )         
				     + Math.cos( lon1 - lon2 ) * Math.cos( lat1 ) * Math.cos( lat2 ) ) );	
	
	// Angle times earth radius gives the arc length; for example, 0.01 radians gives about 39.63
	// miles.
	return GeoConstants.EARTH_RADIUS_IN_MILES * distance;
            
    }
        
    public double getLat()
    {
	return _lat;
    }

    public double getLon()
    {
	return _lon;
    }

    public void setLon(double lon)
    {
	_lon = lon;
    }

    public void setLat(double lat)
    {
	_lat = lat;
    }

    public String toString() {
	return "LonLatPoint lon: " + _lon + " lat: " + _lat;
    }

    public boolean equals(Object o) {
	
	if ((o == null) || !(o instanceof LonLatPoint)){
	    return false;
	}	
	if (o == this) {
	    return true;
	}
	
	LonLatPoint other = (LonLatPoint) o;
	// Coordinates are compared with ==, so a point with a NaN coordinate equals only itself,
	// through the identity check above.
	if ( (other._lon == _lon) && (other._lat == _lat) ) {
	    return true;
	}
	return false;
    }
    
    public int hashCode() {
	return toString().hashCode();
    }

}
