/*
 * Converts between longitude and latitude in degrees and planar x,y on a Lambert conformal cone,
 * using either one standard parallel or two. Each setter for the origin or a standard latitude
 * calls _recalculateValues, which moves pole latitudes slightly off the pole and caches radian,
 * sine, cosine and cone constants in the private fields. _project and _unproject read those cached
 * fields and add or remove the false easting and northing around the conic math. Both choose the
 * one-parallel path when the second latitude is NaN or equal to the first, and the two-parallel
 * path otherwise. Until the origin and the first standard latitude are both set, both return a NaN
 * point; resolveXMLObjectRefs and toXML read and write the same attribute names.
 */
package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.MathX;

import java.awt.geom.Point2D;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Implements both a tangent and secant lambert conformal projection for use by
 * coordinate transforms.
 * <p><br><br>
 * Implements 1 tangent and 2 tangent conic projections, with one
 * standard parallel and two standard parallels respectively.
 * Control is provided over the origin latitude and longitude and the
 * offset origin latitude and longitude.
 * The origin maps to the false easting and false northing.
 * The conic projections have a singular point at either pole, so origin
 * and standard latitudes set at a pole are moved slightly off it.
 *
 * @see Projection
 */

public class LambertConformalProjection extends Projection
{

   //            Static Data Members
   private static final Logger _log = Logger.getLogger(AffineXform.class.getName());

   /**
    * Attribute names shared by resolveXMLObjectRefs and toXML, so an element written by one can be
    * read by the other.
    */
   public static final String  ORIGIN_LAT_ATTRIBUTE = "originLat";
   public static final String  ORIGIN_LON_ATTRIBUTE = "originLon";
   public static final String  STD_LAT1_ATTRIBUTE = "stdLat1";
   public static final String  STD_LAT2_ATTRIBUTE = "stdLat2";
   public static final String  OFFSET_LAT_ATTRIBUTE = "offsetLat";
   public static final String  OFFSET_LON_ATTRIBUTE = "offsetLon";
	
   //            Private Data Members
   private double  _stdLat1 = Double.NaN;
   /**
    * Derived from _stdLat1 by _recalculateValues; these stay NaN until the origin and _stdLat1 are
    * both known.
    */
   private double  _stdLat1Rad = Double.NaN;
   private double  _sinStdLat1Rad = Double.NaN;
   private double  _cosStdLat1Rad = Double.NaN;
   /**
    * A NaN _stdLat2 means one standard parallel, and that selects the one-parallel formulas in
    * every branch below.
    */
   private double  _stdLat2 = Double.NaN;
   private double  _stdLat2Rad = Double.NaN;
   private double  _sinStdLat2Rad = Double.NaN;
   private double  _cosStdLat2Rad = Double.NaN;
   /**
    * Cone constant and scale factor of the two-parallel case; only that branch of
    * _recalculateValues assigns them.
    */
   private double  _n = Double.NaN;
   private double  _F = Double.NaN;
   /**
    * Both cases set _rho, the apex-to-origin radius term; only the one-parallel case sets _sin0
    * and _tan0.
    */
   private double  _rho = Double.NaN;
   private double  _sin0 = Double.NaN;
   private double  _tan0 = Double.NaN;

   //           Constructors
   public LambertConformalProjection()
   {  }
   /**
    * Copies the cached constants too, so the copy projects without calling _recalculateValues.
    */
   public LambertConformalProjection( LambertConformalProjection copy )
   {  super(copy);
      this._stdLat1 = copy._stdLat1;
      this._stdLat1Rad = copy._stdLat1Rad;
      this._sinStdLat1Rad = copy._sinStdLat1Rad;
      this._cosStdLat1Rad = copy._cosStdLat1Rad;
      this._stdLat2 = copy._stdLat2;
      this._stdLat2Rad = copy._stdLat2Rad;
      this._sinStdLat2Rad = copy._sinStdLat2Rad;
      this._cosStdLat2Rad = copy._cosStdLat2Rad;
      this._n = copy._n;
      this._F = copy._F;
      this._rho = copy._rho;
      this._sin0 = copy._sin0;
      this._tan0 = copy._tan0;
   }

