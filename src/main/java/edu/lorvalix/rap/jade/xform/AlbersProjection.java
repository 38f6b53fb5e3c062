package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.math.MathX;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Class implementing Lambert equal area conic projection.
 */


public class AlbersProjection
    extends Projection
{
   //
   // Define attribute strings for parsing XML
   //

   public static final String ORIGIN_LAT_ATTRIBUTE = "originLat";
   public static final String ORIGIN_LON_ATTRIBUTE = "originLon";
   public static final String LAT1_ATTRIBUTE = "lat1";
   public static final String LAT2_ATTRIBUTE = "lat2";
   public static final String OFFSET_LAT_ATTRIBUTE = "offsetLat";
   public static final String OFFSET_LON_ATTRIBUTE = "offsetLon";

   // Private attributes.  The derived values are recalculated when the user
   // sets the origin, standard lines, and/or offset origin
   private double _lat1;
   private double _lat2;

   private double _sinOriginLat;
   private double _cosOriginLat;
   /**
    * Example: with lat1 -20 and lat2 -40, _n = (-0.3420 + -0.6428) / 2 = -0.4924, and _c = 0.8830
    * + 2(-0.4924)(-0.3420) = 1.2198.
    */
   private double _n;
   private double _c;
   /**
    * Radius, in km, at the origin latitude. y is measured from it.
    */
   private double _rho0;


   public AlbersProjection()
   {
      // NaN marks an unset value. _project and _unproject return a NaN point until the origin,
      // both standard lines and the offset are all set.
      _lat1 = Double.NaN;
      _lat2 = Double.NaN;

      _sinOriginLat = Double.NaN;
      _cosOriginLat = Double.NaN;
      _n =Double.NaN;
      _c =Double.NaN;

     _rho0 = Double.NaN;
   }

   /**
    * AlbersProjection copy constructor
    * @param copy The AlbersProjection for which this new AlbersProjection is to be a copy of.
    */
   public AlbersProjection(AlbersProjection copy)
   {
      super(copy);

      _lat1 = copy._lat1;
      _lat2 = copy._lat2;

      _sinOriginLat = copy._sinOriginLat;
      _cosOriginLat = copy._cosOriginLat;
      _n = copy._n;
      _c = copy._c;

      _rho0 = copy._rho0;
   }

   public boolean isInverse(Xform o) {


         if( !( o instanceof AlbersProjection ) ) return false;

         AlbersProjection other = (AlbersProjection) o;

         // do we have the same origin on the globe?
            if( Math.abs(_originLon - other._originLon ) > TINY_ANGLE ) return false;
            // Parameters match within 0.0001 degrees.
            if( Math.abs(_originLat - other._originLat ) > TINY_ANGLE ) return false;

            if( Math.abs(_lat1 - other._lat1 ) > TINY_ANGLE ) return false;
            if( Math.abs(_lat2 - other._lat2 ) > TINY_ANGLE ) return false;

         // do we have the same offset origins?

            if( Math.abs(_offsetLon - other._offsetLon ) > TINY_ANGLE ) return false;
            if( Math.abs(_offsetLat - other._offsetLat ) > TINY_ANGLE ) return false;

           // An inverse needs the same parameters but the opposite inverted flag.
           if( _isInverted == other._isInverted) return false;

         return true;
   }



   /**
    * This is not a linear projection
    */
   public boolean isLinear() {
	   return false;
   }

   protected Point2D.Double _project(Point2D.Double srcPt,Point2D.Double dstPt )
   {
      // On unset parameters a new NaN point is returned and dstPt is left unchanged.
      if(  Double.isNaN(_originLat)   || Double.isNaN(_originLon) ||
           Double.isNaN(_lat1) || Double.isNaN(_lat2)  ||
           Double.isNaN(_offsetLat) || Double.isNaN(_offsetLon)
         ) return new Point2D.Double(Double.NaN, Double.NaN);


      // if the point we are trying to project is the origin
      // return the false easting
      if(srcPt.y == _originLat &&
         srcPt.x == _originLon   ){
           // Exact equality only. The general formula also gives x 0 and y rho0 - rho = 0 here, so
           // this path agrees with it.
           dstPt.x =  _falseEasting;
           dstPt.y = _falseNorthing;
           return dstPt;
       }

      // degrees to radians
      double lat_rad = srcPt.y * GeoConstants.DEGREES_TO_RADIANS;
      double lon_rad = srcPt.x * GeoConstants.DEGREES_TO_RADIANS;

      double sin_lat = Math.sin(lat_rad);
      double delta_lon_rad =  lon_rad - _originLonRad;
      // Wraps the longitude difference into [-pi, pi]. Example: origin 170, point -170 gives -340
      // degrees, which becomes +20.
      if(delta_lon_rad < -Math.PI)
         delta_lon_rad += 2.0 * Math.PI;
      else if(delta_lon_rad > Math.PI)
         delta_lon_rad -= 2.0 * Math.PI;

      double theta_rad =  delta_lon_rad * _n ;

      double[] sincos = MathX.sincos( theta_rad );
      double sin_theta = sincos[0];
      double cos_theta = sincos[1];

      // earth radius in KM
      double rho = GeoConstants.EARTH_RADIUS * (Math.sqrt( _c - 2.0 * _n *  sin_lat )) / _n;

      double xx = rho * sin_theta;
      double yy = _rho0 - rho * cos_theta;

      dstPt.x = xx + _falseEasting;
      dstPt.y = yy + _falseNorthing;

      return dstPt;
   }

   protected Point2D.Double _unproject(Point2D.Double srcPt,Point2D.Double dstPt )
   {
      if(  Double.isNaN(_originLat)   || Double.isNaN(_originLon) ||
           Double.isNaN(_lat1) || Double.isNaN(_lat2)  ||
           Double.isNaN(_offsetLat) || Double.isNaN(_offsetLon)
         ) return new Point2D.Double(Double.NaN, Double.NaN);

      double x = srcPt.x - _falseEasting;
      double y = srcPt.y - _falseNorthing;
      double dy =  _rho0 - y;

      double rho = Math.sqrt( x * x + dy * dy);
      double mult = 1.0;
      // With _n negative, the atan2 arguments are negated so that theta has the same sign
      // convention as in _project.
      if( _n < 0.0 ) mult = -1.0;

      double theta = Math.atan2( x*mult, dy*mult );

      double aa = (rho * _n)/ GeoConstants.EARTH_RADIUS;
      double aa2 = aa * aa;

      // Inverts rho = R sqrt(c - 2n sin(lat)) / n, giving sin(lat) = (c - (rho n / R)^2) / (2n).
      // asin yields NaN outside [-1, 1].
      double lat_rad = Math.asin(( _c - aa2) / (2.0 * _n ));
      double lon_rad = _originLonRad + (theta / _n);

      // radians to degrees
      double lon = lon_rad * GeoConstants.RADIANS_TO_DEGREES;
      double lat = lat_rad * GeoConstants.RADIANS_TO_DEGREES;


      // place the longitude between -180 and 180
      lon = conditionRange180(lon);

      // place the longitude on the same branch of cut as the
      // origin longitude
      lon = conditionLon2Origin(lon);


      dstPt.x = lon;
      dstPt.y = lat;
      return dstPt;
   }

   /**
    * Is this AlbersProjection equal to another Object.
    *
    * @return <code>true</code> if the origin, standard lines and offsets
    * of this AlbersProjection match those of the submitted object
    */
   public boolean equals(Object o) {

      // check for (quick) identity
      if( o == this ) return true;

      // check type
      if( !( o instanceof AlbersProjection ) ) return false;

      // cast
      AlbersProjection other = (AlbersProjection) o;

      // compare the origin, standard lines and offsets
      if( Double.doubleToLongBits(_originLat) !=
           Double.doubleToLongBits(other._originLat) )  return false;

      // doubleToLongBits makes NaN equal NaN, so two unconfigured projections compare equal. The
      // superclass state is not compared.
      if( Double.doubleToLongBits(_originLon) !=
           Double.doubleToLongBits(other._originLon) )  return false;

     if( Double.doubleToLongBits(_lat1) !=
           Double.doubleToLongBits(other._lat1) )  return false;

     if( Double.doubleToLongBits(_lat2) !=
           Double.doubleToLongBits(other._lat2) )  return false;

      if( Double.doubleToLongBits(_offsetLat) !=
           Double.doubleToLongBits(other._offsetLat) )  return false;

      if( Double.doubleToLongBits(_offsetLon) !=
           Double.doubleToLongBits(other._offsetLon) )  return false;

      if( _isInverted != other._isInverted )  return false;
      return true;
   }

   /**
    * Override hashCode()
    */
   public int hashCode() {
      int result = 17;
      result = 37 * result + super.hashCode();
      long lval = Double.doubleToLongBits(_lat1);
      result = 37 * result + (int) (lval ^ (lval >>> 32));
      lval = Double.doubleToLongBits(_lat2);
      result = 37 * result + (int) (lval ^ (lval >>> 32));
      return result;
   }



   /**
    * Clone abstract method.
    * @return A cloned AlbersProjection
    */
   public Object clone()
   {
      return new AlbersProjection(this);
   }

   /**
    * Set origin longitude and latitude.
    *
    * @param origin The longitude and latitude of the origin.
    */
   public void setOrigin(Point2D.Double origin)
   {
      super.setOrigin(origin);
      // Each setter recomputes. The derived values stay NaN until the last of the six inputs is
      // set.
      _recalculateValues();
   }

   /**
    * Set the latitude of the first standard line
    * @param val The latitude of the first standard line
    */
   public void setLat1(double val)
   {
      _lat1 = val;
      _recalculateValues();
   }

   /**
    * Get the latitude of the first standard line
    * @return The latitude of the first standard line
    */
   public double getLat1()
   {
    return _lat1;
   }

   /**
    * Set the latitude of the second standard line
    * @param val The latitude of the second standard line
    */
    public void setLat2(double val)
    {
       _lat2 = val;
       _recalculateValues();
    }

    /**
     * Get the latitude of the then second standard line
     * @return The latitude of the second standard line
     */
    public double getLat2()
    {
     return _lat2;
    }


    /**
     * Get an identifying string for this projection object
     * @return String describing the projection
     */
    public String toString() {
        return new String( "AlbersProjection::: " + super.toString() + " Inverted: " +
                                                       _isInverted);
    }


    public void resolveXMLObjectRefs(Element element, Map bucket)
        throws Exception {
        super.resolveXMLObjectRefs(element, bucket);

        Attribute    origin_lat_attr, origin_lon_attr;
        Attribute    lat1_attr,    lat2_attr;
        Attribute    offset_lat_attr, offset_lon_attr;

        // Set projection origin longitude
        origin_lat_attr = JadeXMLUtils.getReqdAttribute(element, ORIGIN_LAT_ATTRIBUTE);
        origin_lon_attr = JadeXMLUtils.getReqdAttribute(element, ORIGIN_LON_ATTRIBUTE);
        // Points are held as (lon, lat), so x is longitude.
        setOrigin(new Point2D.Double(origin_lon_attr.getDoubleValue(),
                                     origin_lat_attr.getDoubleValue()));

        // Set standard lines
        lat1_attr = JadeXMLUtils.getReqdAttribute(element, LAT1_ATTRIBUTE);
        lat2_attr = JadeXMLUtils.getReqdAttribute(element, LAT2_ATTRIBUTE);
        setLat1(lat1_attr.getDoubleValue());
        setLat2(lat2_attr.getDoubleValue());

        // Set Offset
        offset_lat_attr = element.getAttribute(OFFSET_LAT_ATTRIBUTE);
        offset_lon_attr = element.getAttribute(OFFSET_LON_ATTRIBUTE);
        // The offset is optional. Both attributes must be present and non-NaN, otherwise the
        // current offset is kept.
        if (offset_lat_attr != null && offset_lon_attr != null) {
            double offset_lat = offset_lat_attr.getDoubleValue();
            double offset_lon = offset_lon_attr.getDoubleValue();
            if (!Double.isNaN(offset_lat) && !Double.isNaN(offset_lon))
                setOffsetOrigin(new Point2D.Double(offset_lon, offset_lat));
        }
    }



   /**
    * Required method to generate parameter XML.
    * @param bucket For storing extra information when being inserted into XML file (not used).
    * @return The root Element of the newly generated XML.
    */
   public Element toXML(Map bucket) {
      // Set child element with required method
      Element element = super.toXML(bucket);

      if (null == element)
         return null;

      // Set Xform parameters
      if( !Double.isNaN(_originLat))
         element.setAttribute(ORIGIN_LAT_ATTRIBUTE, Double.toString(_originLat));
      if( !Double.isNaN(_originLon))
         element.setAttribute(ORIGIN_LON_ATTRIBUTE, Double.toString(_originLon));
      if( !Double.isNaN(_lat1))
         element.setAttribute(LAT1_ATTRIBUTE, Double.toString(_lat1));
      if( !Double.isNaN(_lat2))
         element.setAttribute(LAT2_ATTRIBUTE, Double.toString(_lat2));
       if( !Double.isNaN(_offsetLat))
         element.setAttribute(OFFSET_LAT_ATTRIBUTE, Double.toString(_offsetLat));
      if( !Double.isNaN(_offsetLon))
         element.setAttribute(OFFSET_LON_ATTRIBUTE, Double.toString(_offsetLon));

      return element;
   }

   protected void _recalculateValues()
   {
      if(  Double.isNaN(_originLat) || Double.isNaN(_originLon) ||
	  Double.isNaN(_lat1) || Double.isNaN(_lat2) ||
	  Double.isNaN(_offsetLat) || Double.isNaN(_offsetLon)
	)
	{
	   // An early return leaves the previous derived values, NaN at first, in place.
	   return;
	}

      double[] sincos = MathX.sincos(_originLatRad );
      _sinOriginLat = sincos[0];
      _cosOriginLat = sincos[1];

      // standard lines are held in degrees
      sincos = MathX.sincos( _lat1 * GeoConstants.DEGREES_TO_RADIANS);
      double sin_lat1 = sincos[0];
      double cos_lat1 = sincos[1];

      sincos = MathX.sincos( _lat2 * GeoConstants.DEGREES_TO_RADIANS);
      double sin_lat2 = sincos[0];
      double cos_lat2 = sincos[1];

      _n = ( sin_lat1 + sin_lat2 ) / 2.0;
      _c = cos_lat1 * cos_lat1 + 2.0 * _n * sin_lat1;

      _rho0 = GeoConstants.EARTH_RADIUS * (Math.sqrt( _c - 2.0 * _n * _sinOriginLat)) /
	  _n;


      // Runs last so that the superclass receives the offset origin only after _n, _c and _rho0
      // are current.
      super.setOffsetOrigin( new Point2D.Double(_offsetLon, _offsetLat) );

   }

   /**
    * Test method
    */
   public static void main(String[] args)
   {
      AlbersProjection proj = new AlbersProjection();
      // Origin given as (lon, lat).
      proj.setOrigin(new Point2D.Double( 152.8620,-27.6692 ));
      proj.setLat1( -20.0 );
      proj.setLat2( -40.0);

      proj.setSpan( new XformSpaceSpan(SpaceType.VIEW, SpaceType.WORLD) );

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
