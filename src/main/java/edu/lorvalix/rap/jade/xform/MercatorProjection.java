/*
 * Projects longitude/latitude degrees to plane x/y and back with a spherical Mercator formula
 * about a configurable origin, then adds the false easting and northing from the Projection base.
 * On both sides of the projection, x holds longitude and y holds latitude. setOrigin stores the
 * origin in the base class and then derives colatitude values here, so origin changes should go
 * through it. The origin and an optional offset origin are read from and written to XML
 * attributes. While the origin is NaN, both directions return a NaN point.
 */
package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.math.MathX;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class MercatorProjection extends Projection {
    
    public static final String ORIGIN_LAT_ATTRIBUTE = "originLat";
    public static final String ORIGIN_LON_ATTRIBUTE = "originLon";
    
    public static final String OFFSET_LAT_ATTRIBUTE = "offsetLat";
    public static final String OFFSET_LON_ATTRIBUTE = "offsetLon";
    
    /**
     * Colatitude of the origin in radians, with its sine and cosine; these stay NaN until
     * _recalculateValues runs with a non-NaN origin.
     */
    private double _originColatRad   = Double.NaN;
    private double _sinOriginColat   = Double.NaN;
    private double _cosOriginColat = Double.NaN;
    
    public MercatorProjection() {
    	// Left blank intentionally.
    }
    
    /**
     * The superclass copy supplies the base state, and the derived colatitude values are copied as
     * they are rather than recomputed.
     */
    public MercatorProjection(MercatorProjection copy) {
        super(copy);
        
        this._originColatRad = copy._originColatRad;
        this._sinOriginColat = copy._sinOriginColat;
        this._cosOriginColat = copy._cosOriginColat;
    }
    
    @Override
    public boolean isInverse(Xform o) {
    	if (!(o instanceof MercatorProjection)) {
            return false;
        }
        MercatorProjection other = (MercatorProjection)o;
        
        if (Math.abs(this._originLon - other._originLon) > TINY_ANGLE) {
            return false;
        }
    	 
    	if (Math.abs(this._originLat - other._originLat) > TINY_ANGLE) {
            return false;
        }
    		 
    	if (this._isInverted == other._isInverted) {
            return false;
        }
    	
        return true;	
    }
    
    @Override
    public boolean isLinear() { return true; }

    @Override
    protected Point2D.Double _project(Point2D.Double srcPt, Point2D.Double dstPt) {
        // A NaN origin yields a fresh NaN point and leaves dstPt untouched.
        if (Double.isNaN(this._originLat) || Double.isNaN(this._originLon)) {
            return new Point2D.Double(Double.NaN, Double.NaN);
        }
        // The test is exact equality only; a point a tiny step away goes through the formulas,
        // which give almost zero plus the false offsets.
        if ((srcPt.y == this._originLat) && (srcPt.x == this._originLon)) {
        	// if this point lies on the origin, return the false offset
        	 dstPt.x = this._falseEasting;
             dstPt.y = this._falseNorthing;
             return dstPt;
        }
        
        double lat_rad = srcPt.y * GeoConstants.DEGREES_TO_RADIANS;
        double lon_rad = srcPt.x * GeoConstants.DEGREES_TO_RADIANS;
        // dlon is not wrapped, so x grows linearly with the longitude difference; in main, origin
        // lon 152.862 and point lon 153 give dlon = 0.138° ≈ 0.00241 rad, so x ≈ 0.00241 ×
        // EARTH_RADIUS before the false easting.
        double dlon    = lon_rad  - this._originLonRad;
        
        // 6371.204 km is the earth radius used for the projection
        double xx = GeoConstants.EARTH_RADIUS * dlon;
        // atanh(sin(phi)) is the Mercator stretch of a latitude; y is its difference from the
        // origin latitude's, so it is 0 at the origin latitude and grows without bound near the poles.
        double yy = GeoConstants.EARTH_RADIUS * (MathX.atanh(Math.sin(lat_rad)) - MathX.atanh(Math.sin(this._originLatRad)));
        dstPt.x = xx  + this._falseEasting;
        dstPt.y = yy + this._falseNorthing;
         
        return dstPt;
    }
    
    @Override
     protected Point2D.Double _unproject(Point2D.Double srcPt, Point2D.Double dstPt) {
        if (Double.isNaN(this._originLat) || Double.isNaN(this._originLon)) {
            return new Point2D.Double(Double.NaN, Double.NaN);
        }
        
        // Removing the false offsets first reverses the last step of _project, so the formulas
        // below work relative to the origin.
        double x = srcPt.x - this._falseEasting;
        double y = srcPt.y - this._falseNorthing;

        // This inverts the atanh(sin) step: the origin latitude's stretch is added back before
        // asin(tanh), so y = 0 gives the origin latitude.
        double lat2 = Math.asin(Math.tanh(y/GeoConstants.EARTH_RADIUS + MathX.atanh(Math.sin(this._originLatRad))));
        
        double  lat = lat2  * GeoConstants.RADIANS_TO_DEGREES;
        // Longitude is x over the radius plus the origin longitude, with no wrap, so a large x can
        // give a value beyond ±180.
        double lon = (x / GeoConstants.EARTH_RADIUS + this._originLonRad)*GeoConstants.RADIANS_TO_DEGREES;
        
        dstPt.x = lon;
        dstPt.y = lat;
        return dstPt;

    }
     
    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }
        if(!(o instanceof MercatorProjection)) {
            return false;
        }

        MercatorProjection other = (MercatorProjection)o;

        if (Double.doubleToLongBits(this._originLat) != Double.doubleToLongBits(other._originLat)) {
            return false;
        }
        if (Double.doubleToLongBits(this._originLon) != Double.doubleToLongBits(other._originLon)) {
            return false;
        }
        if (Double.doubleToLongBits(this._offsetLat) != Double.doubleToLongBits(other._offsetLat)) {
            return false;
        }
        if (Double.doubleToLongBits(this._offsetLon) != Double.doubleToLongBits(other._offsetLon)) {
            return false;
        }
        if (this._isInverted != other._isInverted) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        
        // Gives 17 × 37 = 629 plus the base-class hash; no Mercator-specific field is mixed in.
        int result = 17;
        result = 37*result;
        result += super.hashCode();
        return result;
    }
    
    @Override
    public Object clone() {
        return new MercatorProjection(this);
    }
    
    @Override
    public void setOrigin(Point2D.Double origin) {
        super.setOrigin(origin);
        this._recalculateValues();
    }

    @Override
    public String toString() {
    	return new String("MercatorProjection::: " + super.toString() + " Inverted: " + this._isInverted);
    }
    
    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        super.resolveXMLObjectRefs(element, bucket);
        // Both origin attributes are fetched as required, and the origin point takes longitude as
        // x and latitude as y.
        Attribute origin_lat_attr = JadeXMLUtils.getReqdAttribute(element, MercatorProjection.ORIGIN_LAT_ATTRIBUTE);
        Attribute origin_lon_attr = JadeXMLUtils.getReqdAttribute(element, MercatorProjection.ORIGIN_LON_ATTRIBUTE);
        
        setOrigin(new Point2D.Double(origin_lon_attr.getDoubleValue(), origin_lat_attr.getDoubleValue()));
        
        //now try to get offset origins, but assume that offsets were not 
        //specified if one or both were missing...
        Attribute offset_lat_attr = element.getAttribute(MercatorProjection.OFFSET_LAT_ATTRIBUTE);
        Attribute offset_lon_attr = element.getAttribute(MercatorProjection.OFFSET_LON_ATTRIBUTE);
        if (null != offset_lat_attr && null != offset_lon_attr) {
            double offset_lat = offset_lat_attr.getDoubleValue();
            double offset_lon = offset_lon_attr.getDoubleValue();
            //NaN also means no offset
            if (!Double.isNaN(offset_lat) && !Double.isNaN(offset_lon)) {
                this.setOffsetOrigin(new Point2D.Double(offset_lon, offset_lat));
            }
        }
    }

    @Override
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if(null == element) {
        		return null;
        	}
    
        // Each attribute is written only when it is not NaN. The reader fetches the origin
        // attributes as required and applies offsets only when both are present.
        if (!Double.isNaN(this._originLat)) {
        	 element.setAttribute(MercatorProjection.ORIGIN_LAT_ATTRIBUTE, Double.toString(this._originLat));
        }
        
        if (!Double.isNaN(this._originLon)) {
       	 element.setAttribute(MercatorProjection.ORIGIN_LON_ATTRIBUTE, Double.toString(this._originLon));
        }
        
        if (!Double.isNaN(this._offsetLat)) {
          	 element.setAttribute(MercatorProjection.OFFSET_LAT_ATTRIBUTE, Double.toString(this._offsetLat));
        }
           
        if (!Double.isNaN(this._offsetLon)) {
          	 element.setAttribute(MercatorProjection.OFFSET_LON_ATTRIBUTE, Double.toString(this._offsetLon));
        }
        return element;
    }

     //if _originLat and _originLon have changed, this message
    //synchronizes all of the fields that are dependent
    //on those two numbers (strangely enough, only three are.)
    protected void _recalculateValues() {
        if (Double.isNaN(this._originLat) || Double.isNaN(this._originLon)) {
            return;
        }
        // For example, an origin latitude of -27.6692° gives a colatitude of 117.6692°, about
        // 2.0537 rad; sincos returns the sine first and the cosine second.
        this._originColatRad = (90.0 - this._originLat) * GeoConstants.DEGREES_TO_RADIANS;
        double[] sincos = MathX.sincos(this._originColatRad);
        this._sinOriginColat = sincos[0];
        this._cosOriginColat = sincos[1];
    }
    
    public static void main(String[] args) {
        
        // Demonstration that projects lon 153, lat -26 about origin (152.862, -27.6692),
        // unprojects the result and prints both to standard error for a round-trip check.
        MercatorProjection proj = new MercatorProjection();
        proj.setOrigin(new Point2D.Double(152.862, -27.6692));
        proj.setSpan(new XformSpaceSpan(SpaceType.VIEW, SpaceType.WORLD));
        
        Point2D.Double lonlat = new Point2D.Double();
        Point2D.Double xy = new Point2D.Double();
        
        lonlat.x = 153;
        lonlat.y = -26;
        xy = proj._project(lonlat, xy);
        
        System.err.println("    project: lonlat = " + lonlat);
        System.err.println("             xy = " + xy);
        
        lonlat = proj._unproject(xy, lonlat);
        
        System.err.println("    unproject: xy = " + xy);
        System.err.println("               lonlat = " + lonlat);
        
    }

}