   //            Public Methods
   public boolean isInverse( Xform o )
   {
       // Inverse means the same first standard latitude and origin but opposite _isInverted; the
       // second latitudes must both be NaN, or both set and within 0.1 degree of each other.
       if (! (o instanceof LambertConformalProjection))
       {
           return false;
       }
       LambertConformalProjection other = (LambertConformalProjection)o;
       // doubleToLongBits makes two NaN values compare equal, so two unset latitudes still match.
       if ( Double.doubleToLongBits(_stdLat1) != Double.doubleToLongBits(other._stdLat1))
       {
           return false;
       }
       if ( (!Double.isNaN(this._stdLat2) && Double.isNaN(other._stdLat2)) ||
           (Double.isNaN(this._stdLat2) && !Double.isNaN(other._stdLat2)) )
       {
           return false;
       }
       if ( !Double.isNaN(this._stdLat2) && !Double.isNaN(other._stdLat2) )
       {
           if (Math.abs(this._stdLat2 - other._stdLat2) > .1)
           {
             return false;
           }
       }
       if ( Double.doubleToLongBits(_originLon) != Double.doubleToLongBits(other._originLon))
       {
           return false;
       }
       if ( Double.doubleToLongBits(_originLat) != Double.doubleToLongBits(other._originLat))
       {
           return false;
       }
       // Equal flags mean both map in the same direction, so neither undoes the other.
       if (this._isInverted == other._isInverted)
       {
           return false;
       }
       return true;
   }
   public boolean isLinear()
   {
       // A conic mapping is not an affine map of longitude and latitude.
       return false;
   }

   //          Xform Interface Methods
   protected Point2D.Double _project( Point2D.Double srcPt, Point2D.Double dstPt )
   {
      // return Point2D.Double(NaN,NaN) if the projection members haven't been
      // set.
      if ( (Double.isNaN(this._originLat) ) ||
           (Double.isNaN(this._originLon) ) ||
           (Double.isNaN(this._stdLat1) ) )
      {
         // A new NaN point is returned and dstPt is left untouched.
         return new Point2D.Double(Double.NaN,Double.NaN);
      }

      // The origin maps directly to the false easting/northing.
      if ( srcPt.y == this._originLat  && srcPt.x == this._originLon )
      {
         dstPt.x = this._falseEasting;
         dstPt.y = this._falseNorthing;
         return dstPt;
      }

      // x holds longitude and y holds latitude, both in degrees.
      double lon_rad = srcPt.x * GeoConstants.DEGREES_TO_RADIANS;
      double lat_rad = srcPt.y * GeoConstants.DEGREES_TO_RADIANS;

      Point2D.Double proj_pt;
      // This is the same test _recalculateValues uses, so each branch reads the constants that
      // method filled for the current latitudes.
      if ( Double.isNaN(this._stdLat2) || (this._stdLat1 == this._stdLat2 ) )
      {
         proj_pt = this._project1Tan( lat_rad, lon_rad );
      }
      else
      {
         proj_pt = this._project2Tan( lat_rad, lon_rad );
      }

      // The helpers return offsets from the origin; the false easting and northing shift them into
      // the output frame.
      dstPt.x = proj_pt.x + this._falseEasting;
      dstPt.y = proj_pt.y + this._falseNorthing;

      return dstPt;
   }

   protected Point2D.Double _unproject( Point2D.Double srcPt, Point2D.Double dstPt )
   {
      // return Point2D.Double(NaN,NaN) if the projection members haven't been
      // set.
      if ( (Double.isNaN(this._originLat) ) ||
           (Double.isNaN(this._originLon) ) ||
           (Double.isNaN(this._stdLat1) ) )
      {
         return new Point2D.Double(Double.NaN,Double.NaN);
      }

      // Remove the false offsets first so the helpers work relative to the origin, as _project's
      // results do before they are shifted.
      double x = srcPt.x - this._falseEasting;
      double y = srcPt.y - this._falseNorthing;

      Point2D.Double unproj_pt;
      if ( Double.isNaN(this._stdLat2) || (this._stdLat1 == this._stdLat2 ) )
      {
         unproj_pt = this._unproject1Tan( x, y );
      }
      else
      {
         unproj_pt = this._unproject2Tan( x, y );
      }

      dstPt.x = unproj_pt.x;
      dstPt.y = unproj_pt.y;
      // The helpers already limit longitude with conditionRange180; conditionLon2Origin is then
      // applied to longitude only.
      dstPt.x = this.conditionLon2Origin(dstPt.x);

      return dstPt;
   }

