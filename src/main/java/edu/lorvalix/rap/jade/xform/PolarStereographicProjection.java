/*
 * Converts longitude/latitude in degrees to coordinates on a polar stereographic plane that
 * touches one pole, and converts them back. Setting the tangent longitude or the pole runs
 * _recalculateValues. That moves the origin to the chosen pole and caches the radian longitude and
 * pole-latitude sine that _project and _unproject read. Until a tangent longitude is set, both
 * directions return a new NaN point. The XML methods read and write the tangent longitude, pole,
 * scale and offset origin, and leave the shared origin state to Projection.
 */
package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.math.MathX;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class PolarStereographicProjection extends Projection {

  //
  // XML attribute name constants.
  //

  /** Attribute name for the tangent longitude. */
  public static final String TANGENT_LON_ATTRIBUTE = "tangentLon";

  /** Attribute name for the flag indicating whether the projection is
      centered on the north pole.  A value of false indicates that the
      projection rotates about the south pole. */
  public static final String POLE_IS_NORTH_ATTRIBUTE = "poleIsNorth";

  /** Attribute name for the central scale. */
  public static final String CENTRAL_SCALE_ATTRIBUTE = "centralScale";

  /** Attribute name for the latitude component of the offsets used to
      translate the projection origin in view (screen) space. */
  public static final String OFFSET_LAT_ATTRIBUTE = "offsetLat";

  /** Attribute name for the longitude component of the offsets used to
      translate the projection origin in view (screen) space. */
  public static final String OFFSET_LON_ATTRIBUTE = "offsetLon";

  //
  // Private data members.
  //

  private double _tangentLon = Double.NaN;
  /**
   * Selects the pole. It also sets the sign of _sinTangentLat and decides which tangent formula
   * and which atan2 arguments the two directions use.
   */
  private boolean _poleIsNorth = true;
  /**
   * Multiplies the plane-radius constant in both _project and _unproject; setScale turns zero into
   * 1.0.
   */
  private double _scale = 1.0;

  /**
   * Derived in _recalculateValues: the tangent longitude in radians and the sine of the pole
   * latitude, which is +1 for north and -1 for south. Both stay NaN until a tangent longitude is
   * set.
   */
  private double _tangentLonRad = Double.NaN;
  private double _sinTangentLat = Double.NaN;

  //
  // Public methods.
  //

  public PolarStereographicProjection()
  {
  }

  /**
   * The derived caches are copied too, so the copy projects without a recalculation.
   */
  public PolarStereographicProjection(PolarStereographicProjection copy)
  {
    super(copy);
    _tangentLon = copy._tangentLon;
    _poleIsNorth = copy._poleIsNorth;
    _scale = copy._scale;
    _tangentLonRad = copy._tangentLonRad;
    _sinTangentLat = copy._sinTangentLat;
  }

  /**
   * True only when pole, tangent longitude and scale match within TINY_ANGLE and the inversion
   * flags differ. The pole is compared through _sinTangentLat (±1). A NaN difference is never
   * greater than TINY_ANGLE, so fields that are NaN on both sides do not cause a rejection.
   */
  public boolean isInverse(Xform o) {
    if (!(o instanceof PolarStereographicProjection))
      return false;
    PolarStereographicProjection other = (PolarStereographicProjection)o;
    if (Math.abs(_sinTangentLat - other._sinTangentLat) > TINY_ANGLE)
      return false;
    if (Math.abs(_tangentLon - other._tangentLon) > TINY_ANGLE)
      return false;
    if (Math.abs(_tangentLonRad - other._tangentLonRad) > TINY_ANGLE)
      return false;
    if (Math.abs(_scale - other._scale) > TINY_ANGLE)
      return false;
    if (_isInverted == other._isInverted)
      return false;
    return true;
  }

  public boolean isLinear() {
    return false;
  }

  /**
   * Computes rho = mult * tanval, x = rho * sin(dlon), and y = ∓rho * cos(dlon). Example, north
   * pole: lat 90 gives tan(0) = 0, so the pole lands at (0,0) before the false offsets; lat 0 with
   * dlon 0 gives tan(45°) = 1, so x = 0 and y = -12742.408 * scale.
   */
  protected Point2D.Double _project(Point2D.Double srcPt, Point2D.Double dstPt)
  {
    // Returns a fresh point and leaves dstPt untouched.
    if (Double.isNaN(_tangentLon))
      return new Point2D.Double(Double.NaN, Double.NaN);
    double lat_rad = srcPt.y * GeoConstants.DEGREES_TO_RADIANS;
    double lon_rad = srcPt.x * GeoConstants.DEGREES_TO_RADIANS;

    //
    // tweek the variables that are undefined at specific coordinates
    // (e.g. -90 latitude)
    //
    if (Math.abs(lat_rad + PI_DIV_2) < TINY_ANGLE)
      lat_rad += TINY_ANGLE;

    // Raw longitude differences within TINY_ANGLE of exactly +180° or -180° are pulled inward;
    // this check does not wrap the difference. The step above lifts -90° latitude by TINY_ANGLE,
    // which keeps tan(PI_DIV_4 - lat/2) finite for a north-pole projection.
    if (Math.abs(lon_rad - _tangentLonRad - Math.PI) < TINY_ANGLE)
      lon_rad -= TINY_ANGLE;

    if (Math.abs(lon_rad - _tangentLonRad + Math.PI) < TINY_ANGLE)
      lon_rad += TINY_ANGLE;

    double[] sincos = MathX.sincos(lon_rad - _tangentLonRad);
    final double sin_delta_lon = sincos[0];
    final double cos_delta_lon = sincos[1];

    double xx = Double.NaN;
    double yy = Double.NaN;
    double tanval = Double.NaN;
    // twice the earth radius in km, times the scale
    final double mult = 12742.408 * _scale;
    // North: tanval is 0 at +90 and grows southward, and the negated y puts the tangent meridian
    // below the pole. South: tan(PI_DIV_4 + lat/2) is 0 at -90, and the tangent meridian runs
    // toward positive y.
    if (_poleIsNorth) {
      tanval = Math.tan(PI_DIV_4 - lat_rad / 2.0);
      xx = mult * tanval * sin_delta_lon;
      yy = -1.0 * mult * tanval * cos_delta_lon;
    }
    else {
      tanval = Math.tan(PI_DIV_4 + lat_rad / 2.0);
      xx = mult * tanval * sin_delta_lon;
      yy = mult * tanval * cos_delta_lon;
    }
    // The false offsets come from Projection and are set when _recalculateValues calls setOrigin.
    dstPt.x = xx + _falseEasting;
    dstPt.y = yy + _falseNorthing;
    return dstPt;
  }

  /**
   * Inverts _project. c = 2 * atan(rho / mult) equals 90° minus the distance from the pole in
   * latitude. Example: rho = mult gives c = 90° and cos c = 0, so the latitude is 0.
   */
  protected Point2D.Double _unproject(Point2D.Double srcPt, Point2D.Double dstPt)
  {
    if (Double.isNaN(_tangentLon))
      return new Point2D.Double(Double.NaN, Double.NaN);
    double x = srcPt.x - _falseEasting;
    double y = srcPt.y - _falseNorthing;
    double rho = Math.hypot(x, y);
    double c = 2.0 * Math.atan2(rho, (12742.408 * _scale));

    double phi = Double.NaN;
    double cosc = Math.cos(c);
    // At the center, the pole latitude is returned directly.
    if (Math.abs(rho) < TINY_DBL) {
      if (_poleIsNorth)
        phi = PI_DIV_2;
      else
        phi = -PI_DIV_2;
    }
    else {
      // With _sinTangentLat = ±1, this reduces to phi = ±(90° - c).
      phi = Math.asin(cosc * _sinTangentLat);
    }

    double lat = phi * GeoConstants.RADIANS_TO_DEGREES;

    double lamda = Double.NaN;
    if (Math.abs(x) < TINY_DBL && Math.abs(y) < TINY_DBL)
      lamda = _tangentLonRad;
    else {
      // The forward map gives x = rho*sin(dlon), with y = -rho*cos(dlon) for north and y =
      // rho*cos(dlon) for south, so these atan2 calls recover dlon.
      if (_poleIsNorth)
        lamda = _tangentLonRad + Math.atan2(x, -y);
      else
        lamda = _tangentLonRad + Math.atan2(x, y);
    }

    // Wraps to [-180,180) and then to within 180° of the origin. Example: tangent 170 and dlon 20
    // give 190, which wraps to -170; origin diff 340 then moves it back to 190.
    double lon = conditionRange180(lamda * GeoConstants.RADIANS_TO_DEGREES);
    lon = conditionLon2Origin(lon);
    dstPt.x = lon;
    dstPt.y = lat;
    return dstPt;
  }

  /**
   * Doubles are compared by bit pattern, so NaN equals NaN and 0.0 differs from -0.0. The false
   * offsets and the radian caches are not compared.
   */
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (!(o instanceof PolarStereographicProjection))
      return false;
    PolarStereographicProjection other = (PolarStereographicProjection)o;
    if (Double.doubleToLongBits(_originLat) != Double.doubleToLongBits(other._originLat))
      return false;
    if (Double.doubleToLongBits(_originLon) != Double.doubleToLongBits(other._originLon))
      return false;
    if (Double.doubleToLongBits(_tangentLon) != Double.doubleToLongBits(other._tangentLon))
      return false;
    if (_poleIsNorth != other._poleIsNorth)
      return false;
    if (Double.doubleToLongBits(_scale) != Double.doubleToLongBits(other._scale))
      return false;
    if (Double.doubleToLongBits(_offsetLat) != Double.doubleToLongBits(other._offsetLat))
      return false;
    if (Double.doubleToLongBits(_offsetLon) != Double.doubleToLongBits(other._offsetLon))
      return false;
    if (_isInverted != other._isInverted)
      return false;
    return true;
  }

  /**
   * Combines Projection's hash of origin and offset with the tangent longitude, the pole (0.0 bits
   * for north, 1.0 for south) and the scale. Every hashed field is also compared in equals, so
   * equal objects hash alike.
   */
  public int hashCode() {
    int result = 17;
    result = 37 * result + super.hashCode();
    long lval;
    lval = Double.doubleToLongBits(_tangentLon);
    result = 37 * result + (int) (lval ^ (lval >>> 32));
    if (_poleIsNorth) {
      lval = Double.doubleToLongBits(0.0);
      result = 37 * result + (int) (lval ^ (lval >>> 32));
    }
    else {
      lval = Double.doubleToLongBits(1.0);
      result = 37 * result + (int) (lval ^ (lval >>> 32));
    }
    lval = Double.doubleToLongBits(_scale);
    result = 37 * result + (int) (lval ^ (lval >>> 32));
    return result;
  }

  public Object clone()
  {
    return new PolarStereographicProjection(this);
  }

  /**
   * Recomputes the origin and caches; setScale does not.
   */
  public void setTangentLon(double val)
  {
    _tangentLon = val;
    _recalculateValues();
  }

  public double getTangentLon()
  {
    return _tangentLon;
  }

  public void setPoleIsNorth(boolean pole_is_north)
  {
    _poleIsNorth = pole_is_north;
    _recalculateValues();
  }

  public boolean poleIsNorth()
  {
    return _poleIsNorth;
  }

  /**
   * Zero becomes 1.0. Negative and NaN values are stored as given.
   */
  public void setScale(double scale)
  {
    _scale = scale;
    if (_scale == 0.0) {
      _scale = 1.0;
    }
  }

  public double getScale() {
    return _scale;
  }

  /**
   * Returns early until a tangent longitude exists, so setPoleIsNorth may be called first. This
   * replaces any earlier origin with the pole at the tangent longitude; for example, tangent
   * 152.862 south gives the origin (152.862, -90).
   */
  protected void _recalculateValues()
  {
    if (Double.isNaN(_tangentLon))
      return;
    if (_poleIsNorth) {
      setOrigin(new Point2D.Double(_tangentLon, 90.0));
      _sinTangentLat = 1.0;
    }
    else {
      setOrigin(new Point2D.Double(_tangentLon, -90.0));
      _sinTangentLat = -1.0;
    }
    _tangentLonRad = _tangentLon * GeoConstants.DEGREES_TO_RADIANS;
  }

  public String toString()
  {
    return new String("PolarStereographicProjection::: tangentLon: " + _tangentLon +
		      " poleIsNorth: " + _poleIsNorth + " scale: " + _scale +
		      " " + super.toString() + " Inverted: " + _isInverted);
  }

  //
  // Implements XMLObject
  //

  public void resolveXMLObjectRefs(Element element,Map bucket)
       throws Exception
  {
    // Tangent longitude and pole each rerun _recalculateValues before scale and offsets are
    // applied. On unparsable text, JDOM's getDoubleValue and getBooleanValue throw
    // DataConversionException, which propagates.
    super.resolveXMLObjectRefs(element,bucket);

    Attribute tangent_lon_attr = element.getAttribute(TANGENT_LON_ATTRIBUTE);
    if (tangent_lon_attr != null)
      setTangentLon(tangent_lon_attr.getDoubleValue());

    Attribute pole_attr = element.getAttribute(POLE_IS_NORTH_ATTRIBUTE);
    if (pole_attr != null)
      setPoleIsNorth(pole_attr.getBooleanValue());
    
    Attribute scale_attr = element.getAttribute(CENTRAL_SCALE_ATTRIBUTE);
    if (scale_attr != null) {
      final double scale = scale_attr.getDoubleValue();
      if (!Double.isNaN(scale))
	setScale(scale);
    }
    
    Attribute offset_lat_attr = element.getAttribute(OFFSET_LAT_ATTRIBUTE);
    Attribute offset_lon_attr = element.getAttribute(OFFSET_LON_ATTRIBUTE);
    // Applied only when both attributes are present and numeric. The point is built as (lon, lat).
    if (offset_lat_attr != null && offset_lon_attr != null) {
      final double offset_lat = offset_lat_attr.getDoubleValue();
      final double offset_lon = offset_lon_attr.getDoubleValue();
      if (!Double.isNaN(offset_lat) && !Double.isNaN(offset_lon))
	setOffsetOrigin(new Point2D.Double(offset_lon,offset_lat));
    }
  }

  /**
   * Attributes for NaN fields are omitted, so reading them back leaves the defaults. poleIsNorth
   * is always written.
   */
  public Element toXML(Map bucket)
  {
    Element element = super.toXML(bucket);

    // If super's toXML returns null,we failed to generate XML
    if (null == element) return null;

    if (!Double.isNaN(_tangentLon))
      element.setAttribute(TANGENT_LON_ATTRIBUTE,Double.toString(_tangentLon));
    element.setAttribute(POLE_IS_NORTH_ATTRIBUTE,Boolean.toString(_poleIsNorth));
    if (!Double.isNaN(_scale))
      element.setAttribute(CENTRAL_SCALE_ATTRIBUTE,Double.toString(_scale));
    if (!Double.isNaN(_offsetLat))
      element.setAttribute(OFFSET_LAT_ATTRIBUTE,Double.toString(_offsetLat));
    if (!Double.isNaN(_offsetLon))
      element.setAttribute(OFFSET_LON_ATTRIBUTE,Double.toString(_offsetLon));

    return element;
  }

  /**
   * Prints one southern round trip to stderr. setTangentLon replaces the origin set just above
   * with (152.862, -90). The direct _project and _unproject calls bypass the inversion that the
   * VIEW-source span sets.
   */
  public static void main(String[] args)
  {
    PolarStereographicProjection proj = new PolarStereographicProjection();
    proj.setOrigin(new Point2D.Double(-27.6692, 152.862));
    proj.setTangentLon(152.862);
    proj.setPoleIsNorth(false);
    proj.setScale(1.0);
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

} // End of class PolarStereographicProjection
