package edu.lorvalix.rap.jade.model.xsect;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.greatCircle.GreatCircleRoute;
import edu.lorvalix.rap.util.greatCircle.RouteSegment;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.xml.InvalidXMLException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * <code>XSectPath</code> represents a vertical
 * cross-section interpolation path.  A path is composed of one or more
 * waypoints that indicate a horizontal cross-section line and a default
 * number of samples to take as cross-section retrievers interpolate data
 * along the given path.
 * <p>
 * Cross section retrievers interpolate data along the path of all line
 * segments between waypoints.  Thus it is possible to request data along
 * a path that turns a number of angles.
 */
public class XSectPath extends JadeXMLizableImpl implements Cloneable {
  /** Logger for this class.  */
  private static final Logger _log =
      Logger.getLogger(XSectPath.class.getName());

  /** Name of the XSectPath XML element.  */
  public static final String XSECT_PATH_ELEMENT = "XSectPath";

  /** Name of the name attribute of the XSectPath XML element.  */
  public static final String NAME_ATTRIBUTE = "name";

  /** Name of the waypoint XML element.  */
  public static final String WAYPT_ELEMENT = "WayPoint";

  /** Name of the longitude attribute for the waypoint XML element.  */
  public static final String LON_ATTRIBUTE = "lon";

  /** Name of the latitude attribute for the waypoint XML element.  */
  public static final String LAT_ATTRIBUTE = "lat";

  /** Name of the label attribute for the waypoint XML element. */
  public static final String LABEL_ATTRIBUTE = "label";

  /**
   * Default name used when none is given. setName(null) stores an empty string instead, so the two
   * ways of passing no name differ.
   */
  public static final String NONAME_PATH = "Cross Section";

  /** The name of this cross-section; used in the user interface.  */
  private String _name = NONAME_PATH;

  /** The waypoints and route segments that represents this cross-section
   * path.
   */
  private GreatCircleRoute _greatRoute = new GreatCircleRoute();

  /** List of labels for each waypoint;
   */
  private List <String> _wayPointLabels = 
    new ArrayList <String>(0);

  /** Sample points that need to be interpolated to create an XSEct.  */
  private LonLatPoint[] _samplePts = new LonLatPoint[0];

  /** Indicates whether the great circle route has been computed.  */
  private boolean _greatCircleRouteValid = false;

  /** Construct an XSectPath with the default name and no waypoints.  */
  public XSectPath() {
  }

  /**
   * Create a cross section path with the given <code>name</code> and 
   * waypoints defined by <code>wayPts</code>.  Only LonLatPoints in 
   * the list are used, other types of objects are ignored.
   *
   * @param name the name of this cross section
   * @param wayPts the lat/lon waypoints for start and end of cross section
   */
  public XSectPath(String name, List wayPts) {
    this();
    if (name != null) {
      _name = name;
    }
    // A null list gives an empty path. Entries that are not LonLatPoint, including nulls, are
    // logged and skipped, and the rest keep their order.
    if (wayPts != null) {
      Iterator ptIter = wayPts.iterator();
      while (ptIter.hasNext()) {
        Object object = ptIter.next(); 
        if (!(object instanceof LonLatPoint)) {
          // Issue a warning
          _log.log(RapLogLevel.DVLPR_WARNING, 
            "List of lat lon waypoints passed to XSectPath() " +
            "contains a " +  (object == null ? 
            " null " : object.getClass().getName()) +
            " instead of a edu.lorvalix.rap.util.geo.LonLatPoint.  " +
            "Therefore ignoring it....");
        } else {
          LonLatPoint point = (LonLatPoint) object;
          // This goes straight to the route, so no labels are recorded. The validity flag is still
          // false from its initializer, so the first query computes the samples.
          _greatRoute.addWayPoint(point);
        }
      }
    }
  }

  /**
   * Create a cross section path with the default name and the given 
   * waypoints defined by <code>lonLatPoints</code>
   *
   * @param lonLatPoints the lat/lon waypoints for start, end, and any turns
   *   of the cross section
   */
  public XSectPath(List lonLatPoints) {
    this(NONAME_PATH, lonLatPoints);
  }

  /**
   * Create a copy of this XSectPath.
   */
  private XSectPath(XSectPath path) {
    // The copy carries only the name and the waypoints. Labels and a sample count set through
    // setNumSamplePoints are not carried over, and the LonLatPoint objects themselves are shared.
    this(path.getName(), path.getWayPoints());
  }

  /**
   * Append a waypoint to the list of waypoints that define this
   * cross-section path.
   *
   * @param point a point, typically represents a lon-lat location.
   */
  public void addWayPoint(LonLatPoint point) {
    addWayPoint(point, null);
  }