   //           Object Interface Methods
   public boolean equals(Object o)
   {  if (o == this)
      {
         return true;
      }
      if (!(o instanceof LambertConformalProjection))
      {
         return false;
      }
      // Every value is compared by bits, so NaN equals NaN; unlike isInverse, the second latitude
      // must match exactly, the offset origin counts, and the direction flags must be equal.
      LambertConformalProjection other = (LambertConformalProjection)o;
      if ( Double.doubleToLongBits(_originLat) != Double.doubleToLongBits(other._originLat))
      {
        return false;
      }
      if ( Double.doubleToLongBits(_originLon) != Double.doubleToLongBits(other._originLon))
      {
        return false;
      }
      if ( Double.doubleToLongBits(_stdLat1) != Double.doubleToLongBits(other._stdLat1))
      {
          return false;
      }
      if ( (!Double.isNaN(this._stdLat2) && Double.isNaN(other._stdLat2)) ||
           (Double.isNaN(this._stdLat2) && !Double.isNaN(other._stdLat2)) )
      {
          return false;
      }
      if ( !Double.isNaN(this._stdLat2) && !Double.isNaN(other._stdLat2) )
      {
          if ( Double.doubleToLongBits(_stdLat2) != Double.doubleToLongBits(other._stdLat2))
          {
              return false;
          }
      }
      if ( Double.doubleToLongBits(_offsetLat) != Double.doubleToLongBits(other._offsetLat))
      {
        return false;
      }
      if ( Double.doubleToLongBits(_offsetLon) != Double.doubleToLongBits(other._offsetLon))
      {
        return false;
      }
      if ( _isInverted != other._isInverted )
      {
        return false;
      }
      return true;
   }
   public int hashCode()
   {
      // Mixes the base hash with both standard latitudes; doubleToLongBits maps every NaN to one
      // bit pattern, so unset latitudes hash the same.
      int result = 17;
      result = 37*result + super.hashCode();
      long lval = Double.doubleToLongBits(this._stdLat1);
      // XOR of the high 32 bits into the low bits keeps both halves of the double in the int.
      result = 37*result +(int)(lval^(lval>>>32));
      lval = Double.doubleToLongBits(this._stdLat2);
      result = 37*result +(int)(lval^(lval>>>32));
      return result;
   }
   public Object clone()
   {
	   // Uses the copy constructor, so the clone carries the cached constants.
	   return new LambertConformalProjection( this );
   }

   //            Accessors
   public void setStdLat1(double val)
   {  this._stdLat1 = val;
      // Each setter recalculates at once; until the origin and the first latitude are both set
      // that call returns early, so setOrigin and setStdLat1 may be called in either order.
      this._recalculateValues();
   }
   public double getStdLat1()
   {  return this._stdLat1;
   }
   public void setStdLat2(double val)
   {  this._stdLat2 = val;
      this._recalculateValues();
   }
   public double getStdLat2()
   {  return this._stdLat2;
   }
   public void setOrigin(Point2D.Double origin)
   {  super.setOrigin(origin);
      // The base class stores the origin first, and the recalculation then reads it.
      this._recalculateValues();
   }

   //            Miscellaneous Methods
   public String toString()
   {
	   // Shows both latitudes, the base description and the direction flag.
	   return new String(
		   "LambertConformalProjection::: lat1: " + this._stdLat1 + " lat2: " + this._stdLat2 + " " +
		   super.toString() + " Inverted: " + this._isInverted
	   );
   }

