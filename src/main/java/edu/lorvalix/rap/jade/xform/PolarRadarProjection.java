/*
 * Converts longitude/latitude to range and azimuth about an origin point, and converts range and
 * azimuth back. setOrigin caches the origin colatitude with its sine and cosine, setRotation
 * caches the rotation in radians, and setElevationAngle scales range by the cosine of the
 * elevation. _project and _unproject return a NaN point while any cache they check is NaN.
 * _project wraps azimuths into a 360-degree window starting at the minimum azimuth. Rotation,
 * origin and minimum azimuth are read from and written to JDOM attributes.
 */
package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.math.MathX;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A polar coordinate system, invertible or not.
 */

public class PolarRadarProjection extends Projection
{
    /**
     * Attribute names; resolveXMLObjectRefs reads all four with getReqdAttribute, and toXML writes
     * each one that is not NaN.
     */
    public static final String ROTATION_ATTRIBUTE = "rotation";
    public static final String ORIGINLAT_ATTRIBUTE = "originLat";
    public static final String ORIGINLON_ATTRIBUTE = "originLon";
    public static final String MINAZ_ATTRIBUTE = "minAz";

    /**
     * Rotation starts NaN, so both transforms return NaN until setRotation is called; _minAz
     * defaults to -180, giving azimuths in [-180, 180).
     */
    private double _rotation = Double.NaN;
    private double _rotationRad = Double.NaN;
    private double _minAz = -180.0;
	
    /**
     * An elevation of 0 makes the cosine 1, so range passes through unchanged until
     * setElevationAngle is called.
     */
    private double _elevationDegrees = 0.0;
    private double _elevationRadians = 0.0;

    /**
     * Origin colatitude in radians, with its sine and cosine, set by setOrigin.
     */
    private double _originCoLat = Double.NaN;
    private double _sinOriginCoLat = Double.NaN;
    private double _cosOriginCoLat = Double.NaN;
	
    /**
     * Creates a Polar projection.
     */
    public PolarRadarProjection ()
    {
        super();
    }

    /**
     * Copy constructor.
     */
    public PolarRadarProjection (PolarRadarProjection copy)
    {
        super(copy);

        _rotation = copy._rotation;
        _rotationRad = copy._rotationRad;
        _minAz = copy._minAz;
        _elevationDegrees = copy._elevationDegrees;
        _elevationRadians = copy._elevationRadians;

        _originCoLat = copy._originCoLat;
        _sinOriginCoLat = copy._sinOriginCoLat;
        _cosOriginCoLat = copy._cosOriginCoLat;
    }

    /**
     * returns true if the 2 projections are inverse of each other.
     */
    public boolean isInverse (Xform o)
    {
        if (!(o instanceof PolarRadarProjection))
            return false;
                
        PolarRadarProjection other = (PolarRadarProjection) o;
		
        // Parameters must match within TINY_ANGLE and the inverted flags must differ; elevation is
        // compared only when both sides hold a number.
        if (Math.abs(_rotation - other._rotation) > TINY_ANGLE)
            return false;
		
        if (Math.abs(_originLon - other._originLon) > TINY_ANGLE)
            return false;
		
        if (Math.abs(_originLat - other._originLat) > TINY_ANGLE)
            return false;
		
        if (Math.abs(_minAz - other._minAz) > TINY_ANGLE)
            return false;
		
        if (!Double.isNaN(_elevationDegrees) && !Double.isNaN(other._elevationDegrees) &&
			Math.abs(_elevationDegrees - other._elevationDegrees) > TINY_ANGLE)
            return false;

        if (_isInverted == other._isInverted)
            return false;

        return true;
    }

    /**
     * returns whether this projection is linear
     */
    public boolean isLinear ()
    {
        return false;
    }

    /**
     * in is lon, lat; out is range and azimuth in degrees
     */	

