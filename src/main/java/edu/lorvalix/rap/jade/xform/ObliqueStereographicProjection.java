/*
 * Maps longitude/latitude in degrees to planar x/y on a stereographic plane that touches the
 * sphere at a configurable tangent point, and maps such x/y back. Setting the tangent latitude and
 * longitude runs _recalculateValues, which moves the inherited origin to the tangent point and
 * caches the point in radians plus the sine and cosine of its latitude. _project and _unproject
 * read those caches and return NaN points until both coordinates are set. Output is multiplied by
 * the central scale and shifted by the inherited false easting and northing. The settings can be
 * read from and written to a JDOM element.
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
 * An oblique stereographic projection, invertible or not.
 */

public class ObliqueStereographicProjection extends Projection
{
    /**
     * Attribute names used by resolveXMLObjectRefs and toXML; the tangent pair is read with
     * getReqdAttribute, while scale and the offset pair are read only if present.
     */
    public static final String TANGENT_LAT_ATTRIBUTE = "tangentLat";
    public static final String TANGENT_LON_ATTRIBUTE = "tangentLon";
    public static final String CENTRAL_SCALE_ATTRIBUTE = "centralScale";
    public static final String OFFSET_LAT_ATTRIBUTE = "offsetLat";
    public static final String OFFSET_LON_ATTRIBUTE = "offsetLon";

    /**
     * Tangent point in degrees; NaN until set, and while either is NaN both transforms return a
     * NaN point.
     */
    private double _tangentLat = Double.NaN;
    private double _tangentLon = Double.NaN;
    private double _scale = 1.0;

    /**
     * Caches derived from the tangent point by _recalculateValues; they stay NaN until both
     * tangent coordinates have been set.
     */
    private double _tangentLatRad = Double.NaN;
    private double _tangentLonRad = Double.NaN;
    private double _sinTangentLat = Double.NaN;
    private double _cosTangentLat = Double.NaN;

    /**
     * Creates an ObliqueStereographic projection.
     */
    public ObliqueStereographicProjection ()
    {
        super();
    }

    /**
     * Copy constructor.
     */
    public ObliqueStereographicProjection (ObliqueStereographicProjection copy)
    {
        super(copy);

        _tangentLat = copy._tangentLat;
        _tangentLon = copy._tangentLon;
        _scale = copy._scale;

        _tangentLatRad = copy._tangentLatRad;
        _tangentLonRad = copy._tangentLonRad;
        _sinTangentLat = copy._sinTangentLat;
        _cosTangentLat = copy._cosTangentLat;
    }