   //             XML Sourceable Methods
   public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
   {
      super.resolveXMLObjectRefs( element, bucket );

      // Origin latitude, origin longitude and the first standard latitude are fetched with
      // getReqdAttribute; the second latitude and the offset are optional.
      Attribute originLatAttr = JadeXMLUtils.getReqdAttribute( element, this.ORIGIN_LAT_ATTRIBUTE );
      Attribute originLonAttr = JadeXMLUtils.getReqdAttribute( element, this.ORIGIN_LON_ATTRIBUTE );
      // Point2D takes longitude as x and latitude as y, so the attributes are passed in reverse
      // order of their fetch.
      this.setOrigin( new Point2D.Double( 
                           originLonAttr.getDoubleValue(),
                           originLatAttr.getDoubleValue()
      ));
      Attribute stdLatAttr1 = JadeXMLUtils.getReqdAttribute( element, this.STD_LAT1_ATTRIBUTE );
      // With the origin already set, this setter's recalculation is the first that computes
      // constants.
      this.setStdLat1( stdLatAttr1.getDoubleValue() );

      // An absent or NaN second latitude leaves _stdLat2 as it is, which keeps the one-parallel
      // form on a new object.
      Attribute std_lat2_attr = element.getAttribute(this.STD_LAT2_ATTRIBUTE);
      if ( std_lat2_attr != null )
      {
          double std_lat2 = std_lat2_attr.getDoubleValue();
          if ( ! Double.isNaN(std_lat2) )
          {
              this.setStdLat2( std_lat2 );
          }
      }
      Attribute offset_lat_attr = element.getAttribute(this.OFFSET_LAT_ATTRIBUTE);
      Attribute offset_lon_attr = element.getAttribute(this.OFFSET_LON_ATTRIBUTE);
      // The offset is applied only when both attributes are present and neither value is NaN.
      if ( offset_lat_attr != null && offset_lon_attr != null )
      {
        double offset_lat = offset_lat_attr.getDoubleValue();
        double offset_lon = offset_lon_attr.getDoubleValue();
        if ( ! Double.isNaN(offset_lat) && ! Double.isNaN(offset_lon) )
        {
          this.setOffsetOrigin( new Point2D.Double(offset_lon, offset_lat) );
        }
      }

   }

   public Element toXML(Map bucket)
   {
      // A null from the base class is passed on as null.
      Element element = super.toXML(bucket);
      if ( null == element )
      {
         return null;
      }

      // Each value is written only when not NaN, so unset fields are left out of the element.
      if ( ! Double.isNaN( this._originLat ) )
      {
      element.setAttribute( 
         LambertConformalProjection.ORIGIN_LAT_ATTRIBUTE, Double.toString(this._originLat) 
      );
      }
      if ( ! Double.isNaN( this._originLon ) )
      {
      element.setAttribute( 
         LambertConformalProjection.ORIGIN_LON_ATTRIBUTE, Double.toString(this._originLon)
      );
      }
      if ( ! Double.isNaN( this._stdLat1 ) )
      {
      element.setAttribute( 
         LambertConformalProjection.STD_LAT1_ATTRIBUTE, Double.toString(this._stdLat1)
      );
      }
      if ( ! Double.isNaN( this._stdLat2 ) )
      {
      element.setAttribute( 
         LambertConformalProjection.STD_LAT2_ATTRIBUTE, Double.toString(this._stdLat2)
      );
      }
      if ( ! Double.isNaN( this._offsetLat ) )
      {
      element.setAttribute( 
         OFFSET_LAT_ATTRIBUTE, Double.toString(this._offsetLat)
      );
      }
      if ( ! Double.isNaN( this._offsetLon ) )
      {
      element.setAttribute( 
         OFFSET_LON_ATTRIBUTE, Double.toString(this._offsetLon)
      );
      }

      return element;
   }