  /**
   * A label is stored only when it is non-null. The label list therefore lines up with the
   * waypoints only if every call gives a label or none does; resolveXMLObjectRefs enforces that
   * all-or-none rule after loading.
   */
  public void addWayPoint(LonLatPoint point, String label) {
    _greatRoute.addWayPoint(point);
    if (label != null) {
      _wayPointLabels.add(label);
    }
    // Only marks the samples stale. The recomputation waits until the next getter that needs it,
    // so a run of edits costs one computation.
    invalidateGreatCircleRoute();
  }

  /**
   * The label list is cleared along with the waypoints.
   */
  public void clearWayPoints() {
    _greatRoute.clearWayPoints();
    _wayPointLabels.clear();
    invalidateGreatCircleRoute();
  }

  /**
   * Create a copy of this XSectPath.
   * <br>&nbsp;
   * @see java.lang.Object#clone()
   */
  @Override
  public Object clone() {
    return new XSectPath(this);
  }

  /**
   * Return the average distance between X axis sample points.
   *
   * @return X axis sample point spacing in kilometers (average)
   */
  public double getDxKm() {
    // Route-derived getters revalidate first so they never read samples that are older than the
    // waypoints.
    revalidateGreatCircleRoute();
    return _greatRoute.getDxKm();
  }

  /**
   * Return the last position in this path, or <code>null</code> if
   * the path is empty.
   *
   * @return the last position in this path
   */
  public LonLatPoint getLastWayPoint() {
    List waypts = _greatRoute.getWayPoints(); 
    // Guards an empty path, which would otherwise index -1.
    if (waypts.size() == 0) {
      return null;
    }
    return (LonLatPoint) waypts.get(waypts.size() - 1);
  }

  /**
   * Return the name of this cross-section.
   *
   * @return the name of this cross-section
   */
  public String getName() {
    return _name;
  }

  /**
   * Return the number of sample points along the path, either the
   * default or the set value.
   *
   * @return the number of sample points along the path
   */
  public int getNumSamplePoints() {
    // No revalidation is needed because this is a stored setting, not a value derived from
    // sampling.
    return _greatRoute.getNSamplePoints();
  }

  /**
   * Return the route segments that comprise this path.
   *
   * @return the route segments that this path represents
   */
  public RouteSegment[] getRouteSegments() {
    revalidateGreatCircleRoute();
    return _greatRoute.getRouteSegments();
  }

  /**
   * Return the cross-section sample points along this path.
   *
   * @return the sample points along this path.
   */
  public LonLatPoint[] getSamplePoints() {
    revalidateGreatCircleRoute();
    return _samplePts;
  }

  /**
   * Return the total length of this path in kilometers.
   *
   * @return the length of this path in kilometers.
   */
  public double getTotalLengthKm() {
    revalidateGreatCircleRoute();
    return _greatRoute.getTotalLength();
  }

  /**
   * Return the name of the XML element that the XSectPath will use
   * when writing itself out to XML.
   *
   * @return the name of the XML element that we write out
   */
  @Override
  public final String getXMLElementName() {
    return XSECT_PATH_ELEMENT;
  }

  /**
   * Return the waypoints that define this path.
   *
   * @return the waypoints that define this path 
   */
  public List getWayPoints() {
    return _greatRoute.getWayPoints();
  }

  /**
   * Resolve the XML refId's of objects after construction and read the
   * name and waypoints of this path.
   *
   * @param sourceElement the XML element that represents this object
   * @param idToReferencedObjectMap a Map that maps the XML element
   *   id string to java objects so we can retrieve the referenced 
   *   object.
   *
   * @throws InvalidXMLException if only some of the waypoints have labels
   */
  @Override
  public void resolveXMLObjectRefs(Element sourceElement,
      Map idToReferencedObjectMap) throws Exception {
    // Call super method first
    super.resolveXMLObjectRefs(sourceElement, idToReferencedObjectMap);

    // Get the name of the cross section
    Attribute nameAttribute = sourceElement.getAttribute(NAME_ATTRIBUTE);
    // A missing name attribute keeps the current name.
    if (nameAttribute != null) {
      setName(nameAttribute.getValue());
    }

    // Get all the waypoints for this object
    List wayPointElems = sourceElement.getChildren(WAYPT_ELEMENT);
    Iterator wayPtIter = wayPointElems.iterator();
    while (wayPtIter.hasNext()) {
      Element wayPtElem = (Element) wayPtIter.next();
      Attribute lonAttr = wayPtElem.getAttribute(LON_ATTRIBUTE);
      Attribute latAttr = wayPtElem.getAttribute(LAT_ATTRIBUTE);
      Attribute labelAttr = wayPtElem.getAttribute(LABEL_ATTRIBUTE);
      // The lon and lat attributes are required. A missing one ends in a NullPointerException, and
      // a non-numeric value makes getDoubleValue throw a JDOM DataConversionException.
      LonLatPoint wayPoint = new LonLatPoint(lonAttr.getDoubleValue(),
          latAttr.getDoubleValue());

      // Get the label for this waypoint
      String label = null;
      if (labelAttr != null) {
        label = labelAttr.getValue();
      }
      // Points are appended after any waypoints already in the path, and each call invalidates the
      // samples.
      addWayPoint(wayPoint, label);
    }

    // Check the waypoints and labels to make sure they match.  That is
    // there's a label for each waypoint or no labels at all.
    if (_wayPointLabels.size() != _greatRoute.getWayPoints().size() &&
        _wayPointLabels.size() != 0) {
      throw new InvalidXMLException(getId() + ": not all waypoints have a " +
          "label.  Either give every waypoint a label or remove all " +
          "waypoint labels");
    }
  }

