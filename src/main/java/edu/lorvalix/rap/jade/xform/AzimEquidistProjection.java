/*
 * Maps longitude/latitude points (x = lon, y = lat, in degrees) to planar coordinates on a sphere
 * of radius GeoConstants.EARTH_RADIUS, so that distance from the origin equals great-circle
 * distance, and maps them back. setOrigin, setRotation and resolveXMLObjectRefs all lead to
 * _recalculateValues, which caches the radian, sine and cosine values that _project and _unproject
 * read. Those setters must therefore run before any projecting. When the rotation exceeds
 * TINY_ANGLE, both directions go through a range-and-bearing pair about the origin, using
 * _latLonToRTheta and _latLonPlusRTheta. Otherwise the closed-form azimuthal equidistant formulas
 * are used, with the false easting and northing applied in both directions.
 */
package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.math.MathX;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class AzimEquidistProjection extends Projection

{
  //---------------------------------------------------------------
  // constants
  //---------------------------------------------------------------
  public static final String ORIGIN_LAT_ATTRIBUTE = "originLat";
  public static final String ORIGIN_LON_ATTRIBUTE = "originLon";
  public static final String ROTATION_ATTRIBUTE = "rotation";
  public static final String OFFSET_LAT_ATTRIBUTE = "offsetLat";
  public static final String OFFSET_LON_ATTRIBUTE = "offsetLon";

  /**
   * rotation about origin. Deg.
   */
  private double _rotation = 0.0;
  /**
   * Radian copy of _rotation, refreshed only by _recalculateValues; the rotated branches of
   * _project and _unproject read it.
   */
  private double _rotationRad = 0.0;

  /**
   * Origin colatitude in radians (90° minus latitude); it stays NaN until _recalculateValues runs
   * with every input non-NaN.
   */
  private double _originColatRad = Double.NaN;

  /**
   * Cached by _recalculateValues so that each non-rotated projection avoids recomputing the
   * origin's trigonometry.
   */
  private double _sinOriginLat = Double.NaN;
  private double _cosOriginLat = Double.NaN;

  /**
   * Sine and cosine of the origin colatitude, used by the spherical law-of-cosines steps in
   * _latLonToRTheta and _latLonPlusRTheta.
   */
  private double _sinOriginColat = Double.NaN;
  private double _cosOriginColat = Double.NaN;

  public AzimEquidistProjection ()
  {
    
  }
  
  /**
   * Copies the derived caches along with the settings, so the copy can project at once without
   * another _recalculateValues call; clone relies on this.
   */
  public AzimEquidistProjection (AzimEquidistProjection copy)
  {
    super(copy);
    
    _rotation = copy._rotation;
    _rotationRad = copy._rotationRad;
    
    _originColatRad = copy._originColatRad;
    
    _sinOriginLat = copy._sinOriginLat;
    _cosOriginLat = copy._cosOriginLat;
    
    _sinOriginColat = copy._sinOriginColat;
    _cosOriginColat = copy._cosOriginColat;

  }
  
  /**
   * True only when every origin, offset and rotation value agrees within TINY_ANGLE and exactly
   * one of the two objects is inverted.
   */
  public boolean isInverse(Xform o)
  {
    if (!(o instanceof AzimEquidistProjection)) return false;
    
    AzimEquidistProjection other = (AzimEquidistProjection) o;

    if (Math.abs(_originLon - other._originLon) > TINY_ANGLE) return false;
    
    if (Math.abs(_originLat - other._originLat) > TINY_ANGLE) return false;
    
    if (Math.abs(_rotation - other._rotation) > TINY_ANGLE) return false;
    
    if (Math.abs(_offsetLon - other._offsetLon) > TINY_ANGLE) return false;

    if (Math.abs(_offsetLat - other._offsetLat) > TINY_ANGLE) return false;

    if (_isInverted == other._isInverted) return false;
    
    return true;
  }

  public boolean isLinear() { return false; }

  protected Point2D.Double _project(Point2D.Double srcPt,
      Point2D.Double dstPt)
  {
    // A NaN setting yields a freshly allocated NaN point, and dstPt is left untouched.
    if (Double.isNaN(_originLat) || Double.isNaN(_originLon)
        || Double.isNaN(_rotation))
    {
      return new Point2D.Double(Double.NaN, Double.NaN);
    }
    
    // special case for origin point
    
    if (srcPt.y == _originLat && srcPt.x == _originLon)
    {
      // An exact match with the origin maps straight to the false origin and skips the
      // trigonometry.
      dstPt.x = _falseEasting;
      dstPt.y = _falseNorthing;
      return dstPt;
    }

    double xx, yy;
    double sin_theta, cos_theta;

    // A rotation no larger than TINY_ANGLE is treated as zero and takes the closed-form branch.
    if (Math.abs(_rotation) > TINY_ANGLE)
    {
      // rotated projection

      double[] rTheta =
          _latLonToRTheta(srcPt.y, srcPt.x);

      double r = rTheta[0];
      double theta_rad = rTheta[1];

      // grid_theta
      
      double grid_theta = theta_rad - _rotationRad;

      // Subtracting the rotation turns the true bearing into a grid bearing, so a bearing equal to
      // the rotation lands on the +y axis.
      double[] sincos = MathX.sincos(grid_theta);
      sin_theta = sincos[0];
      cos_theta = sincos[1];

      // pixel coord
      
      xx = r * sin_theta;
      // The bearing is measured from +y toward +x: a bearing of 90° with range r gives (r, 0).
      yy = r * cos_theta;

    }
    else
    {
      // non-rotated projection

      double[] sincos;

      sincos = MathX.sincos(srcPt.y * GeoConstants.DEGREES_TO_RADIANS);
      double sin_lat = sincos[0];
      double cos_lat = sincos[1];
      double delta_lon_rad = srcPt.x * GeoConstants.DEGREES_TO_RADIANS - _originLonRad;
      sincos = MathX.sincos(delta_lon_rad);
      double sin_delta_lon = sincos[0];
      double cos_delta_lon = sincos[1];

      // Cosine of the angular distance c between the origin and the point, by the spherical law of
      // cosines.
      double cos_cc = _sinOriginLat * sin_lat
          + _cosOriginLat * cos_lat * cos_delta_lon;
      
      // Rounding can push the sum just outside [-1, 1], where Math.acos would return NaN.
      if (cos_cc < -1.0) {
        cos_cc = -1.0;
      }
      if (cos_cc > 1.0) {
        cos_cc = 1.0;
      }
      double cc = Math.acos(cos_cc);
      double sin_cc = Math.sin(cc);

      // A zero sine means c came out exactly 0, so c/sin c below would be undefined; the point
      // sits at the origin.
      if (sin_cc == 0.0)
      {
        dstPt.x = _falseEasting;
        dstPt.y = _falseNorthing;
        return dstPt;
      }
      
      // The factor c/sin c makes the radial distance equal to R·c. For example, with origin (0,0)
      // and a point at lat 0, lon 90: cos c = 0, c = π/2, kk = π/2, so xx = R·π/2 and yy = 0.
      double kk = cc / sin_cc;

      double rk = GeoConstants.EARTH_RADIUS * kk;
      
      xx = rk * cos_lat * sin_delta_lon;
      
      yy = rk * (_cosOriginLat * sin_lat
          - _sinOriginLat * cos_lat * cos_delta_lon);
      
    }
    
    // The false easting and northing shift the whole plane; _unproject subtracts them first.
    dstPt.x = xx + _falseEasting;
    dstPt.y = yy + _falseNorthing;
    
    return dstPt;
  }
 
  protected Point2D.Double _unproject(Point2D.Double srcPt,
      Point2D.Double dstPt)
  {
    if (Double.isNaN(_originLat) || Double.isNaN(_originLon)
        || Double.isNaN(_rotation))
    {
      return new Point2D.Double(Double.NaN, Double.NaN);
    }
    
    // Removing the false origin puts the projection origin back at (0, 0) before the polar
    // conversion.
    double x = srcPt.x - _falseEasting;
    double y = srcPt.y - _falseNorthing;

    if (Math.abs(_rotation) > TINY_ANGLE)
    {
      // complicated version of algorithm to handle rotation
      
      double r = Math.sqrt(x*x + y*y);
      double theta_rad = 0;

      // At the exact origin atan2 is skipped and the bearing is set to the rotation; a range of 0
      // returns the origin regardless of bearing.
      if (x == 0.0 && y == 0.0) {
        theta_rad = _rotationRad;
      }
      else
      {
        // atan2(x, y) gives the grid bearing from +y toward +x; adding the rotation restores the
        // true bearing, undoing _project.
        theta_rad = Math.atan2(x, y) + _rotationRad;
      }

      // Returns the new point built by _latLonPlusRTheta rather than the caller's dstPt.
      dstPt = _latLonPlusRTheta(r, theta_rad);
      return dstPt;

    }
    else
    {
      // fast, simple version of algorithm - no rotation

      double dist = Math.sqrt(x*x + y*y);

      if (dist == 0.0)
      {
        dstPt.y = _originLat;
        dstPt.x = _originLon;
        return dstPt;
      }
      
      // Angular distance from the origin, in radians.
      double cc = dist / GeoConstants.EARTH_RADIUS;

      double[] sincos = MathX.sincos(cc);
      double sin_cc = sincos[0];
      double cos_cc = sincos[1];

      // Inverse latitude: asin(cos c·sin φ0 + y·sin c·cos φ0/ρ), where ρ is dist.
      double lat_rad =
          Math.asin(cos_cc * _sinOriginLat + y * sin_cc * _cosOriginLat / dist);

      double lon_rad = 0.0;

      // Origins exactly at a pole use simpler atan2 forms: with the origin at the north pole,
      // north points to -y; at the south pole, it points to +y.
      if (_originLatRad == Math.PI/2.0)
      {
        lon_rad = _originLonRad + Math.atan2(x, -y);
      }
      else if (_originLatRad == -Math.PI/2.0)
      {
        lon_rad = _originLonRad + Math.atan2(x, y);
      }
      else
      {
        lon_rad = _originLonRad +
          Math.atan2(x * sin_cc,
                     dist * _cosOriginLat * cos_cc - y * _sinOriginLat * sin_cc);
      }

      // Map back to lat and lon

      dstPt.x = lon_rad * GeoConstants.RADIANS_TO_DEGREES;
      dstPt.y = lat_rad * GeoConstants.RADIANS_TO_DEGREES;
      
      // The longitude passes through the inherited conditionRange180 and conditionLon2Origin
      // helpers before returning.
      dstPt.x = conditionRange180(dstPt.x);
      dstPt.x = conditionLon2Origin(dstPt.x);
      
      return dstPt;
    }
    
  }

  /**
   * Bitwise comparison makes NaN equal to NaN but 0.0 unequal to -0.0. The false easting and
   * northing are not compared.
   */
  public boolean equals(Object o)
  {
    if (o == this) return true;
    
    if (!(o instanceof AzimEquidistProjection)) return false;
    
    AzimEquidistProjection other = (AzimEquidistProjection) o;

    if (Double.doubleToLongBits(this._originLat) !=
        Double.doubleToLongBits(other._originLat)) return false;
    
    if (Double.doubleToLongBits(this._originLon) !=
        Double.doubleToLongBits(other._originLon)) return false;
    
    if (Double.doubleToLongBits(this._rotation) !=
        Double.doubleToLongBits(other._rotation)) return false;
    
    if (Double.doubleToLongBits(this._offsetLat) !=
        Double.doubleToLongBits(other._offsetLat)) return false;
    
    if (Double.doubleToLongBits(this._offsetLon) !=
        Double.doubleToLongBits(other._offsetLon)) return false;
    
    if (this._isInverted != other._isInverted) return false;
    
    return true;
  }
  
  public int hashCode()
  {
    int result = 17;
    
    result = 37 * result + super.hashCode();

    long lval;

    // Folds the 64-bit pattern of the rotation into 32 bits by XOR of its two halves, matching the
    // bitwise view of rotation in equals.
    lval = Double.doubleToLongBits(_rotation);
    result = 37 * result + (int)(lval ^ (lval >>> 32));

    return result;
  } 
  
  public Object clone()
  {
    return new AzimEquidistProjection(this);
  }
  
  public void setOrigin(Point2D.Double origin)
  {
    super.setOrigin(origin);
    // Recomputes the cached radians and trig values so that _project sees the new origin.
    _recalculateValues();
  }
 
  public void setRotation(double val)
  {
    _rotation = val;
    _recalculateValues();
  }
  
  public double getRotation()
  {
    return _rotation;
  }
  
  public String toString()
  {
    return
      new String("AzimEquidistProjection::: " + super.toString() +
                 " Inverted: " + _isInverted);
  }
  
  public void resolveXMLObjectRefs(Element element, Map bucket)
    throws Exception
  {
    super.resolveXMLObjectRefs(element, bucket);

    // Origin latitude and longitude are required attributes; the point is built as (lon, lat).
    Attribute origin_lat_attr =
        JadeXMLUtils.getReqdAttribute(element, ORIGIN_LAT_ATTRIBUTE);
    Attribute origin_lon_attr =
        JadeXMLUtils.getReqdAttribute(element, ORIGIN_LON_ATTRIBUTE);

    setOrigin(new Point2D.Double(origin_lon_attr.getDoubleValue(),
            origin_lat_attr.getDoubleValue()));

    // Rotation is optional: when absent, the current value is kept; when NaN, the rotation is
    // reset to 0.
    Attribute rotationAttr = element.getAttribute(ROTATION_ATTRIBUTE);
    if (rotationAttr != null)
    {
      double rotation = rotationAttr.getDoubleValue();
      if (Double.isNaN(rotation)) {
        setRotation(0.0);
      } else {
        setRotation(rotation);
      }
    }
    
    Attribute offset_lat_attr = element.getAttribute(OFFSET_LAT_ATTRIBUTE);
    Attribute offset_lon_attr = element.getAttribute(OFFSET_LON_ATTRIBUTE);

    // The offset is applied only when both attributes are present and neither is NaN.
    if (offset_lat_attr != null && offset_lon_attr != null)
    {
      double offset_lat = offset_lat_attr.getDoubleValue();
      double offset_lon = offset_lon_attr.getDoubleValue();

      if (!Double.isNaN(offset_lat) && !Double.isNaN(offset_lon))
      {
        setOffsetOrigin(new Point2D.Double(offset_lon, offset_lat));
      }
    }
    
  }
  
  public Element toXML(Map bucket)
  {
    Element element = super.toXML(bucket);
    
    if (null == element) return null;
    
    // NaN settings are left out rather than written as text.
    if (!Double.isNaN(_originLat)) {
      element.setAttribute(ORIGIN_LAT_ATTRIBUTE, Double.toString(_originLat));
    }

    if (!Double.isNaN(_originLon)) {
      element.setAttribute(ORIGIN_LON_ATTRIBUTE, Double.toString(_originLon));
    }
    
    if (!Double.isNaN(_rotation)) {
      element.setAttribute(ROTATION_ATTRIBUTE, Double.toString(_rotation));
    }
    
    if (!Double.isNaN(_offsetLat)) {
      element.setAttribute(OFFSET_LAT_ATTRIBUTE, Double.toString(_offsetLat));
    }

    if (!Double.isNaN(_offsetLon)) {
      element.setAttribute(OFFSET_LON_ATTRIBUTE, Double.toString(_offsetLon));
    }
 
    return element;
  }
  
  /**
   * Recalculate internal values, where necessary.
   */
  protected void _recalculateValues()
  {
    
    // Any NaN input leaves every cached value as it was, so the non-rotated branch of _project
    // keeps using the earlier trig values (NaN on a fresh object).
    if (Double.isNaN(_originLat) || Double.isNaN(_originLon)
        || Double.isNaN(_rotation) || Double.isNaN(_offsetLat)
        || Double.isNaN(_offsetLon))
    {
      return;
    }
    
    _originLatRad = _originLat * GeoConstants.DEGREES_TO_RADIANS;
    _originLonRad = _originLon * GeoConstants.DEGREES_TO_RADIANS;

    _rotationRad = _rotation * GeoConstants.DEGREES_TO_RADIANS;

    _originColatRad = (90.0 - _originLat) * GeoConstants.DEGREES_TO_RADIANS;
    
    double[] sincos = MathX.sincos(_originLatRad);

    _sinOriginLat = sincos[0];
    _cosOriginLat = sincos[1];

    sincos = MathX.sincos(_originColatRad);

    _sinOriginColat = sincos[0];
    _cosOriginColat = sincos[1];
    
  }

  /**
   * Walks from the origin along a great circle: given a range r and a bearing theta in radians
   * (positive toward east), returns (lon, lat) in degrees.
   */
  protected Point2D.Double _latLonPlusRTheta(double r, double theta_rad)
  {

    // compute angular distance

    double darc = r / GeoConstants.EARTH_RADIUS;

    double[] sincos = MathX.sincos(darc);
    double sin_darc = sincos[0];
    double cos_darc = sincos[1];
    
    // compute lat2
    
    sincos = MathX.sincos(theta_rad);
    double sin_theta = sincos[0];
    double cos_theta = sincos[1];
    
    // Spherical law of cosines for the destination colatitude b: cos b = cos a·cos d + sin a·sin
    // d·cos θ.
    double xx = _cosOriginColat * cos_darc + _sinOriginColat * sin_darc
        * cos_theta;

    if (xx < -1.0) {
      xx = -1.0;
    }
    if (xx > 1.0) {
      xx = 1.0;
    }
    double colat2 = Math.acos(xx);

    sincos = MathX.sincos(colat2);
    double sin_colat2 = sincos[0];
    double cos_colat2 = sincos[1];
    
    double lat2 = 90.0 - colat2 * GeoConstants.RADIANS_TO_DEGREES;
    
    // compute delta lon
    
    double denom = _sinOriginColat * sin_colat2;

    double delta_lon;

    // With the origin or the destination at a pole, the longitude difference is undefined and is
    // set to 0.
    if (Math.abs(denom) <= TINY_DBL)
    {
      delta_lon = 0.0;
    }
    else
    {
      xx = (Math.cos(darc) - _cosOriginColat * cos_colat2) / denom;

      if (xx < -1.0) {
        xx = -1.0;
      }
      if (xx > 1.0) {
        xx = 1.0;
      }
      
      delta_lon = Math.acos(xx);
    }

    // acos returns only 0..π, so the sign comes from the bearing: westward bearings (sin θ < 0)
    // give a negative longitude change.
    if (sin_theta < 0.0) {
      delta_lon *= -1.0;
    }
    
    // compute lon2
    
    double lon2 = (_originLonRad + delta_lon) * GeoConstants.RADIANS_TO_DEGREES;
    lon2 = conditionRange180(lon2);
    
    return new Point2D.Double(lon2, lat2);

  }

  /**
   * Inverse of _latLonPlusRTheta: returns {range along the sphere, bearing in radians from north,
   * positive toward east} for a point given in degrees.
   */
  protected double[] _latLonToRTheta(double lat, double lon)
  {

    // compute great circle distance

    double colat2 = (90.0 - lat) * GeoConstants.DEGREES_TO_RADIANS;

    double[] sincos = MathX.sincos(colat2);
    double sin_colat2 = sincos[0];
    double cos_colat2 = sincos[1];
    
    // The longitude difference is wrapped into [-π, π] so that the sign test below picks the
    // shorter way round.
    double delon = (lon - _originLon) * GeoConstants.DEGREES_TO_RADIANS;
    if (delon < -Math.PI)
      delon += (2.0 * Math.PI);
    if (delon > Math.PI)
      delon -= (2.0 * Math.PI);

    double xx = _cosOriginColat * cos_colat2 + _sinOriginColat * sin_colat2
        * Math.cos(delon);

    if (xx < -1.0) {
      xx = -1.0;
    }
    if (xx > 1.0) {
      xx = 1.0;
    }
    // darc is the angular distance, and r is its arc length on the sphere.
    double darc = Math.acos(xx);

    sincos = MathX.sincos(darc);
    double sin_darc = sincos[0];
    double cos_darc = sincos[1];
    
    double r = darc * GeoConstants.EARTH_RADIUS;

    // compute theta

    double denom = _sinOriginColat * sin_darc;

    double theta_rad;

    // An origin at the north pole, or a point at the origin or its antipode, leaves the bearing
    // undefined, so it is set to 0.
    if( Math.abs(_originColatRad) <= TINY_ANGLE || Math.abs(denom) <= TINY_DBL)
    {
      theta_rad = 0.0;
    }
    else
    {
      xx = (cos_colat2 - _cosOriginColat * cos_darc) / denom;

      if (xx < -1.0) {
        xx = -1.0;
      }
      if (xx > 1.0) {
        xx = 1.0;
      }

      theta_rad = Math.acos(xx);
    }

    // Points west of the origin get a negative bearing. For example, with origin (0,0) and a point
    // at lon 90, lat 0: darc = π/2, xx = 0 and theta = π/2, so x = R·π/2.
    if ( delon < 0.0 || delon > Math.PI) {
      theta_rad *= -1.0;
    }

    return new double[]{r, theta_rad};
  }

  /**
   * Demo: projects one point near the origin, unprojects the result and prints both to standard
   * error, so the round trip can be checked by eye.
   */
  public static void main(String[] args) {

    AzimEquidistProjection proj = new AzimEquidistProjection();
    
    proj.setOrigin(new Point2D.Double(152.862, -27.6692));
    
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