  //              Private Methods
   private void _recalculateValues()
   {
       // Return immediately if not enough info has been set yet.
       if ( Double.isNaN(this._originLat) ||
            Double.isNaN(this._originLon) ||
            Double.isNaN(this._stdLat1) )
       {
           return;
       }

       // Check if the offset is where the origin was or was NaN.
       // Keep track so that if it still needs to be at the origin
       // after things are recalculated, then it can be reset.
       boolean reset_offset = false;
       // Example: with the offset NaN,NaN or equal to the origin, reset_offset is true, so after a
       // pole move the offset is moved along with the origin.
       if ( ( Double.isNaN(this._offsetLat) || (this._offsetLat == this._originLat) ) &&
            ( Double.isNaN(this._offsetLon) || (this._offsetLon == this._originLon) ) )
       {
         reset_offset = true;
       }
 
       // If the origin has been set to a pole, then
       // set it back a little.
       if ( (Math.abs(this._originLat - 90.0D) < TINY_ANGLE) ||
            (Math.abs(this._originLat + 90.0D) < TINY_ANGLE) )
       {
           _log.log( RapLogLevel.DVLPR_WARNING, "LambertConformalProjection._recalculateValues - origin lat is at a pole: " + this._originLat );
           // Example: originLat 90 becomes 90 - TINY_ANGLE and -90 becomes -90 + TINY_ANGLE, which
           // keeps the origin off the singular point.
           double origin_lat;
           if ( Math.abs(this._originLat - 90.0D) < TINY_ANGLE )
           {
               origin_lat = this._originLat - TINY_ANGLE;
           }
           else
           {  
               origin_lat = this._originLat + TINY_ANGLE;
           }
           // setOrigin calls _recalculateValues again; the origin is no longer at a pole in that
           // nested call, so it computes the constants, and this outer call then computes them
           // again.
           this.setOrigin( new Point2D.Double( this._originLon, origin_lat ) );
           if ( reset_offset )
           {
             // _originLat now holds the moved value, so the offset lands on the moved origin.
             super.setOffsetOrigin( new Point2D.Double( this._originLon, this._originLat ) );
           }
       }
       // If a std lat has been set to a pole then set it back a little.
       if ( (Math.abs(this._stdLat1 - 90.0D) < TINY_ANGLE) ||
            (Math.abs(this._stdLat1 + 90.0D) < TINY_ANGLE) )
       {
           _log.log( RapLogLevel.DVLPR_WARNING, "LambertConformalProjection._recalculateValues - std lat 1 is at a pole: " + this._stdLat1 );
           if ( Math.abs(this._stdLat1 - 90.0D) < TINY_ANGLE )
           {
               // The moved value is stored, so getStdLat1 later returns it rather than the pole
               // value that was given.
               this._stdLat1 -= TINY_ANGLE;
           }
           else
           {  
               this._stdLat1 += TINY_ANGLE;
           }
       }
       if ( ! Double.isNaN(this._stdLat2) )
       {
          if ( (Math.abs(this._stdLat2 - 90.0D) < TINY_ANGLE) ||
               (Math.abs(this._stdLat2 + 90.0D) < TINY_ANGLE) )
          {
              _log.log( RapLogLevel.DVLPR_WARNING, "LambertConformalProjection._recalculateValues - std lat 2 is at a pole: " + this._stdLat2 );
              if ( Math.abs(this._stdLat2 - 90.0D) < TINY_ANGLE )
              {
                  this._stdLat2 -= TINY_ANGLE;
              }
              else
              {  
                  this._stdLat2 += TINY_ANGLE;
              }
          }
       }

       // Convert values to radians
       this._stdLat1Rad = this._stdLat1 * GeoConstants.DEGREES_TO_RADIANS;
       // sincos returns the sine at index 0 and the cosine at index 1, matching the assignments
       // below.
       double[] sincos = MathX.sincos( this._stdLat1Rad );
       this._sinStdLat1Rad = sincos[0];
       this._cosStdLat1Rad = sincos[1];

       if ( ! Double.isNaN(this._stdLat2) )
       {
          this._stdLat2Rad = this._stdLat2 * GeoConstants.DEGREES_TO_RADIANS;
          sincos = MathX.sincos( this._stdLat2Rad );
          this._sinStdLat2Rad = sincos[0];
          this._cosStdLat2Rad = sincos[1];
       }

       // One parallel: the cone touches the sphere at _stdLat1, and sin of that latitude serves as
       // the cone constant in _project1Tan and _unproject1Tan.
       if ( Double.isNaN(this._stdLat2) || (this._stdLat1 == this._stdLat2) )
       {
           this._sin0 = Math.sin(this._stdLat1Rad);
           this._tan0 = Math.tan( PI_DIV_4 - this._stdLat1Rad / 2.0 );
           // Example: stdLat1 = -30 gives tan ≈ -0.577, so _rho ≈ -1.73 × EARTH_RADIUS; its sign
           // follows the hemisphere.
           this._rho = GeoConstants.EARTH_RADIUS / Math.tan(this._stdLat1Rad);
       }
       else // 2 standard parallel case
       {
           // Two parallels: t = tan(π/4 + φ/2) for each latitude, and n = ln(cos φ1 / cos φ2) /
           // ln(t2 / t1).
           double t1 = Math.tan( PI_DIV_4+this._stdLat1Rad/2.0 );
           double t2 = Math.tan( PI_DIV_4+this._stdLat2Rad/2.0 );
           // Example: φ1 = -20, φ2 = -40 gives t1 ≈ 0.700, t2 ≈ 0.466, cos ratio ≈ 0.940 / 0.766 ≈
           // 1.227, so n ≈ 0.204 / -0.407 ≈ -0.50; n is negative for a southern cone.
           this._n = Math.log( Math.cos(this._stdLat1Rad) / Math.cos(this._stdLat2Rad) ) /
                       Math.log( t2/t1 );
           double t1n = Math.pow( t1, this._n );
           this._F = Math.cos( this._stdLat1Rad ) * t1n / this._n;
           // Use the radius value in kilometers.
           double t0n = Math.pow( Math.tan( PI_DIV_4+this._originLatRad/2.0 ), this._n );
           // _originLatRad comes from the base class; _rho is the radius of the origin's parallel,
           // which _project2Tan subtracts from so that the origin row gets y = 0.
           this._rho = GeoConstants.EARTH_RADIUS * this._F / t0n;
       }
       return;
   }
   private Point2D.Double _project1Tan( double lat_rad, double lon_rad )
   {   
       // f1 = (tan(π/4 − φ/2) / tan0)^sin0 scales the radius relative to the standard parallel and
       // is 1 on that parallel.
       double tan_phi = Math.tan( PI_DIV_4 - lat_rad/2.0 );
       double f1 = Math.pow( tan_phi / this._tan0, this._sin0 );
       double del_lon = lon_rad - this._originLonRad;
       // The longitude difference times the cone constant gives the angle around the apex.
       double[] sincos = MathX.sincos( del_lon * this._sin0 );
       double sin_lon = sincos[0];
       double cos_lon = sincos[1];
       // x = ρ·f1·sin θ and y = ρ(1 − f1·cos θ); a point on the standard parallel at the origin
       // longitude gives f1 = 1 and θ = 0, hence (0, 0).
       return new Point2D.Double( 
           this._rho * f1 * sin_lon, 
           this._rho * ( 1.0D - f1 * cos_lon )
       );
   }
   private Point2D.Double _project2Tan( double lat_rad, double lon_rad )
   {
       // theta is the angle around the apex; r uses the same formula as _rho, so the origin
       // latitude gives r = _rho and, at the origin longitude, y = 0.
       double theta = this._n * (lon_rad - this._originLonRad );
       double tn = Math.pow ( Math.tan(PI_DIV_4+lat_rad/2.0), this._n );
       double r = GeoConstants.EARTH_RADIUS * this._F / tn;
       double[] sincos = MathX.sincos( theta );
       double sin_theta = sincos[0];
       double cos_theta = sincos[1];

       // Polar (theta, r) to x,y relative to the cone apex at rho.
       return new Point2D.Double( r * sin_theta, this._rho - r * cos_theta );
   }
   private Point2D.Double _unproject1Tan( double x, double y )
   {   
       double loc_x = x;
       // Dividing by _sin0 undoes the multiplication by the cone constant made in _project1Tan.
       double inv_sin0 = 1.0D / this._sin0;
       // Push x off zero, since it is divided by r below.
       if ( Math.abs( loc_x ) < TINY_DBL )
       {
          loc_x = 0.001D;
       }

       // atan2 of x over the distance from the apex gives the apex angle θ, and dividing by sin0
       // gives the longitude difference.
       double del_lon = inv_sin0  * Math.atan2( loc_x, this._rho - y );
       double lon = (this._originLonRad + del_lon) * GeoConstants.RADIANS_TO_DEGREES;
       lon = this.conditionRange180(lon);

       double sin_lon = Math.sin( del_lon * this._sin0 );
       // r holds ρ·sin θ, and x is ρ·f1·sin θ, so x / r gives f1 back.
       double r = this._rho * sin_lon;
       double sin_base = Math.abs(loc_x / r );
       // f1^(1/sin0) = tan(π/4 − φ/2) / tan0, so tan0 times it is tan(π/4 − φ/2), and π/2 minus
       // twice its arctangent is φ.
       double to_sin0 = Math.pow( sin_base, inv_sin0 );
       double f1 = 2.0D * Math.atan( this._tan0 * to_sin0 );
       double lat = ( PI_DIV_2 - f1 ) * GeoConstants.RADIANS_TO_DEGREES;
       lat = this.conditionRange180(lat);
       return new Point2D.Double( lon, lat );
   }
   private Point2D.Double _unproject2Tan( double x, double y )
   {   double theta;
       double r;

       // n is negative for a southern cone; the signs of r and the
       // atan2 arguments follow it.
       if ( this._n < 0.0D )
       {
           // For n < 0 both the offset from the apex and r change sign, so that atan2 returns θ
           // with the same sign it had in _project2Tan.
           double yd = -this._rho + y;
           theta = Math.atan2( -x, yd );
           r = -1.0D * Math.sqrt( x*x + yd*yd );
       }
      else
      {
          double yd = this._rho - y;
          theta = Math.atan2( x, yd );
          r = Math.sqrt( x*x + yd*yd );
      }
       // Dividing theta by n undoes the scaling in _project2Tan before the origin longitude is
       // added.
       double lon = (theta / this._n + this._originLonRad) * GeoConstants.RADIANS_TO_DEGREES;
       lon = this.conditionRange180(lon);

       double lat;
      // r near zero is the cone apex, which is the pole on the cone's side: -90 for a southern
      // cone and 90 otherwise.
      if ( Math.abs( r ) < TINY_DBL )
      {
         lat = (this._n < 0.0D) ? 
             -90.0D : 
             90.0D;
      }
      else
      {
          // This inverts r = R·F / tan(π/4 + φ/2)^n: (R·F / r)^(1/n) = tan(π/4 + φ/2), so
          // 2·atan(rn) − π/2 = φ.
          double rn = Math.pow( GeoConstants.EARTH_RADIUS*this._F/r, 1.0D/this._n );
          lat = ( 2.0D * Math.atan(rn) - PI_DIV_2 ) * GeoConstants.RADIANS_TO_DEGREES;
      }
       lat = this.conditionRange180(lat);
       return new Point2D.Double( lon, lat );
   }

