/*
 * Base for map projections. xform and unxform pick _project or _unproject by _isInverted; setSpan
 * sets that flag from the span's source space, and invert toggles it together with the span. The
 * class keeps an origin, an offset origin and the false easting/northing that link them.
 * setOrigin, setOffsetOrigin and setOffsetCoords keep these consistent by calling the subclass's
 * _project or _unproject, so those methods must work on partly set state. It also provides
 * longitude-wrapping helpers.
 */
package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.util.geo.GeoConstants;

import java.awt.geom.Point2D;

public abstract class Projection extends Xform
{

  //
  // Definitions for geometric constants.  Used by map projections.
  //
  protected static final double TINY_ANGLE = 1.e-4;
  /**
   * Threshold in planar units, used by subclasses to detect the exact projection center.
   */
  protected static final double TINY_DBL = 1.e-10;
  protected static final double PI_DIV_2 = 0.5 * Math.PI;
  protected static final double PI_DIV_4 = 0.25 * Math.PI;

  //
  // Protected data members.
  //

  protected boolean _isInverted = false;

  /**
   * Degrees, with latitude taken from a point's y and longitude from its x. setOrigin caches the
   * radian forms.
   */
  protected double _originLat = Double.NaN;
  protected double _originLon = Double.NaN;
  protected double _offsetLat = Double.NaN;
  protected double _offsetLon = Double.NaN;
  protected double _originLatRad = Double.NaN;
  protected double _originLonRad = Double.NaN;

  /**
   * Added by subclass _project methods. NaN until setOrigin, setOffsetOrigin or setOffsetCoords
   * sets them.
   */
  protected double _falseEasting = Double.NaN;
  protected double _falseNorthing = Double.NaN;

  //
  // Public methods.
  //

  public Projection() {
  }

  public Projection(Projection copy) {
    super(copy);
    _isInverted = copy._isInverted;
    _originLat = copy._originLat;
    _originLon = copy._originLon;
    _offsetLat = copy._offsetLat;
    _offsetLon = copy._offsetLon;
    _originLatRad = copy._originLatRad;
    _originLonRad = copy._originLonRad;
    _falseEasting = copy._falseEasting;
    _falseNorthing = copy._falseNorthing;
  }

  public Point2D.Double xform(Point2D.Double srcPt, Point2D.Double dstPt) {
    if (_isInverted) {
      return _unproject(srcPt, dstPt);
    }
    else {
      return _project(srcPt, dstPt);
    }
  }

  public Point2D.Double unxform(Point2D.Double srcPt, Point2D.Double dstPt) {
    if (_isInverted) {
      return _project(srcPt, dstPt);
    }
    else {
      return _unproject(srcPt, dstPt);
    }
  }

  /**
   * Without a span, nothing changes, so the flag and the span direction cannot diverge.
   */
  public void invert() {
    if (_span == null) return;
    _span.invert();
    _isInverted = !_isInverted;
  }

  protected abstract Point2D.Double _project(Point2D.Double srcPt, Point2D.Double dstPt);
  protected abstract Point2D.Double _unproject(Point2D.Double srcPt, Point2D.Double dstPt);

  /**
   * The first call, while offsets are unset, makes the offset equal to the origin, which zeroes
   * the false offsets.
   */
  public void setOrigin(Point2D.Double origin) {
    _originLat = origin.y;
    _originLon = origin.x;
    _originLatRad = _originLat * GeoConstants.DEGREES_TO_RADIANS;
    _originLonRad = _originLon * GeoConstants.DEGREES_TO_RADIANS;
    // If the offset values are not set, then set the offset equal to the origin.
    // This will cause setOffsetOrigin to be run.
    if (Double.isNaN(_offsetLat) || Double.isNaN(_offsetLon)) {
      setOffsetOrigin(origin);
    }
  }

