/*
 * Projects longitude/latitude (x = lon, y = lat) to planar azimuthal equidistant coordinates about
 * an origin, with an optional rotation. The spherical range-and-bearing math is delegated to
 * GeoConstants.latLonToRTheta and latLonPlusRTheta. setOrigin caches the origin colatitude and its
 * sine and cosine, and setRotation caches the rotation in radians. _project and _unproject return
 * a new NaN point until setOrigin has run. No false easting or northing is applied, so the origin
 * maps to (0, 0).
 */
package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.math.MathX;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class AzimuthalEquidistantProjection extends Projection

{
  //---------------------------------------------------------------
  // constants
  //---------------------------------------------------------------
  public static final String ROTATION_ATTRIBUTE = "rotation";   
  public static final String ORIGINLAT_ATTRIBUTE = "originLat"; 
  public static final String ORIGINLON_ATTRIBUTE = "originLon"; 

  /**
   * readOnly
   */
  private boolean _isInverted = false;
  /**
   * rotation about origin. Deg.
   */
  private double _rotation = 0.0;
  private double _rotationRad = 0.0;

  /**
   * Origin colatitude in radians, with its sine and cosine; these stay NaN until setOrigin runs,
   * and _project and _unproject test them before projecting.
   */
  private double _originCoLat = Double.NaN;
  private double _sinOriginCoLat = Double.NaN;
  private double _cosOriginCoLat = Double.NaN;
   
  public AzimuthalEquidistantProjection ()
  {
    
  }
  
  /**
   * Copies the cached origin and rotation values so that the clone is ready to project.
   */
  public AzimuthalEquidistantProjection (AzimuthalEquidistantProjection copy)
  {
    super(copy);

    _rotation = copy._rotation;
    _rotationRad = copy._rotationRad;
    
    _originCoLat = copy._originCoLat;
    _sinOriginCoLat = copy._sinOriginCoLat;
    _cosOriginCoLat = copy._cosOriginCoLat;
    
  }
  
  /**
   * True when the rotation and origin agree within TINY_ANGLE and the two objects' _isInverted
   * fields differ; offsets are not compared.
   */
  public boolean isInverse(Xform o)
  {
    if (!(o instanceof AzimuthalEquidistantProjection)) return false;
    
    AzimuthalEquidistantProjection other = (AzimuthalEquidistantProjection) o;

    if (Math.abs(_rotation - other._rotation) > TINY_ANGLE) return false;
    
    if (Math.abs(_originLon - other._originLon) > TINY_ANGLE) return false;
    
    if (Math.abs(_originLat - other._originLat) > TINY_ANGLE) return false;

    if (_isInverted == other._isInverted) return false;
    
    return true;
  }

  public boolean isLinear() { return false; }

  protected Point2D.Double _project(Point2D.Double srcPt,
      Point2D.Double dstPt)
  {
    if (Double.isNaN(_sinOriginCoLat) || Double.isNaN(_originCoLat) ||
        Double.isNaN(_cosOriginCoLat) || Double.isNaN(_rotation))
    {
      return new Point2D.Double(Double.NaN, Double.NaN);
    }

    //Compute rtheta
    double[] rTheta = GeoConstants.latLonToRTheta(_originCoLat,
                                                  _cosOriginCoLat, _sinOriginCoLat,
                                                  _originLon,
                                                  srcPt.y, srcPt.x);
    double r = rTheta[0];
    double theta = rTheta[1];

    // Apply Rotation
    double gridTheta = theta - _rotationRad;

    double[] sincos;
    double sinGridTheta, cosGridTheta;

    // Subtracting the rotation turns the true bearing into a grid bearing; x = r·sin and y = r·cos
    // put bearing 0 on +y and 90° on +x.
    sincos = MathX.sincos(gridTheta);
    sinGridTheta = sincos[0];
    cosGridTheta = sincos[1];
      
    //Compute pixel coordinate

    double x = r * sinGridTheta;
    double y = r * cosGridTheta;

    //Return the results

    dstPt.x = x;
    dstPt.y = y;
    return dstPt;
  }
 
  protected Point2D.Double _unproject(Point2D.Double srcPt,
      Point2D.Double dstPt)
  {
    if (Double.isNaN(_sinOriginCoLat) || Double.isNaN(_originCoLat) ||
        Double.isNaN(_cosOriginCoLat) || Double.isNaN(_rotation))
    {
      return new Point2D.Double(Double.NaN, Double.NaN);
    }
    
    //Convert from pixel coordinates to polar coordinates

    double r = Math.sqrt(Math.pow(srcPt.x, 2) + Math.pow(srcPt.y, 2));

    // At the exact origin, atan2 is skipped and the bearing defaults to the rotation; with r = 0
    // the bearing does not matter.
    double thetaRad = _rotationRad;
    if (srcPt.x != 0.0 || srcPt.y != 0.0) {
      // Adding the rotation back undoes the subtraction in _project.
      thetaRad = Math.atan2(srcPt.x, srcPt.y) + _rotationRad;
    }
    //Compute lat and lon
    double[] latLon = GeoConstants.latLonPlusRTheta(_cosOriginCoLat, _sinOriginCoLat,
                                                    _originLonRad, r, thetaRad);
    // Element 0 of the result is taken as latitude and element 1 as longitude; dstPt receives them
    // as (lon, lat).
    double lat = latLon[0];
    double lon = latLon[1];

    //Return the results

    dstPt.x = lon;
    dstPt.y = lat;
    return dstPt;
  }

  /**
   * Bitwise comparison makes NaN equal to NaN but 0.0 unequal to -0.0. Only origin, rotation and
   * the inverted flag are compared.
   */
  public boolean equals(Object o)
  {
    if (o == this) return true;
    
    if (!(o instanceof AzimuthalEquidistantProjection)) return false;
    
    AzimuthalEquidistantProjection other = (AzimuthalEquidistantProjection) o;

    if (Double.doubleToLongBits(this._originLat) !=
        Double.doubleToLongBits(other._originLat)) return false;
    
    if (Double.doubleToLongBits(this._originLon) !=
        Double.doubleToLongBits(other._originLon)) return false;
    
    if (Double.doubleToLongBits(this._rotation) !=
        Double.doubleToLongBits(other._rotation)) return false;
    
    // The flag invert() flips is the inherited one; this class's own _isInverted is never set.
    if (super._isInverted != ((Projection) other)._isInverted) return false;
    
    return true;
  }
  
  public int hashCode()
  {
    int result = 17;
    
    result = 37 * result + super.hashCode();

    long lval;

    lval = Double.doubleToLongBits(_rotation);
    // Folds the 64-bit pattern of the rotation into 32 bits by XOR of its two halves.
    result = 37 * result + (int)(lval ^ (lval >>> 32));

    return result;
  } 
  
  public Object clone()
  {
    return new AzimuthalEquidistantProjection(this);
  }
  
  public void setRotation(double val)
  {
    _rotation = val;
    // Radians are kept in step here because _project and _unproject read only _rotationRad.
    _rotationRad = _rotation * GeoConstants.DEGREES_TO_RADIANS;
  }
  
  public double getRotation()
  {
    return _rotation;
  }

  public void setOrigin(Point2D.Double origin)
  {
    super.setOrigin(origin);
    
    //Compute origin constants

    _originCoLat = (90.0 - _originLat) * GeoConstants.DEGREES_TO_RADIANS;
    
    // The colatitude is 90° minus the latitude; its sine and cosine feed both GeoConstants
    // helpers.
    double[] sincos = MathX.sincos(_originCoLat);
    
    _sinOriginCoLat = sincos[0];
    _cosOriginCoLat = sincos[1];
    
  }
  
  public String toString()
  {
    return
      new String("FlatProjection::: " + super.toString() +
                 " Inverted: " + _isInverted);
  }
  
  public void resolveXMLObjectRefs(Element element, Map bucket)
    throws Exception
  {
    super.resolveXMLObjectRefs(element, bucket);

    // Rotation is read first, then the origin; both are required attributes and pass through the
    // setters, so the caches are recomputed.
    Attribute rotationAttr =
        JadeXMLUtils.getReqdAttribute(element, ROTATION_ATTRIBUTE);
    setRotation(rotationAttr.getDoubleValue());

    Attribute originLatAttr =
        JadeXMLUtils.getReqdAttribute(element, ORIGINLAT_ATTRIBUTE);
    Attribute originLonAttr =
        JadeXMLUtils.getReqdAttribute(element, ORIGINLON_ATTRIBUTE);

    setOrigin(new Point2D.Double(originLonAttr.getDoubleValue(),
                                 originLatAttr.getDoubleValue()));

  }
  
  public Element toXML(Map bucket)
  {
    Element element = super.toXML(bucket);
    
    if (null == element) return null;
    
    // NaN settings are not written.
    if (!Double.isNaN(_rotation)) {
      element.setAttribute(ROTATION_ATTRIBUTE, Double.toString(_rotation));
    }

    if (!Double.isNaN(_originLat)) {
      element.setAttribute(ORIGINLAT_ATTRIBUTE, Double.toString(_originLat));
    }

    if (!Double.isNaN(_originLon)) {
      element.setAttribute(ORIGINLON_ATTRIBUTE, Double.toString(_originLon));
    }
    
    return element;
  }
  
  /**
   * Demo: projects one point near the origin, unprojects the result and prints both to standard
   * error for a round-trip check.
   */
  public static void main(String[] args) {

    AzimuthalEquidistantProjection proj = new AzimuthalEquidistantProjection();
    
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