  /**
   * Return the XML version of this XSectPath.
   *
   * @return the XML version of this XSectPath.
   *
   * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#toXML(Map)
   */
  @Override
  public Element toXML(Map bucket) {
    Element element = super.toXML(bucket);
    // A null from the superclass means nothing is written for this object, so it is passed on
    // unchanged.
    if (null == element) {
      return null;
    }

    element.setAttribute(NAME_ATTRIBUTE, getName());
    List wayPoints = getWayPoints();
    boolean writeLabels = _wayPointLabels.size() == wayPoints.size();
    int index = 0;
    Iterator i = wayPoints.iterator();
    while (i.hasNext()) {
      LonLatPoint llp = (LonLatPoint) i.next();
      // Lon and lat are written per waypoint, and a label when every waypoint has one.
      Element wayPointElmt = new Element (WAYPT_ELEMENT);
      wayPointElmt.setAttribute (LON_ATTRIBUTE, 
          Double.toString(llp.getLongitude()));
      wayPointElmt.setAttribute (LAT_ATTRIBUTE, 
          Double.toString(llp.getLatitude()));
      if (writeLabels) {
        wayPointElmt.setAttribute (LABEL_ATTRIBUTE, 
            _wayPointLabels.get(index));
      }
      index++;
      element.addContent(wayPointElmt);
    }
    return element;
  }

  /**
   * Invalidate the great circle route.  This will force the next
   * retrieval of sample points to recalculate all the sample points
   * from the waypoints up.
   */
  private void invalidateGreatCircleRoute() {
    _greatCircleRouteValid = false;
  }

  /**
   * Convert this path into sample points.
   */
  private void revalidateGreatCircleRoute() {
    // Only revaluate it if it is invalid
    if (!_greatCircleRouteValid) {
      // Take the samples, and update the sample points
      _greatRoute.computeSamplePoints();
      // The array is cached so that later getSamplePoints calls skip the route until the next
      // invalidation.
      _samplePts = _greatRoute.getSamplePoints();

      // Indicate that the great circle route is valid
      _greatCircleRouteValid = true;
    }
  }

  /**
   * Set the name of this cross section.  <code>name</code> can be 
   * <code>null</code> to clear the name of this cross section.
   *
   * @param name the new name, or <code>null</code> to indicate no name
   *   for this cross section
   */
  public void setName(String name) {
    if (name == null) {
      // Just indicate we have no name
      _name = "";
    } else {
      _name = name;
    }
  }

  /**
   * Set the number of sample points for this route.
   *
   * @param numSamplePoints the new number of sample points
   */
  public void setNumSamplePoints(int numSamplePoints) {
    _greatRoute.setNSamplePoints(numSamplePoints);
    // A new count changes every sample position, so the cached samples must be recomputed.
    _greatCircleRouteValid = false;
  }

  /**
   * Return the string representation of this XSectPath, which is
   * its name.
   *
   * @return the string representation of this XSectPath 
   */
  @Override
  public String toString() {
    return getName();
  }

  /**
   * Bounding box of the waypoints. The bounds start at the opposite extremes so the first point
   * sets all four. For example, (-105, 40) and (-100, 35) give x -105..-100 and y 35..40. With no
   * waypoints, min stays above max (180 > -180).
   */
  public Space getSpace() {
    float minLon = 180.0f;
    float maxLon = -180.0f;
    float minLat = 90.0f;
    float maxLat = -90.f;
    Iterator pointIter = getWayPoints().iterator();
    while (pointIter.hasNext()) {
      GeoLocation pt = (GeoLocation) pointIter.next();
      float lat = pt.getLatitude();
      float lon = pt.getLongitude();
      if (lon < minLon) minLon = lon;
      if (lon > maxLon) maxLon = lon;
      if (lat < minLat) minLat = lat;
      if (lat > maxLat) maxLat = lat;
    }

    Space space = new Space();
    space.setXRange(minLon, maxLon);
    space.setYRange(minLat, maxLat);
    return space;
  }

  public String dump() {
    String result = "XSectPath " + _name + " waypoints = ";
    Iterator pointIter = _greatRoute.getWayPoints().iterator();
    while (pointIter.hasNext()) {
      LonLatPoint pt = (LonLatPoint) pointIter.next();
      result += ("[" + pt + "] ");
    }
    return result;
  }

  public List <String> getWayPointLabels() {
    // Returns the live list, so changes made through it change this path.
    return _wayPointLabels;
  }
}