    /**
     * returns true if the 2 projections are inverse of each other.
     */
    public boolean isInverse (Xform o)
    {
        // True only when every parameter below agrees within TINY_ANGLE and the inverted flags
        // differ; a NaN difference never exceeds the tolerance, so a NaN field alone does not
        // cause a false result.
        if (!(o instanceof ObliqueStereographicProjection))
            return false;
                
        ObliqueStereographicProjection other = (ObliqueStereographicProjection) o;

        if (Math.abs(_sinTangentLat - other._sinTangentLat) > TINY_ANGLE)
            return false;
        
        if (Math.abs(_cosTangentLat - other._cosTangentLat) > TINY_ANGLE)
            return false;

        if (Math.abs(_tangentLat - other._tangentLat) > TINY_ANGLE)
            return false;
        
        if (Math.abs(_tangentLon - other._tangentLon) > TINY_ANGLE)
            return false;
        
        if (Math.abs(_tangentLonRad - other._tangentLonRad) > TINY_ANGLE)
            return false;
        
        if (Math.abs(_scale - other._scale) > TINY_ANGLE)
            return false;
        
        // Equal flags mean both map in the same direction, so they cannot undo each other.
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
     * X=lon, Y=lat
     */
    protected Point2D.Double _project (Point2D.Double srcPt,
                                       Point2D.Double dstPt)
    {
        if (Double.isNaN(_tangentLat) || Double.isNaN(_tangentLon))
            return new Point2D.Double(Double.NaN, Double.NaN);
        
        double lon_rad = srcPt.x * GeoConstants.DEGREES_TO_RADIANS;
        double lat_rad = srcPt.y * GeoConstants.DEGREES_TO_RADIANS;
        
        // MathX.sincos returns the sine at index 0 and the cosine at index 1.
        double[] sincos = MathX.sincos(lon_rad - _tangentLonRad);
        double sin_delta_lon = sincos[0];
        double cos_delta_lon = sincos[1];
        
        sincos = MathX.sincos(lat_rad);
        double sin_lat1 = sincos[0];
        double cos_lat1 = sincos[1];
        
        // Stereographic scale factor. At the tangent point delta lon is 0 and lat equals the
        // tangent latitude, so the denominator is 1 + sin^2 + cos^2 = 2 and k = 1; k grows away
        // from the tangent point, and at the antipode the denominator reaches 0 and k becomes
        // infinite.
        double k = 2.0 /
            (1.0 + _sinTangentLat * sin_lat1 + _cosTangentLat * cos_lat1 * cos_delta_lon); 
        
        // 6371.204 km is the earth radius used here
        double xx = GeoConstants.EARTH_RADIUS * k * cos_lat1 * sin_delta_lon;
        // The central scale multiplies the offset from the tangent point before the false easting
        // is added, so the false easting itself is not scaled.
        xx *= _scale;
        dstPt.x = xx + _falseEasting;
        
        // At the tangent point this bracket is cos*sin - sin*cos = 0, so the tangent point lands
        // exactly on (false easting, false northing).
        double yy = GeoConstants.EARTH_RADIUS * k *
            (_cosTangentLat * sin_lat1 - _sinTangentLat * cos_lat1 * cos_delta_lon);
        yy *= _scale;
        dstPt.y = yy + _falseNorthing;
        
        return dstPt;
    }

    /**
     * in is x,y in KM, out is lon, lat in degrees east, degrees north
     */
    protected Point2D.Double _unproject (Point2D.Double srcPt,
                                   Point2D.Double dstPt)
    {
        if (Double.isNaN(_tangentLat) || Double.isNaN(_tangentLon))
            return new Point2D.Double(Double.NaN, Double.NaN);
        
        // False easting and northing are removed first so rho is the distance from the tangent
        // point on the scaled plane.
        double x = srcPt.x - _falseEasting;
        double y = srcPt.y - _falseNorthing;

        // rho == 0 (the tangent point) maps straight to the tangent latitude
        double rho = Math.hypot(x, y);

        // c is the angular distance from the tangent point; the scale multiplies the constant, so
        // a plane scaled up by _project is scaled back down here.
        double c = 2.0 * Math.atan2(rho, 12742.408 * _scale);

        double[] sincos = MathX.sincos(c);
        double sinc = sincos[0];
        double cosc = sincos[1];
        
        // The rho == 0 branch avoids dividing by zero; for the longitude below, x and rho are both
        // 0 there, so atan2(0, 0) returns 0 and lamda equals the tangent longitude.
        double phi = (rho == 0.0) ? _tangentLatRad
            : Math.asin(cosc * _sinTangentLat + y * sinc * _cosTangentLat / rho);

        double lat = phi * GeoConstants.RADIANS_TO_DEGREES;
		

        double lamda = _tangentLonRad +
            Math.atan2(x * sinc, rho * _cosTangentLat * cosc - y * sinc * _sinTangentLat);
		
        // lamda can pass 180 degrees after the tangent longitude is added, so the degrees go
        // through conditionRange180 and then conditionLon2Origin before use.
        double lon = conditionRange180(lamda * GeoConstants.RADIANS_TO_DEGREES);
        lon = conditionLon2Origin(lon);
                
        // Output uses the same layout _project takes as input: x holds longitude and y latitude.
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
        
        if (!(o instanceof ObliqueStereographicProjection))
            return false;
            
        ObliqueStereographicProjection other = (ObliqueStereographicProjection) o;

        // doubleToLongBits makes NaN equal NaN and 0.0 differ from -0.0.
        if (Double.doubleToLongBits(_originLat)
            != Double.doubleToLongBits(other._originLat))
            return false;
        
        if (Double.doubleToLongBits(_originLon)
            != Double.doubleToLongBits(other._originLon))
            return false;
        
        if (Double.doubleToLongBits(_tangentLat)
            != Double.doubleToLongBits(other._tangentLat))
            return false;
        
        if (Double.doubleToLongBits(_tangentLon)
            != Double.doubleToLongBits(other._tangentLon))
            return false;
        
        if (Double.doubleToLongBits(_scale)
            != Double.doubleToLongBits(other._scale))
            return false;

        if (Double.doubleToLongBits(_offsetLat)
            != Double.doubleToLongBits(other._offsetLat))
            return false;

        if (Double.doubleToLongBits(_offsetLon)
            != Double.doubleToLongBits(other._offsetLon))
            return false;
        
        if (_isInverted != other._isInverted)
            return false;
        
        return true;
    }

    /**
     * implementation of Object.hashCode()
     */
    public int hashCode ()
    {
        // Mixes the superclass hash with tangent point and scale using the 17/37 multiply-and-add
        // pattern; each double is folded to an int by XORing its high and low 32 bits, so equal
        // bit patterns give equal hashes.
        int result = 17;
        
        result = 37 * result + super.hashCode();
        
        long lval = Double.doubleToLongBits(_tangentLat);
        result = 37 * result + (int) (lval ^ (lval >>> 32));
        
        lval = Double.doubleToLongBits(_tangentLon);
        result = 37 * result + (int) (lval ^ (lval >>> 32));
        
        lval = Double.doubleToLongBits(_scale);
        result = 37 * result + (int) (lval ^ (lval >>> 32));
                    
        return result;
    }

    /**
     * implementation of Object.clone()
     */
    public Object clone ()
    {
        // Cloning goes through the copy constructor, which also copies the cached radians and
        // sines, so the clone needs no recalculation.
        return new ObliqueStereographicProjection(this);
    }

    /** sets the latitude of the tangent point */
    public void setTangentLat(double val)
    {
        _tangentLat = val;
        // Recomputes the caches; while the other tangent coordinate is still NaN the recalculation
        // returns without change.
        _recalculateValues();
    }

    /** gets the latitude of the tangent point */
    public double getTangentLat()
    {
        return _tangentLat;
    }

    /** sets the longitude of the tangent point */
    public void setTangentLon(double val)
    {
        _tangentLon = val;
        _recalculateValues();
    }

    /** gets the longitude of the tangent point */
    public double getTangentLon()
    {
        return _tangentLon;
    }

    /**
     * sets the central scale.  Default is 1.0 (no scaling).
     * If 0 is passed in, 1.0 is used.
     */
    public void setScale (double scale)
    {
        // Zero would collapse every projected point onto the false origin, so it is replaced by
        // 1.0; negative values are kept. No cached value depends on scale, so nothing is
        // recalculated.
        _scale = scale;
        if (_scale == 0.0)
            _scale = 1.0;
    }

    /**
     * gets the central scale
     */
    public double getScale ()
    {
        return _scale;
    }

    /**
     * Calculates the internal values needed for xforms
     */
    protected void _recalculateValues ()
    {
        // Returning early makes the two tangent setters order-independent: whichever runs first
        // leaves the caches untouched, and the second computes them.
        if (Double.isNaN(_tangentLat) || Double.isNaN(_tangentLon))
            return;
        
        // origin is the same as the tangent point
        setOrigin(new Point2D.Double(_tangentLon, _tangentLat));
        
        // convert to rad and sincos for quick reuse
        _tangentLatRad = _tangentLat * GeoConstants.DEGREES_TO_RADIANS;
        _tangentLonRad = _tangentLon * GeoConstants.DEGREES_TO_RADIANS;
        
        double[] sincos = MathX.sincos(_tangentLatRad);
        _sinTangentLat = sincos[0];
        _cosTangentLat = sincos[1];
    }

    /**
     * returns a string representation of the object
     */
    public String toString ()
    {
        return new String(
            "ObliqueStereographicProjection::: " + super.toString() +
            " Inverted: " + _isInverted);
    }

    /**
     * Overrides the util method to grab the xml attributes
     */
    public void resolveXMLObjectRefs (Element element, Map bucket) throws Exception
    {
        // The base class reads its own attributes first; once both tangent setters have run, the
        // origin is moved to the tangent point.
        super.resolveXMLObjectRefs(element, bucket);

        Attribute tangentLatAttr = JadeXMLUtils.getReqdAttribute(element, TANGENT_LAT_ATTRIBUTE);
        // getDoubleValue is the JDOM conversion and throws if the attribute text is not a number.
        setTangentLat(tangentLatAttr.getDoubleValue());
        
        Attribute tangentLonAttr = JadeXMLUtils.getReqdAttribute(element, TANGENT_LON_ATTRIBUTE);
        setTangentLon(tangentLonAttr.getDoubleValue());

        Attribute scaleAttr = element.getAttribute(CENTRAL_SCALE_ATTRIBUTE);
        if (scaleAttr != null)
        {
            double scale = scaleAttr.getDoubleValue();
            // A NaN scale is skipped, keeping the current value; 0 is turned into 1.0 by setScale.
            if (!Double.isNaN(scale))
                setScale(scale);
        }

        Attribute offset_lat_attr = element.getAttribute(OFFSET_LAT_ATTRIBUTE);
        Attribute offset_lon_attr = element.getAttribute(OFFSET_LON_ATTRIBUTE);
        // The offset origin is set only when both attributes are present and not NaN; one alone is
        // ignored.
        if (offset_lat_attr != null && offset_lon_attr != null)
        {
            double offset_lat = offset_lat_attr.getDoubleValue();
            double offset_lon = offset_lon_attr.getDoubleValue();
            if (!Double.isNaN(offset_lat) && !Double.isNaN(offset_lon))
                setOffsetOrigin(new Point2D.Double(offset_lon, offset_lat));
        }
    }

    /**
     * returns a JDOM element representing this
     */
    public Element toXML (Map bucket)
    {
        Element element = super.toXML(bucket);
        // A null from the base class is passed through without adding attributes.
        if (null == element)
            return null;

        // NaN fields are left out rather than written as the text NaN.
        if (!Double.isNaN(_tangentLat))
            element.setAttribute(TANGENT_LAT_ATTRIBUTE, Double.toString(_tangentLat));
        
        if (!Double.isNaN(_tangentLon))
            element.setAttribute(TANGENT_LON_ATTRIBUTE, Double.toString(_tangentLon));
        
        if (!Double.isNaN(_scale))
            element.setAttribute(CENTRAL_SCALE_ATTRIBUTE, Double.toString(_scale));
		
        if (!Double.isNaN(_offsetLat))
            element.setAttribute(OFFSET_LAT_ATTRIBUTE, Double.toString(_offsetLat));
		
        if (!Double.isNaN(_offsetLon))
            element.setAttribute(OFFSET_LON_ATTRIBUTE, Double.toString(_offsetLon));
		
        return element;
    }

    /** simple test of project and unproject */
    public static void main (String[] args)
    {
        // Projects lon 153, lat -26 about the tangent point, then unprojects the result, printing
        // both pairs to standard error for comparison.
        ObliqueStereographicProjection proj = new ObliqueStereographicProjection();

        proj.setOrigin(new Point2D.Double(-27.0, 152.0));
        // The tangent setters run after setOrigin, and the second of them moves the origin to the
        // tangent point.
        proj.setTangentLat(-27.669);
        proj.setTangentLon(152.862);
        // Passing 0 exercises the fallback, leaving the scale at 1.0.
        proj.setScale(0.0);
        proj.setSpan(new XformSpaceSpan(SpaceType.VIEW, SpaceType.WORLD));
        
        Point2D.Double lonlat = new Point2D.Double();
        Point2D.Double xy = new Point2D.Double();
        lonlat.x = 153.0;
        lonlat.y = -26.0;

        xy = proj._project(lonlat, xy);

        System.err.println("    project: lonlat = " + lonlat);
        System.err.println("             xy = " + xy);

        lonlat = proj._unproject(xy, lonlat);

        System.err.println("    unproject: xy = " + xy);
        System.err.println("               lonlat = " + lonlat);
    }
}