  public void setOffsetOrigin(Point2D.Double offset_origin) {
    _offsetLat = offset_origin.y;
    _offsetLon = offset_origin.x;
    // Exact equality. Otherwise the offset point is projected and its negated coordinates are
    // stored.
    if (_originLat == _offsetLat && _originLon == _offsetLon) {
      _falseEasting = 0.0;
      _falseNorthing = 0.0;
    }
    else {
      Point2D.Double world_pt = new Point2D.Double(_offsetLon, _offsetLat);
      Point2D.Double model_pt = new Point2D.Double();
      _project(world_pt, model_pt);
      _falseEasting = -model_pt.x;
      _falseNorthing = -model_pt.y;
    }
  }

  public Point2D.Double getOrigin() {
    Point2D.Double origin = new Point2D.Double();
    origin.x = _originLon;
    origin.y = _originLat;
    return origin;
  }

  // The offset coordinates are those values that correspond to the
  // latitude/longitude values assigned the projection origin.  For a
  // polar stereographic projection with the rotation point placed
  // at the south pole, then the false easting and false northing
  // should be 0, 0.
  public void setOffsetCoords(double false_northing, double false_easting) {
    // Works opposite to setOffsetOrigin, and takes northing before easting. Zero offsets make the
    // offset origin equal to the origin; otherwise (-easting, -northing) is unprojected.
    _falseNorthing = false_northing;
    _falseEasting = false_easting;
    if (false_northing == 0.0 && false_easting == 0.0) {
      _offsetLat = _originLat;
      _offsetLon = _originLon;
    }
    else {
      Point2D.Double world_pt = new Point2D.Double();
      Point2D.Double model_pt = new Point2D.Double(-false_easting, -false_northing);
      _unproject(model_pt, world_pt);
      _offsetLat = world_pt.y;
      _offsetLon = world_pt.x;
    }
  }

  /**
   * A WORLD source means forward projection, and any other source means inverted. A null span
   * leaves the flag unchanged.
   */
  public void setSpan(XformSpaceSpan span)
  {
    super.setSpan(span);
    if (_span == null) return;
    if (_span.getSrcSpaceType() == SpaceType.WORLD)
      _isInverted = false;
    else
      _isInverted = true;
  }

  /**
   * Hashes origin and offset only, in the 17/37 style, folding each long into an int.
   */
  public int hashCode() {
    int result = 17;
    long lval;
    lval = Double.doubleToLongBits(_originLon);
    result = 37 * result + (int) (lval ^ (lval >>> 32));
    lval = Double.doubleToLongBits(_originLat);
    result = 37 * result + (int) (lval ^ (lval >>> 32));
    lval = Double.doubleToLongBits(_offsetLat);
    result = 37 * result + (int) (lval ^ (lval >>> 32));
    lval = Double.doubleToLongBits(_offsetLon);
    result = 37 * result + (int) (lval ^ (lval >>> 32));
    return result;
  }

  public String toString()
  {
    return new String(
      "Projection::: " +
      super.toString() +
      " Inverted: " + _isInverted
      );
  }


  //
  // Protected methods
  //

  protected double conditionLon2Origin(double lon) {
    // Applies at most one ±360 shift. Example: origin 170 and lon -170 give diff 340, so lon
    // becomes 190.
    double diff = _originLon - lon;
    if (Math.abs(diff) > 180.0) {
      if (diff > 0.0) {
	lon += 360.;
      }
      else {
	lon -= 360;
      }
    }   
    return lon;
  }

  /**
   * Same as conditionLon2Origin, but against the ref_lon given instead of the origin.
   */
  protected double conditionLon2Ref(double lon, double ref_lon) {
    double diff = ref_lon - lon;
    if (Math.abs(diff) > 180.0) {
      if (diff > 0.0) {
	lon += 360.;
      }
      else {
	lon -= 360;
      }
    }   
    return lon;
  }

  /**
   * Example: -30 becomes 330, and 360 becomes 0.
   */
  protected double conditionRange360(double val)
  {
    while (val < 0.0) val += 360.;
    while (val >= 360.0) val -= 360.;
    return val;
  }

  /**
   * Half-open range. Example: 180 becomes -180, and -190 becomes 170.
   */
  protected double conditionRange180(double val)
  {
    while (val < -180.0) val += 360.;
    while (val >= 180.0) val -= 360.;
    return val;
  }

} // End of class Projection