    protected Point2D.Double _project (Point2D.Double srcPt, Point2D.Double dstPt)
    {
        Point2D.Double lonLat = new Point2D.Double(srcPt.x, srcPt.y);

        if (Double.isNaN(_sinOriginCoLat)  || Double.isNaN(_originCoLat) ||
            Double.isNaN(_cosOriginCoLat) || Double.isNaN(_originLon) ||
            Double.isNaN(_rotation) || Double.isNaN(_minAz))
            return new Point2D.Double(Double.NaN, Double.NaN);

        // latLonToRTheta takes the origin's cached colatitude terms and longitude, then the
        // point's latitude and longitude; index 0 is used as range and index 1 as a bearing in
        // radians.
        double[] rTheta =
            GeoConstants.latLonToRTheta(_originCoLat, _cosOriginCoLat, _sinOriginCoLat,
                                        _originLon, srcPt.y, srcPt.x);

        // Subtracting the rotation gives the azimuth relative to the rotated grid.
        double r = rTheta[0], theta = rTheta[1], gridTheta = theta - _rotationRad;

        // range along the elevation angle
        double x = r / Math.cos(_elevationRadians);

        // -180-180 -> _minAz - _minAz+360
        double y =  gridTheta * GeoConstants.RADIANS_TO_DEGREES;

        // One add or subtract of 360 wraps into [minAz, minAz + 360): with minAz -180, -190
        // becomes 170 and 200 becomes -160; a value more than one turn outside is left out of the
        // window.
        if (y < _minAz)
            y += 360.0;

        if (y >= 360 + _minAz)
            y -= 360.0;

        dstPt.x = x;
        dstPt.y = y;

        return dstPt;
    }

    /**
     * in is range and azimuth in degrees; out is lon, lat
     */
    protected Point2D.Double _unproject (Point2D.Double srcPt, Point2D.Double dstPt)
    {
        // Unlike _project, only the origin caches and the rotation are checked here.
        if (Double.isNaN(_sinOriginCoLat)  || Double.isNaN(_originCoLat) ||
            Double.isNaN(_cosOriginCoLat) || Double.isNaN(_rotation))
            return new Point2D.Double(Double.NaN, Double.NaN);

        double x = srcPt.x;
        double y = srcPt.y;

        GeoConstants.latLonToRTheta(_originCoLat, _cosOriginCoLat, _sinOriginCoLat,
                                    _originLon, srcPt.y, srcPt.x);

        // range along the elevation angle back to range on the plane
        double r = x * Math.cos(_elevationRadians);
        // The azimuth is converted to radians for latLonPlusRTheta, whose result holds latitude at
        // index 0 and longitude at index 1.
        double theta_rad = y * GeoConstants.DEGREES_TO_RADIANS;
		
        double[] lat_lon = GeoConstants.latLonPlusRTheta(_cosOriginCoLat, _sinOriginCoLat,
                                                         _originLonRad, r, theta_rad);

        double lat = lat_lon[0];
        double lon = lat_lon[1];
		
        // Longitude goes in x and latitude in y, the same layout _project takes as input.
        dstPt.x = lon;
        dstPt.y = lat;

        return dstPt;
    }

    /**
     * implementation of Object.equals()
     */
    public boolean equals (Object o)
    {
        if (o == this)
            return true;
        
        if (!(o instanceof PolarRadarProjection))
            return false;
            
        PolarRadarProjection other = (PolarRadarProjection) o;
		
        // Only origin, rotation, minimum azimuth and the inverted flag are compared. Elevation is
        // not.
        if (Double.doubleToLongBits(_originLat)
            != Double.doubleToLongBits(other._originLat))
            return false;
		
        if (Double.doubleToLongBits(_originLon)
            != Double.doubleToLongBits(other._originLon))
            return false;
        
        if (Double.doubleToLongBits(_rotation)
            != Double.doubleToLongBits(other._rotation))
            return false;
        
        if (Double.doubleToLongBits(_minAz)
            != Double.doubleToLongBits(other._minAz))
            return false;
        
        // Values are compared by exact bit pattern, unlike the TINY_ANGLE tolerance in isInverse.
        if (_isInverted != other._isInverted)
            return false;
        
        return true;
    }

    /**
     * implementation of Object.hashCode()
     */
    public int hashCode ()
    {
        // Mixes the superclass hash with rotation and minimum azimuth using the 17/37 pattern,
        // folding each double's 64 bits to 32 by XOR.
        int result = 17;
        
        result = 37 * result + super.hashCode();
        
        long lval = Double.doubleToLongBits(_rotation);
        result = 37 * result + (int) (lval ^ (lval >>> 32));
		
        lval = Double.doubleToLongBits(_minAz);
        result = 37 * result + (int) (lval ^ (lval >>> 32));
		
        return result;
    }

    /**
     * implementation of Object.clone()
     */
    public Object clone ()
    {
        // Cloning goes through the copy constructor, which also copies the cached colatitude,
        // sines and radians.
        return new PolarRadarProjection(this);
    }

    /** sets the rotation from 0 */
    public void setRotation (double val)
    {
        _rotation = val;
        // Radians are cached here so _project can subtract them for each point without converting.
        _rotationRad = _rotation * GeoConstants.DEGREES_TO_RADIANS;
    }
	
