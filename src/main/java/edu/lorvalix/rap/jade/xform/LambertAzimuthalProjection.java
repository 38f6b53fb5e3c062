/*
 * Converts points between longitude/latitude in degrees (x is longitude, y is latitude) and planar
 * x/y around a chosen origin using the azimuthal equal-area formulas, and back again. setOrigin
 * hands the origin to the base class and then refreshes the cached sine and cosine of the origin
 * latitude, which _project and _unproject both read. If either origin coordinate is NaN, both
 * directions return a new NaN point instead of filling the destination. resolveXMLObjectRefs and
 * toXML read and write the origin and optional offset as XML attributes; equals and isInverse
 * compare those same values plus the inversion flag.
 */
package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.math.MathX;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

//////////////////////////////////////////////////////////////////////////
//
// Class LambertAzimuthalProjection
//
//////////////////////////////////////////////////////////////////////////

public class LambertAzimuthalProjection
        extends Projection
{

    //
    // XML
    //

    /** XML attribute names */
    public static final String ORIGIN_LAT_ATTRIBUTE = "originLat";
    public static final String ORIGIN_LON_ATTRIBUTE = "originLon";
    public static final String OFFSET_LAT_ATTRIBUTE = "offsetLat";
    public static final String OFFSET_LON_ATTRIBUTE = "offsetLon";

    //
    // instance data
    //

    // Sine and cosine of the origin latitude
    private double _sinOriginLat = Double.NaN;
    /**
     * Both cached values stay NaN until _recalculateValues runs with origin latitude and longitude
     * both set, so the origin must be set before projecting.
     */
    private double _cosOriginLat = Double.NaN;

    //----------------------------------------------------------------
    public LambertAzimuthalProjection()
    {
    }

    //----------------------------------------------------------------
    public LambertAzimuthalProjection( LambertAzimuthalProjection copy )
    {
        // The cached sine and cosine are copied directly rather than recomputed, so the copy
        // projects identically without calling setOrigin again.
        super( copy );
        _sinOriginLat = copy._sinOriginLat;
        _cosOriginLat = copy._cosOriginLat;
    }
    //----------------------------------------------------------------
    public boolean isInverse(Xform o)
    {
        // True only for another projection of this class whose origin and offset each agree within
        // TINY_ANGLE and whose inversion flag is the opposite of this one's.
        if (!(o instanceof LambertAzimuthalProjection))
        {
            return false;
        }
        LambertAzimuthalProjection other = (LambertAzimuthalProjection) o;

        if (Math.abs(_originLon - other._originLon) > TINY_ANGLE)
        {
            return false;
        }

        if (Math.abs(_originLat - other._originLat) > TINY_ANGLE)
        {
            return false;
        }

        if (Math.abs(_offsetLon - other._offsetLon) > TINY_ANGLE)
        {
            return false;
        }

        if (Math.abs(_offsetLat - other._offsetLat) > TINY_ANGLE)
        {
            return false;
        }

        // make sure the other xform is inverted when this one is not inverted
        if (_isInverted == other._isInverted)
        {
            return false;
        }
        return true;
    }

    //----------------------------------------------------------------
    public boolean isLinear()
    {
        // Fixed at false, so a CompositeXform holding this projection also reports itself as
        // non-linear.
        return false;
    }

    //----------------------------------------------------------------
    protected Point2D.Double _project( Point2D.Double srcPt,
            Point2D.Double dstPt )
    {
        // With no origin the method returns a new NaN point and leaves dstPt untouched, so callers
        // must use the returned value rather than dstPt.
        if ( !Double.isNaN( _originLat ) &&
                !Double.isNaN( _originLon ) )
        {
            // The exact origin goes straight to the false easting/northing, so the general
            // formula's rounding residue never appears there.
            if ( ( srcPt.y == _originLat ) && ( srcPt.x == _originLon ) )
            {
                dstPt.x = _falseEasting;
                dstPt.y = _falseNorthing;
                return dstPt;
            }

            double lat = srcPt.y;
            double lon = srcPt.x;
            
            double[] sincos;
            sincos = MathX.sincos(lat * GeoConstants.DEGREES_TO_RADIANS);
            double sin_lat = sincos[0];
            double cos_lat = sincos[1];
            // Longitude difference from the origin, in radians; _originLonRad comes from the base
            // class.
            double delta_lon_rad = lon * GeoConstants.DEGREES_TO_RADIANS - _originLonRad;
            sincos = MathX.sincos(delta_lon_rad);
            double sin_delta_lon = sincos[0];
            double cos_delta_lon = sincos[1];

            // cc is one plus the cosine of the angular distance from the origin (spherical law of
            // cosines), so it runs from 2 at the origin down to 0 at the antipode.
            double cc = 1.0 + _sinOriginLat * sin_lat +
                    _cosOriginLat * cos_lat * cos_delta_lon;

            // At the antipode cc is zero and the next line would divide by zero, so that point is
            // mapped to the false origin instead.
            if ( cc == 0.0 )
            {
                dstPt.x = _falseEasting;
                dstPt.y = _falseNorthing;
                return dstPt;
            }

            // Worked values: at the origin cc is 2, so kk is 1; at 90 degrees away cc is 1, so kk
            // is about 1.414. The scale therefore grows with distance from the origin.
            double kk = Math.sqrt( 2.0 / cc );
            double rk = GeoConstants.EARTH_RADIUS * kk;
            // xx is the east offset and yy the north offset from the centre, before the false
            // easting and northing are added.
            double xx = rk * cos_lat * sin_delta_lon;
            double yy = rk * ( _cosOriginLat * sin_lat -
                    _sinOriginLat * cos_lat * cos_delta_lon );

            dstPt.x = xx + _falseEasting;
            dstPt.y = yy + _falseNorthing;
            return dstPt;

        }
        else
        {
            return new Point2D.Double( Double.NaN, Double.NaN );
        }
    }

    //----------------------------------------------------------------
    protected Point2D.Double _unproject( Point2D.Double srcPt, Point2D.Double dstPt )
    {
        if ( !Double.isNaN( _originLat ) &&
                !Double.isNaN( _originLon ) )
        {

            // Remove the false easting and northing so x and y are offsets from the projection
            // centre.
            double x = srcPt.x - _falseEasting;
            double y = srcPt.y - _falseNorthing;
            double dist = Math.sqrt( x * x + y * y );

            // If distance is 0.0, then there is no need to
            // continue.  Set to the origin.
            if ( dist == 0.0 )
            {
                dstPt.x = _originLon;
                dstPt.y = _originLat;
                return dstPt;
            }

            // cc recovers the angular distance from the planar distance; a dist larger than
            // 12742.408 puts the asin argument above 1 and yields NaN.
            double cc = 2.0 * Math.asin( dist / 12742.408 );

            double[] sincos = MathX.sincos(cc);
            double sin_cc = sincos[0];
            double cos_cc = sincos[1];

            // Inverse latitude, weighting the north offset y by dist to get the direction
            // component.
            double lat_rad = Math.asin( cos_cc * _sinOriginLat +
                    y * sin_cc * _cosOriginLat / dist );

            // At the poles the general longitude equation is replaced
            // by its simplified form.
            double lon_rad = 0.0;
            // These branches run only when _originLatRad equals plus or minus pi/2 exactly; any
            // other origin latitude uses the general atan2 form.
            if ( _originLatRad == Math.PI/2.0 )
            {
                lon_rad = _originLonRad + Math.atan2( x, -(y) );
            }
            else if ( _originLatRad == -Math.PI/2.0 )
            {
                lon_rad = _originLonRad + Math.atan2( x, y );
            }
            else
            {
                lon_rad = _originLonRad +
                        Math.atan2( x * sin_cc, dist *
                        _cosOriginLat * cos_cc - y *
                        _sinOriginLat * sin_cc );
            }

            // Convert back to degrees before the longitude is normalised, first to the -180..180
            // range and then relative to the origin.
            double lat = lat_rad * GeoConstants.RADIANS_TO_DEGREES;
            double lon = lon_rad * GeoConstants.RADIANS_TO_DEGREES;

            // Ensure lon is within -180 to +180 degree range
            lon = conditionRange180(lon);

            // Ensure lon is inside origin (+/-) range 180
            lon = conditionLon2Origin(lon);

            // Store the point as (lon, lat)
            dstPt.x = lon;
            dstPt.y = lat;
            return dstPt;
        }
        else
        {
            return new Point2D.Double( Double.NaN, Double.NaN );
        }
    }

    //----------------------------------------------------------------
    public boolean equals( Object o )
    {
        // Fields are compared with doubleToLongBits, so two NaN values count as equal while 0.0
        // and -0.0 do not. Only the origin, offset and inversion flag are checked; the cached sine
        // and cosine follow from the origin.
        if ( o == this )
        {
            return true;
        }

        if ( !( o instanceof LambertAzimuthalProjection ) )
        {
            return false;
        }
        LambertAzimuthalProjection other = ( LambertAzimuthalProjection ) o;

        //
        // local attributes
        //
        if ( Double.doubleToLongBits( _originLat ) != Double.doubleToLongBits( other._originLat ) )
        {
            return false;
        }
        if ( Double.doubleToLongBits( _originLon ) != Double.doubleToLongBits( other._originLon ) )
        {
            return false;
        }
        if ( Double.doubleToLongBits( _offsetLat ) != Double.doubleToLongBits( other._offsetLat ) )
        {
            return false;
        }
        if ( Double.doubleToLongBits( _offsetLon ) != Double.doubleToLongBits( other._offsetLon ) )
        {
            return false;
        }
        if ( _isInverted != other._isInverted )
        {
            return false;
        }

        return true;
    }

    //----------------------------------------------------------------
    public int hashCode()
    {
        // Folds the superclass hash into the usual 17/37 seed; no fields of this class are mixed
        // in.
        int result = 17;
        result = 37 * result + super.hashCode();

        return result;
    }

    //----------------------------------------------------------------
    public Object clone()
    {
        return new LambertAzimuthalProjection( this );
    }

    //----------------------------------------------------------------
    public void setOrigin( Point2D.Double origin )
    {
        // Super is called first so the base class has updated _originLatRad before
        // _recalculateValues derives the cached sine and cosine from it.
        super.setOrigin( origin );
        _recalculateValues();
    }

    //----------------------------------------------------------------
    /**
     * Returns a string description of this Object.
     * @return a description of this Object
     */
    public String toString()
    {
        return new String( "LambertAzimuthalProjection::: " + super.toString() +
                " Inverted: " + _isInverted );
    }

    //----------------------------------------------------------------
    public void resolveXMLObjectRefs( Element element, Map bucket )
            throws Exception
    {
        //
        // call superclass resolution method
        //
        super.resolveXMLObjectRefs( element, bucket );


        //
        // resolve local xml references
        //

        // Required origin lat/lon
        Attribute origin_lat_attr = JadeXMLUtils.
                getReqdAttribute( element, ORIGIN_LAT_ATTRIBUTE );
        // Both origin attributes are fetched before setOrigin, which takes a point ordered (lon,
        // lat), so the longitude attribute becomes x.
        Attribute origin_lon_attr = JadeXMLUtils.
                getReqdAttribute( element, ORIGIN_LON_ATTRIBUTE );
        setOrigin( new Point2D.Double( origin_lon_attr.getDoubleValue(),
                origin_lat_attr.getDoubleValue() ) );

        // Optional offset lat/lon
        Attribute offset_lat_attr = element.getAttribute( OFFSET_LAT_ATTRIBUTE );
        // The offset is applied only when both attributes exist and both parse to non-NaN values;
        // otherwise the current offset is left unchanged.
        Attribute offset_lon_attr = element.getAttribute( OFFSET_LON_ATTRIBUTE );
        if ( ( null != offset_lat_attr ) && ( null != offset_lon_attr ) )
        {
            double offset_lat = offset_lat_attr.getDoubleValue();
            double offset_lon = offset_lon_attr.getDoubleValue();
            if ( !Double.isNaN( offset_lat ) && !Double.isNaN( offset_lon ) )
            {
                setOffsetOrigin( new Point2D.Double( offset_lon, offset_lat ) );
            }
        }
    }

    //----------------------------------------------------------------
    public Element toXML( Map bucket )
    {
        // A null element from the superclass is passed straight back with no attributes added.
        Element element = super.toXML( bucket );
        if ( null == element )
        {
            return null;
        }

        //
        // convert local data members to xml
        //

        // Origin lat/lon
        if ( !Double.isNaN( _originLat ) )
        {
            // Each attribute is written only when its value is not NaN, so an unset origin or
            // offset produces no attribute.
            element.setAttribute( ORIGIN_LAT_ATTRIBUTE, Double.toString( _originLat ) );
        }
        if ( !Double.isNaN( _originLon ) )
        {
            element.setAttribute( ORIGIN_LON_ATTRIBUTE, Double.toString( _originLon ) );
        }

        // Optional offset lat/lon
        if ( !Double.isNaN( _offsetLat ) )
        {
            element.setAttribute( OFFSET_LAT_ATTRIBUTE, Double.toString( _offsetLat ) );
        }
        if ( !Double.isNaN( _offsetLon ) )
        {
            element.setAttribute( OFFSET_LON_ATTRIBUTE, Double.toString( _offsetLon ) );
        }

        return element;
    }

    //----------------------------------------------------------------
    protected void _recalculateValues()
    {
        // If both origin lat & lon defined, recalculates all
        // values which are a function of these values.
        if ( !Double.isNaN( _originLat ) &&
                !Double.isNaN( _originLon ) )
        {
            // set values that only change when the origin lat
            // changes and not lon
            double[] sincos = MathX.sincos(_originLatRad);
            // Only the latitude terms are cached; the longitude enters each projection call
            // through _originLonRad.
            _sinOriginLat = sincos[0];
            _cosOriginLat = sincos[1];
        }
    }

    //----------------------------------------------------------------
    public static void main(String[] args)
    {
        // Demonstration run: projects one longitude/latitude point and unprojects the result,
        // printing both to standard error so the round trip can be checked by eye.
        LambertAzimuthalProjection proj = new LambertAzimuthalProjection();

        proj.setOrigin( new Point2D.Double( 152.862,-27.6692 ) );
        proj.setSpan( new XformSpaceSpan( SpaceType.VIEW, SpaceType.WORLD ) );

        Point2D.Double lonlat = new Point2D.Double();
        Point2D.Double xy = new Point2D.Double();
        lonlat.x = 153.0;
        lonlat.y = -26.0;

        xy = proj._project( lonlat, xy );
        System.err.println( "    project: lonlat = " + lonlat );
        System.err.println( "             xy = " + xy );

        // lonlat is reused as the destination, so the original coordinates are overwritten by the
        // round-trip result printed below.
        lonlat = proj._unproject( xy, lonlat );
        System.err.println( "    unproject: xy = " + xy );
        System.err.println( "               lonlat = " + lonlat );
    }
}