   public static void main( String[] args )
   {
       // Runs a project/unproject round trip first with one parallel (both latitudes -30) and then
       // with two (-20 and -40), printing to standard error.
       LambertConformalProjection proj = new LambertConformalProjection();
       System.err.println("  1 tangent lat");
       proj.setOrigin( new Point2D.Double( 152.862, -27.6692 ) );
       proj.setStdLat1( -30.0D );
       proj.setStdLat2( -30.0D );
       proj.setSpan( new XformSpaceSpan( SpaceType.VIEW, SpaceType.WORLD ) );
       Point2D.Double lonlat = new Point2D.Double();
       Point2D.Double xy = new Point2D.Double();
       lonlat.x = 153.0D;
       lonlat.y = -26.0D;
       xy = proj._project( lonlat, xy );
       System.err.println("    project: lonlat = "  + lonlat);
       System.err.println("             xy = "  + xy);
       lonlat = proj._unproject( xy, lonlat );
       System.err.println("    unproject: xy = "  + xy);
       System.err.println("               lonlat = "  + lonlat);

       System.err.println();
       System.err.println("  2 tangent lats");
       proj.setOrigin( new Point2D.Double( 152.862, -27.6692 ) );
       // With _stdLat2 still -30, this call already computes two-parallel constants for -20 and
       // -30, and the next call recomputes them for -20 and -40.
       proj.setStdLat1( -20.0D );
       proj.setStdLat2( -40.0D );
       proj.setSpan( new XformSpaceSpan( SpaceType.VIEW, SpaceType.WORLD ) );
       lonlat.x = 153.0D;
       lonlat.y = -26.0D;
       xy = proj._project( lonlat, xy );
       System.err.println("    project: lonlat = "  + lonlat);
       System.err.println("             xy = "  + xy);
       lonlat = proj._unproject( xy, lonlat );
       System.err.println("    unproject: xy = "  + xy);
       System.err.println("               lonlat = "  + lonlat);
   }

}
// LambertConformalProjection