    /** sets the origin and precomputes its colatitude */

    public void setOrigin (Point2D.Double origin)
    {
        // The base call comes first because the colatitude below reads _originLat. An origin at
        // latitude 39.786 gives a colatitude of 50.214 degrees, stored in radians with its sine
        // and cosine.
        super.setOrigin(origin);

        _originCoLat = (90.0 - _originLat) * GeoConstants.DEGREES_TO_RADIANS;

        double[] sincos = MathX.sincos(_originCoLat);
        _sinOriginCoLat = sincos[0];
        _cosOriginCoLat = sincos[1];
    }

    /**
     * Lower edge of the azimuth window in _project; azimuths come out in [val, val + 360).
     */
    public void setMinAzimuth (double val)
    {
        _minAz = val;
    }

    /**
     * Degrees and radians are stored together; _project divides range by the cosine and _unproject
     * multiplies by it, so at 60 degrees a range of 50 becomes 100 and maps back to 50.
     */
    public void setElevationAngle (double degrees)
    {
        _elevationDegrees = degrees;
        _elevationRadians = degrees * GeoConstants.DEGREES_TO_RADIANS;
    }
	
    /**
     * returns a string representation of the object
     */
    public String toString ()
    {
        return new String(
            "PolarRadarProjection::: " + super.toString() +
            " Inverted: " + _isInverted);
    }

    /**
     * Overrides the util method to grab the xml attributes
     */
    public void resolveXMLObjectRefs (Element element, Map bucket) throws Exception
    {
        super.resolveXMLObjectRefs(element, bucket);

        // None of these setters reads a value another one sets, so the order of rotation, origin
        // and minimum azimuth does not matter.
        Attribute rotationAttr = JadeXMLUtils.getReqdAttribute(element, ROTATION_ATTRIBUTE);
        setRotation(rotationAttr.getDoubleValue());
        Attribute originLatAttr = JadeXMLUtils.getReqdAttribute(element, ORIGINLAT_ATTRIBUTE);
        Attribute originLonAttr = JadeXMLUtils.getReqdAttribute(element, ORIGINLON_ATTRIBUTE);
        // Point2D takes x as longitude and y as latitude, the layout _project expects.
        setOrigin(new Point2D.Double(originLonAttr.getDoubleValue(), originLatAttr.getDoubleValue()));
        Attribute minAzAttr = JadeXMLUtils.getReqdAttribute(element, MINAZ_ATTRIBUTE);
        setMinAzimuth(minAzAttr.getDoubleValue());
    }

    /**
     * returns a JDOM element representing this
     */
    public Element toXML (Map bucket)
    {
        Element element = super.toXML(bucket);
        if (null == element)
            return null;

        // NaN values are skipped rather than written as text.
        if (!Double.isNaN(_rotation))
            element.setAttribute(ROTATION_ATTRIBUTE, Double.toString(_rotation));
		
        if (!Double.isNaN(_originLat))
            element.setAttribute(ORIGINLAT_ATTRIBUTE, Double.toString(_originLat));
		
        if (!Double.isNaN(_originLon))
            element.setAttribute(ORIGINLON_ATTRIBUTE, Double.toString(_originLon));

        if (!Double.isNaN(_minAz))
            element.setAttribute(MINAZ_ATTRIBUTE, Double.toString(_minAz));
		
        return element;
    }

    /** simple test of xform and unxform */
    public static void main (String[] args)
    {
        // Runs both directions: the origin itself is transformed and back, then range 100 at
        // azimuth 270 is unprojected and reprojected; the results are computed but not printed.
        PolarRadarProjection proj = new PolarRadarProjection();

        proj.setOrigin(new Point2D.Double(-104.545, 39.786));
        proj.setRotation(0.0);
        proj.setMinAzimuth(-180.0);
        proj.setSpan(new XformSpaceSpan(SpaceType.WORLD, SpaceType.MODEL));

        Point2D.Double firstPoint = new Point2D.Double(-104.545, 39.786);
        Point2D.Double firstResult = proj.xform(firstPoint, new Point2D.Double());
        proj.unxform(firstResult, new Point2D.Double());

        Point2D.Double secondPoint = new Point2D.Double(100.0, 270.0);
        Point2D.Double secondResult = proj.unxform(secondPoint, new Point2D.Double());
        proj.xform(secondResult, new Point2D.Double());

        System.out.println("Whee");
    }
}
