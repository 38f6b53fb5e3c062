/*
 * Converts longitude/latitude points in degrees to plane coordinates with spherical transverse
 * Mercator formulas, and converts plane points back. Distances are scaled by a central scale
 * factor that starts at 1.0. _project and _unproject take the origin, its radian form and the
 * false easting/northing from the inherited Projection fields; this class adds only _centralScale.
 * resolveXMLObjectRefs reads the required origin attributes and the optional scale and offset
 * attributes from a JDOM element. toXML writes the same attribute names back and leaves out any
 * value that is NaN. equals, hashCode, clone and the copy constructor each take the central scale
 * into account along with the inherited parameters.
 */
package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.math.MathX;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class TransMercatorProjection extends Projection
{
    //================================================================
    // Constants
    //================================================================
    public static final String ORIGIN_LAT_ATTRIBUTE =
	"originLat";
    public static final String ORIGIN_LON_ATTRIBUTE =
	"originLon";
    public static final String CENTRAL_SCALE_ATTRIBUTE =
	"centralScale";
    public static final String OFFSET_LAT_ATTRIBUTE =
	"offsetLat";
    public static final String OFFSET_LON_ATTRIBUTE =
	"offsetLon";

    //================================================================
    // Private Members
    //================================================================
    private double _centralScale = 1.0;

    //================================================================
    // Constructors, Clone, Equals, HashCode, toString
    //================================================================
    public TransMercatorProjection()
    {
    }

    /**
     * Projection's copy constructor copies the inherited state first, and then the one field this
     * class adds is copied; clone builds its result through this path.
     */
    public TransMercatorProjection(TransMercatorProjection copy)
    {
	super(copy);
	_centralScale = copy._centralScale;
    }

    //================================================================
    // isInverse, isLinear (defined for Xform)
    //================================================================
    // Check if object is an inverse of this object (i.e. does it
    //   have opposite isInverted value but equivalent parameters)?
    public boolean isInverse(Xform o)
    {
	// An inverse must be the same projection type, match the origin and central scale within
	// TINY_ANGLE, and have the opposite _isInverted flag; two identical non-inverted projections
	// fail at the last check.
	if (!(o instanceof TransMercatorProjection))
	{
	    return false;
	}

	TransMercatorProjection other = (TransMercatorProjection)o;

	if (Math.abs(_originLon - other._originLon) > TINY_ANGLE)
	{
	    return false;
	}
	if (Math.abs(_originLat - other._originLat) > TINY_ANGLE)
	{
	    return false;
	}
	if (Math.abs(_centralScale - other._centralScale) > TINY_ANGLE)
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
	// The mapping is trigonometric, so it can never be expressed as a linear transform.
	return false;
    }

    //================================================================
    // _project, _unproject (defined for Projection)
    //================================================================
    // Project a lon-lat point onto a plane.
    protected Point2D.Double _project(Point2D.Double srcPt,
				      Point2D.Double dstPt)
    {
	// Without a full origin and scale nothing can be projected, so a new NaN point is returned and
	// dstPt is left unchanged; callers must use the returned point rather than expect dstPt to be
	// filled.
	if ((Double.isNaN(_originLat)) ||
	    (Double.isNaN(_originLon)) ||
	    (Double.isNaN(_centralScale)))
	{
	    return new Point2D.Double(Double.NaN, Double.NaN);
	}

	// OK to short circuit the origin?
	if ((srcPt.y == _originLat) && (srcPt.x == _originLon))
	{
	    // The general formulas agree here: sin(0) makes b zero so x is 0, and atan(tan(lat)/1)
	    // minus the origin latitude is 0, which leaves only the false offsets.
	    dstPt.x = _falseEasting;
	    dstPt.y = _falseNorthing;
	    return dstPt;
	}

	// Ok, have to do the necessary work.
	double lat_rad = (srcPt.y * GeoConstants.DEGREES_TO_RADIANS);
	double lon_rad = (srcPt.x * GeoConstants.DEGREES_TO_RADIANS);
	// This is the longitude difference from the central meridian in radians; for example, 153.0
	// against an origin of 152.862 gives 0.138 degrees, about 0.00241 rad.
	double delta_lon_rad = (lon_rad - _originLonRad);
	double[] sincos;
	sincos = MathX.sincos(delta_lon_rad);
	double sin_delta_lon = sincos[0];
	double cos_delta_lon = sincos[1];
	// Every plane distance is the Earth radius times the central scale factor; with the default of
	// 1.0 it is just EARTH_RADIUS.
	double scaled_radius = (GeoConstants.EARTH_RADIUS * _centralScale);
	// b lies in [-1, 1], and atanh(b), and with it x, grows without bound as |b| nears 1, which
	// happens on the equator 90 degrees from the origin longitude.
	double b = Math.cos(lat_rad) * sin_delta_lon;

	// x = (R * k * arctanh(b));
	// y = (R * k * (arctan(tan(lat) / cos(delta_lon)) - phi_origin));

	double xx = scaled_radius * MathX.atanh(b);
	// On the origin meridian cos_delta_lon is 1, so y reduces to R*k times the latitude difference
	// in radians: a point one degree north of the origin gives y of about 0.01745 * R * k.
	double yy = scaled_radius *
	    (Math.atan(Math.tan(lat_rad) / cos_delta_lon) -
	     _originLatRad);

	// The false easting/northing are added last, so the origin lands on (_falseEasting,
	// _falseNorthing) instead of (0, 0).
	dstPt.x = (xx + _falseEasting);
	dstPt.y = (yy + _falseNorthing);

	return dstPt;
    }

    // Unproject a point back onto the lon-lat grid.
    protected Point2D.Double _unproject(Point2D.Double srcPt,
					Point2D.Double dstPt)
    {
	// This is the same NaN guard as in _project, and it returns a new NaN point.
	if ((Double.isNaN(_originLat)) ||
	    (Double.isNaN(_originLon)) ||
	    (Double.isNaN(_centralScale)))
	{
	    return new Point2D.Double(Double.NaN, Double.NaN);
	}

	// The false offsets are removed first so that x and y are measured from the projection origin,
	// undoing the last step of _project.
	double x = (srcPt.x - _falseEasting);
	double y = (srcPt.y - _falseNorthing);
	double scaled_radius = (GeoConstants.EARTH_RADIUS * _centralScale);
	// Dividing by R*k turns plane distances into angles in radians, which reverses the scaling in
	// _project.
	double xx_rad = (x / scaled_radius);
	double yy_rad = (y / scaled_radius);

	// lat = asin(sin(yy + phi_origin) / cosh(xx));
	// lon = lon_origin +
	//       atan2(sinh(xx), cos(yy + phi_origin));

	double d = (yy_rad + _originLatRad);
	double[] sincos;
	sincos = MathX.sincos(d);
	double sin_d = sincos[0];
	double cos_d = sincos[1];
	// As a check, for x = 0 cosh gives 1 and atan2(0, cos_d) gives 0 when cos_d > 0, so the point
	// unprojects onto the origin meridian at latitude yy_rad plus the origin latitude, which
	// reverses the meridian case of _project.
	double lat_rad = Math.asin(sin_d / Math.cosh(xx_rad));
	double lon_rad = _originLonRad +
	    Math.atan2(Math.sinh(xx_rad), cos_d);

	// The result goes back to degrees with longitude in x and latitude in y, the same layout that
	// _project takes as input.
	dstPt.x = (lon_rad * GeoConstants.RADIANS_TO_DEGREES);
	dstPt.y = (lat_rad * GeoConstants.RADIANS_TO_DEGREES);

	return dstPt;
    }

    //================================================================
    // equals, hashCode, clone (defined for Object)
    //================================================================

    // Test for equality with another object.
    public boolean equals(Object o)
    {
	// The origin, central scale, offset origin and inversion flag must all be bit-identical, which
	// is stricter than the tolerance isInverse uses.
	if (o == this)
	{
	    return true;
	}

	if (!(o instanceof TransMercatorProjection))
	{
	    return false;
	}

	TransMercatorProjection other = (TransMercatorProjection)o;

	// doubleToLongBits makes NaN equal NaN and makes 0.0 differ from -0.0. The false
	// easting/northing are not part of this test.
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
	if (Double.doubleToLongBits(_centralScale) !=
	    Double.doubleToLongBits(other._centralScale))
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

    // Combine the parent's hash code with the central scale.
    public int hashCode()
    {
	// This is the 17/37 fold: each 64-bit double is reduced to an int by xor-ing its high and low
	// halves; for example, 1.0 has the bits 0x3FF0000000000000, which gives 0x3FF00000.
	int result = 17;
	result = 37 * result + super.hashCode();

	long lval;
	lval = Double.doubleToLongBits(_centralScale);
	result = 37 * result + (int)(lval ^ (lval >>> 32));

	return result;
    }

    // Create a copy of this object.
    public Object clone()
    {
	// The copy constructor builds the new object, so the central scale comes along with the
	// inherited state.
	return new TransMercatorProjection(this);
    }

    //================================================================
    // Interface to Private Members
    //================================================================
    public void setCentralScale(double val)
    {
	// No range check is made; a NaN value makes _project and _unproject return NaN points.
	_centralScale = val;
    }

    public double getCentralScale()
    {
	return _centralScale;
    }

    //================================================================
    // toString (defined for Xform)
    //================================================================
    public String toString()
    {
	// Only the inversion flag is added to the parent's text; the central scale does not appear.
	return new String("TransMercatorProjection::: " +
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
	// Process the reqd originLat and originLon attributes.
	//
	Attribute origin_lat_attr =
	    JadeXMLUtils.getReqdAttribute(element,
					  ORIGIN_LAT_ATTRIBUTE);
	Attribute origin_lon_attr =
	    JadeXMLUtils.getReqdAttribute(element,
					  ORIGIN_LON_ATTRIBUTE);
	// Point2D takes longitude as x and latitude as y, so the attributes are passed in lon, lat
	// order; getDoubleValue throws for text that is not a number, which ends the load with an
	// exception.
	setOrigin(new Point2D.Double(origin_lon_attr.getDoubleValue(),
				     origin_lat_attr.getDoubleValue()));

	//........................................
	// Get the optional centralScale attribute.
	//
	Attribute scale_attr =
	    element.getAttribute(CENTRAL_SCALE_ATTRIBUTE);
	// A missing or NaN centralScale leaves the current value in place, which for a new object is
	// 1.0.
	if (scale_attr != null)
	{
	    double scale;
	    scale = scale_attr.getDoubleValue();
	    if (!Double.isNaN(scale))
	    {
		setCentralScale(scale);
	    }
	}

	//........................................
	// Get the optional offsetLat and offsetLon attributes.
	//
	Attribute offset_lat_attr =
	    element.getAttribute(OFFSET_LAT_ATTRIBUTE);
	Attribute offset_lon_attr =
	    element.getAttribute(OFFSET_LON_ATTRIBUTE);
	// The offset origin is set only when both attributes are present and both parse to non-NaN
	// values; a lone offsetLat or offsetLon is ignored.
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
	// The method starts from the parent's element; if the parent produced none, null is returned
	// and no attributes are added.
	element = super.toXML(bucket);
	if (null == element)
	{
	    return null;
	}

	// Each value is written only when it is not NaN, so an unset origin or offset simply has no
	// attribute.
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

	if (!Double.isNaN(_centralScale))
	{
	    element.setAttribute(CENTRAL_SCALE_ATTRIBUTE,
				 Double.toString(_centralScale));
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
    // main(...)
    //================================================================
    // Test code
    //
    public static void main(String[] args)
    {
	// This projects a point about 1.67 degrees north of the origin and then unprojects the result,
	// printing both to stderr so the output can be compared with the input.
	TransMercatorProjection proj;
	proj = new TransMercatorProjection();

	proj.setOrigin(new Point2D.Double(152.862, -27.6692));
	proj.setCentralScale(1.0);
	proj.setSpan(new XformSpaceSpan(SpaceType.VIEW,
					SpaceType.WORLD));

	Point2D.Double lonlat = new Point2D.Double();
	Point2D.Double xy = new Point2D.Double();

	lonlat.x = 153.0;
	lonlat.y = -26.0;

	xy = proj._project(lonlat, xy);
	System.err.println("    project: lonlat = " + lonlat);
	System.err.println("             xy = " + xy);

	// lonlat is reused as the destination, so the printed lonlat is the recovered point and the
	// original input is overwritten.
	lonlat = proj._unproject(xy, lonlat);
	System.err.println("    unproject: xy = " + xy);
	System.err.println("               lonlat = " + lonlat);

	return;
    }
}
