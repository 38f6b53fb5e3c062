/*
 * Converts longitude/latitude points in degrees to a plane as seen from a viewpoint at distance
 * _perspRadius from the Earth's center, and converts plane points back. setOrigin and
 * setPerspRadius both call _recalculateValues, which caches the sine and cosine of the origin
 * latitude and the ratio _p; it does nothing while the origin or radius is NaN. _project and
 * _unproject read those cached values, so the origin and radius must be changed through these
 * setters. XML loading requires originLat, originLon and perspRadius and accepts an optional
 * offset pair, and toXML writes each non-NaN value under the same names.
 */
package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.math.MathX;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class VerticalPerspectiveProjection extends Projection
{
    //================================================================
    // Constants
    //================================================================
    // Attribute names used in the XML definition.
    public static final String ORIGIN_LAT_ATTRIBUTE =
	"originLat";
    public static final String ORIGIN_LON_ATTRIBUTE =
	"originLon";
    public static final String PERSP_RADIUS_ATTRIBUTE =
	"perspRadius";
    public static final String OFFSET_LAT_ATTRIBUTE =
	"offsetLat";
    public static final String OFFSET_LON_ATTRIBUTE =
	"offsetLon";

    //================================================================
    // Private Members
    //================================================================
    // The perspective radius (distance of the viewpoint from the
    //   center of the earth).
    private double _perspRadius = Double.NaN;

    // Other pre-computed values used in the projection equations.
    private double _p = Double.NaN;
    /**
     * These are filled only by _recalculateValues from _originLatRad and stay NaN until both the
     * origin and the radius are set.
     */
    private double _sinOriginLat = Double.NaN;
    private double _cosOriginLat = Double.NaN;

    //================================================================
    // Constructors, Clone, Equals, HashCode, toString
    //================================================================
    public VerticalPerspectiveProjection()
    {
    }

    public VerticalPerspectiveProjection(VerticalPerspectiveProjection copy)
    {
	// The cached _p and the origin sine and cosine are copied as well, so the copy can project
	// without calling _recalculateValues.
	super(copy);
	_perspRadius = copy._perspRadius;
	_p = copy._p;
	_sinOriginLat = copy._sinOriginLat;
	_cosOriginLat = copy._cosOriginLat;
    }

    //================================================================
    // isInverse, isLinear (defined for Xform)
    //================================================================
    // Check if object is an inverse of this object (i.e. does it
    //   have opposite isInverted value but equivalent parameters)?
    public boolean isInverse(Xform o)
    {
	// An inverse must be the same type, match the origin within TINY_ANGLE and the perspective
	// radius within an absolute 0.0001, and have the opposite _isInverted flag.
	if (!(o instanceof VerticalPerspectiveProjection))
	{
	    return false;
	}

	VerticalPerspectiveProjection other =
	    (VerticalPerspectiveProjection)o;

	if (Math.abs(_originLon - other._originLon) > TINY_ANGLE)
	{
	    return false;
	}
	if (Math.abs(_originLat - other._originLat) > TINY_ANGLE)
	{
	    return false;
	}
	if (Math.abs(_perspRadius - other._perspRadius) > 0.0001)
	{
	    return false;
	}
	if (_isInverted == other._isInverted)
	{
	    return false;
	}

	return true;
    }

    // Test whether this mapping is linear.
    public boolean isLinear()
    {
	// The perspective formulas are nonlinear, so this is false.
	return false;
    }

    //================================================================
    // _project, _unproject (defined for Projection)
    //================================================================
    // Project a lon-lat point onto a plane.
    protected Point2D.Double _project(Point2D.Double srcPt,
				      Point2D.Double dstPt)
    {
	// Until the origin and perspective radius are set, the cached values are not valid, so a new
	// NaN point is returned and dstPt is left unchanged.
	if ((Double.isNaN(_originLat)) ||
	    (Double.isNaN(_originLon)) ||
	    (Double.isNaN(_perspRadius)))
	{
	    return new Point2D.Double(Double.NaN, Double.NaN);
	}

	// OK to short circuit the origin?
	if ((srcPt.y == _originLat) && (srcPt.x == _originLon))
	{
	    // At the origin cos_c and kk would both be 1, but x and y come out zero either way, so
	    // only the false offsets remain.
	    dstPt.x = _falseEasting;
	    dstPt.y = _falseNorthing;
	    return dstPt;
	}

	// Ok, have to do the necessary work.
	double lat_rad = (srcPt.y * GeoConstants.DEGREES_TO_RADIANS);
	double lon_rad = (srcPt.x * GeoConstants.DEGREES_TO_RADIANS);

	double[] sincos = MathX.sincos(lat_rad);
	double sin_lat = sincos[0];
	double cos_lat = sincos[1];

	double delta_lon_rad = (lon_rad - _originLonRad);
	sincos = MathX.sincos(delta_lon_rad);
	double sin_delta_lon = sincos[0];
	double cos_delta_lon = sincos[1];

	// cos_c is the cosine of the angular distance between the point and the origin, by the
	// spherical law of cosines: it is 1 at the origin and 0 for a point 90 degrees away.
	double cos_c =
	    _sinOriginLat * sin_lat +
	    _cosOriginLat * cos_lat * cos_delta_lon;
	double denom = _p - cos_c;

	// denom is zero only when cos_c equals _p; that case is mapped to the false origin instead of
	// dividing by zero below.
	if (denom == 0)
	{
	    dstPt.x = _falseEasting;
	    dstPt.y = _falseNorthing;
	    return dstPt;
	}

	double p_minus_1 = (_p - 1.0);
	// kk is the scale factor (p - 1)/(p - cos c); it is 1 at the origin, and with p = 2 a point 90
	// degrees away gets (2 - 1)/(2 - 0) = 0.5.
	double kk = (p_minus_1 / denom);
	double rk = GeoConstants.EARTH_RADIUS * kk;

	// x_proj = (R * k * cos_lat * sin(lon - theta_origin)
	// y_proj = (R * k * [cos(theta_origin) * sin_lat -
	//                    sin(theta_origin) * cos_lat *
	//                    cos(lon - theta_origin)])
	double xx = rk * cos_lat * sin_delta_lon;
	// On the origin meridian cos_delta_lon is 1, so the bracket reduces to sin(lat - originLat)
	// and y there depends only on the latitude difference.
	double yy = rk * (_cosOriginLat * sin_lat -
			  _sinOriginLat *
			  cos_lat *
			  cos_delta_lon);

	dstPt.x = (xx + _falseEasting);
	dstPt.y = (yy + _falseNorthing);

	return dstPt;
    }

    // Unproject a point back onto the lon-lat grid.
    protected Point2D.Double _unproject(Point2D.Double srcPt,
				      Point2D.Double dstPt)
    {
	// This is the same guard as in _project: it returns a new NaN point and leaves dstPt
	// unchanged.
	if ((Double.isNaN(_originLat)) ||
	    (Double.isNaN(_originLon)) ||
	    (Double.isNaN(_perspRadius)))
	{
	    return new Point2D.Double(Double.NaN, Double.NaN);
	}

	// Distances are measured from the false origin, which reverses the offsets that _project added
	// last.
	double x = (srcPt.x - _falseEasting);
	double y = (srcPt.y - _falseNorthing);
	double rho = Math.sqrt((x * x) + (y * y));

	// The center of the plane maps back to the origin.
	if (rho == 0.0)
	{
	    // Besides giving the exact answer, returning here avoids the divisions by rho further
	    // down.
	    dstPt.x = _originLon;
	    dstPt.y = _originLat;
	    return dstPt;
	}

	double p_minus_1 = _p - 1.0;
	double p_plus_1 = _p + 1.0;

	// If the square-root argument goes negative for a large rho, Math.sqrt returns NaN, and that
	// NaN carries through asin and atan2 into the latitude and longitude.
	double term1 = (_p - Math.sqrt(1.0 -
				       ((rho * rho) * p_plus_1) /
				       ((4.059224040961599e+07) * p_minus_1)));
	// term2 is R(p - 1)/rho and term3 is term2 + 1/term2; term1/term3 gives sin c, so Math.asin
	// recovers the angle c used by the formulas below.
	double term2 = (GeoConstants.EARTH_RADIUS * p_minus_1 / rho);
	double term3 = (term2 + 1.0 / term2);
	double cc = Math.asin(term1 / term3);
	double[] sincos;
	sincos = MathX.sincos(cc);
	double sin_cc = sincos[0];
	double cos_cc = sincos[1];

	// lat_proj = asin( cos(c)*sin(lat_origin) +
	//                  y*sin(c)*cos(lat_origin) / rho
        // lon_proj = lon_origin +
	//            atan2( x*sin(c),
        //                   rho*cos(lat_origin)*cos(c) -
	//                   y*sin(lat_origin)*sin(c) )
	//

	double lat_rad = Math.asin(cos_cc * _sinOriginLat +
				   (y * sin_cc * _cosOriginLat) / rho);

	// atan2 uses the signs of both of its arguments, so points east or west of the origin and on
	// either side of it get the right quadrant.
	double lon_rad = _originLonRad +
	    Math.atan2(x * sin_cc, (rho * _cosOriginLat * cos_cc) -
		       (y * _sinOriginLat * sin_cc));

	dstPt.x = (lon_rad * GeoConstants.RADIANS_TO_DEGREES);
	dstPt.y = (lat_rad * GeoConstants.RADIANS_TO_DEGREES);

	// Keep the longitude within range and relative to the origin.
	dstPt.x = conditionRange180(dstPt.x);
	dstPt.x = conditionLon2Origin(dstPt.x);

	return dstPt;
    }

    //================================================================
    // equals, hashCode, clone (defined for Object)
    //================================================================

    // Test for equality with another object.
    public boolean equals(Object o)
    {
	if (o == this)
	{
	    return true;
	}

	if (!(o instanceof VerticalPerspectiveProjection))
	{
	    return false;
	}

	VerticalPerspectiveProjection other =
	    (VerticalPerspectiveProjection)o;

	// Bit comparison treats NaN as equal to NaN and 0.0 as different from -0.0; the false
	// easting/northing and the cached values are not compared, since the cached ones are computed
	// from the compared origin and radius.
	if (Double.doubleToLongBits(_originLat) !=
	    Double.doubleToLongBits(other._originLat))
	{
	    return false;
	}
	if (Double.doubleToLongBits(_originLon) !=
	    Double.doubleToLongBits(other._originLon))
	{
	    return false;
	}
	if (Double.doubleToLongBits(_perspRadius) !=
	    Double.doubleToLongBits(other._perspRadius))
	{
	    return false;
	}
	if (Double.doubleToLongBits(_offsetLat) !=
	    Double.doubleToLongBits(other._offsetLat))
	{
	    return false;
	}
	if (Double.doubleToLongBits(_offsetLon) !=
	    Double.doubleToLongBits(other._offsetLon))
	{
	    return false;
	}
	if (_isInverted != other._isInverted)
	{
	    return false;
	}

	return true;
    }

    // Combine the parent's hash code with the perspective radius.
    public int hashCode()
    {
	// Each 64-bit double is folded into an int by xor-ing its high and low halves, and the result
	// is combined with the parent's hash in the 17/37 pattern.
	int result = 17;
	result = 37 * result + super.hashCode();

	long lval;
	lval = Double.doubleToLongBits(_perspRadius);
	result = 37 * result + (int)(lval ^ (lval >>> 32));

	return result;
    }

    // Create a copy of this object.
    public Object clone()
    {
	// The copy constructor builds the new object, so the cached values come along and need not be
	// recomputed.
	return new VerticalPerspectiveProjection(this);
    }

    //================================================================
    // Interface to Private Members
    //================================================================
    public void setOrigin(Point2D.Double origin)
    {
	// This overrides the parent setter only to refresh the cached sine, cosine and _p after the
	// origin changes.
	super.setOrigin(origin);
	_recalculateValues();
    }

    public void setPerspRadius(double val)
    {
	// _p is recomputed at once, so a new radius takes effect on the next projection; a NaN radius
	// leaves the cache as it was.
	_perspRadius = val;
	_recalculateValues();
    }

    public double getPerspRadius()
    {
	return _perspRadius;
    }

    //================================================================
    // toString (defined for Xform)
    //================================================================
    public String toString()
    {
	// Only the inversion flag is added to the parent's text; the perspective radius does not
	// appear.
	return new String("VerticalPerspectiveProjection::: " +
			  super.toString() +
			  " Inverted: " +
			  _isInverted);
    }

    //================================================================
    // XML Methods
    //================================================================
    public void resolveXMLObjectRefs(Element element, Map bucket)
	throws Exception
    {
	// Resolve parent class's references first.
	//
	super.resolveXMLObjectRefs(element, bucket);

	//........................................
	// Process the reqd originLat and
	//   originLon and perspRadius attributes.
	//
	Attribute origin_lat_attr =
	    JadeXMLUtils.getReqdAttribute(element,
					  ORIGIN_LAT_ATTRIBUTE);
	Attribute origin_lon_attr =
	    JadeXMLUtils.getReqdAttribute(element,
					  ORIGIN_LON_ATTRIBUTE);
	// The origin is set before perspRadius, so for a new object the first _recalculateValues call
	// returns early on the NaN radius and the second call fills the cache.
	setOrigin(new Point2D.Double(origin_lon_attr.getDoubleValue(),
				     origin_lat_attr.getDoubleValue()));
	Attribute persp_radius_attr =
	    JadeXMLUtils.getReqdAttribute(element,
					  PERSP_RADIUS_ATTRIBUTE);
	// perspRadius is required like the origin, and getDoubleValue throws when the value is not a
	// number.
	setPerspRadius(persp_radius_attr.getDoubleValue());

	//........................................
	// Get the optional offsetLat and offsetLon attributes.
	//
	Attribute offset_lat_attr =
	    element.getAttribute(OFFSET_LAT_ATTRIBUTE);
	Attribute offset_lon_attr =
	    element.getAttribute(OFFSET_LON_ATTRIBUTE);
	// The offset origin is set only when both attributes are present and both are non-NaN; a lone
	// offsetLat or offsetLon is ignored.
	if ((offset_lat_attr != null) && (offset_lon_attr != null))
	{
	    double offset_lat;
	    double offset_lon;
	    offset_lat = offset_lat_attr.getDoubleValue();
	    offset_lon = offset_lon_attr.getDoubleValue();
	    if (!Double.isNaN(offset_lat) && !Double.isNaN(offset_lon))
	    {
		setOffsetOrigin(new Point2D.Double(offset_lon,
						   offset_lat));
	    }
	}
    }

    public Element toXML(Map bucket)
    {
	Element element;
	// If the parent produced no element, null is returned and no attributes are added.
	element = super.toXML(bucket);
	if (null == element)
	{
	    return null;
	}

	if (!Double.isNaN(_originLat))
	{
	    element.setAttribute(ORIGIN_LAT_ATTRIBUTE,
				 Double.toString(_originLat));
	}

	if (!Double.isNaN(_originLon))
	{
	    element.setAttribute(ORIGIN_LON_ATTRIBUTE,
				 Double.toString(_originLon));
	}

	// perspRadius starts as NaN, so a projection whose radius was never set writes no perspRadius
	// attribute.
	if (!Double.isNaN(_perspRadius))
	{
	    element.setAttribute(PERSP_RADIUS_ATTRIBUTE,
				 Double.toString(_perspRadius));
	}

	if (!Double.isNaN(_offsetLat))
	{
	    element.setAttribute(OFFSET_LAT_ATTRIBUTE,
				 Double.toString(_offsetLat));
	}

	if (!Double.isNaN(_offsetLon))
	{
	    element.setAttribute(OFFSET_LON_ATTRIBUTE,
				 Double.toString(_offsetLon));
	}

	return element;
    }

    //================================================================
    // _recalculateValues(...)
    //================================================================
    protected void _recalculateValues()
    {
	// This refreshes the cache that _project and _unproject read; while the origin or radius is
	// NaN it returns early and keeps whatever values were cached before.
	if ((Double.isNaN(_originLat)) ||
	    (Double.isNaN(_originLon)) ||
	    (Double.isNaN(_perspRadius)))
	{
	    return;
	}

	// Pre-compute sin and cos of the origin latitude.
	double[] sincos;
	// The inherited radian origin latitude is used, so both the sine and the cosine come from one
	// MathX.sincos call.
	sincos = MathX.sincos(_originLatRad);
	_sinOriginLat = sincos[0];
	_cosOriginLat = sincos[1];

	// p = perspective radius / Earth_radius
	_p = _perspRadius / GeoConstants.EARTH_RADIUS;

	return;
    }

    //================================================================
    // main(...)
    //================================================================
    // Test code
    //
    public static void main(String[] args)
    {
	// This projects a point about 1.67 degrees north of the origin and then unprojects the result,
	// printing both to stderr so the round trip can be compared with the input.
	VerticalPerspectiveProjection proj;
	proj = new VerticalPerspectiveProjection();

	proj.setOrigin(new Point2D.Double(152.862, -27.6692));
	proj.setPerspRadius(35786);
	proj.setSpan(new XformSpaceSpan(SpaceType.VIEW,
					SpaceType.WORLD));

	Point2D.Double lonlat = new Point2D.Double();
	Point2D.Double xy = new Point2D.Double();

	lonlat.x = 153.0;
	lonlat.y = -26.0;

	xy = proj._project(lonlat, xy);
	System.err.println("    project: lonlat = " + lonlat);
	System.err.println("             xy = " + xy);

	// lonlat is reused as the destination, so its printed value is the recovered point and the
	// original input is overwritten.
	lonlat = proj._unproject(xy, lonlat);
	System.err.println("    unproject: xy = " + xy);
	System.err.println("               lonlat = " + lonlat);

	return;
    }
}
