package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.util.geo.LonLatArea;
import edu.lorvalix.rap.util.geo.LonLatPoint;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Jade wrapper for {@link LonLatArea}. This class provides a Jade
 * specific XML serialization of <code>LonLatArea</code>. 
 * 
 */
public class JadeLonLatArea extends LonLatArea implements JadeXMLizable
{
  /**
   * Element name written by toXML and returned by getXMLElementName. Changing it changes the saved
   * format.
   */
  public static final String LATLON_AREA_ELEMENT = "JadeLonLatArea";
  /**
   * Element name of each point child. resolveXMLObjectRefs looks children up by this name, so
   * toXML and the reader must use the same value.
   */
  public static final String LATLON_POINT_ELEMENT = "LonLatPoint";

  private String _id = "";

  private String _jamId = null;

  private boolean _createOnLoad = true;
  
  /**
   * Default Constructor.
   */
  public JadeLonLatArea()
  {
    super();
  }

  /**
   * Domain Constructor.
   * 
   * @param numPoints
   *          Number of points.
   * @param points
   *          Array of <code>Point2D.Double</code> points.
   */
  public JadeLonLatArea(int numPoints, Point2D.Double[] points)
  {
    super(numPoints, points);
  }

  /**
   * Domain Constructor.
   * 
   * @param numPoints
   *          Number of points.
   * @param points
   *          Array of <code>LonLatPoint</code>.
   */
  public JadeLonLatArea(int numPoints, LonLatPoint[] points)
  {
    super(numPoints, points);
  }

  /**
   * Copy Constructor.
   * 
   * @param area
   *          Area to copy.
   */
  public JadeLonLatArea(JadeLonLatArea area)
  {
    super(area);
  }

  public boolean canCreateOnLoad()
  {
    return _createOnLoad;
  }

  public void setCreateOnLoad(boolean createOnLoad)
  {
    _createOnLoad = createOnLoad;
  }

  /**
   * Clone method. Only supports shallow copy.
   * 
   * @return The Area object.
   */
  @Override
  public Object clone()
  {
    // The copy constructor passes only the geometry to the superclass, so the clone starts with an
    // empty id, a null JAM id and create-on-load set to true.
    return new JadeLonLatArea(this);
  }

  public String getId()
  {
    return _id;
  }

  public void setId(String id)
  {
    // A null id is stored as "", so getId never returns null here.
    if (id == null)
    {
      _id = "";
    }
    else
    {
      _id = id;
    }
  }

  /**
   * Get the XML element name for <code>JadeLonLatArea</code>.
   * 
   * @return Returns a XML element name.
   */
  public final String getXMLElementName()
  {
    return LATLON_AREA_ELEMENT;
  }

  public void initFromXML(Element element, Map bucket) throws Exception
  {
    // An InvalidXMLException from id initialization is ignored, so child objects are still
    // initialized.
    try
    {
      JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
    }
    catch (InvalidXMLException ixe)
    {
    }
    JadeXMLUtils.initChildObjects(element, bucket);
  }

  public void resolveXMLObjectRefs(Element element, Map bucket)
      throws Exception
  {
    resolveXMLObjectRefs(element, bucket, true);
  }

  /**
   * Finish the XML (de)serialization process. This method assumes it can be
   * called over an arbitrary number of method invocations and that any children
   * that need to be resolved have already been added to the <code>Map</code>
   * (<code>bucket</code>).
   * 
   * @param element
   *          The "parent" XML element.
   * @param bucket
   *          A reference to the <code>Map</code> used to collect all the
   *          <code>Object</code>s that are being (de)serialized. This method
   *          (or one of the methods it calls) will need to add objects to the
   *          Map according the following contract. Each object will be added
   *          twice: with a key that is the value of the object's
   *          <code>getJAMId()</code> method and with a key that is the value
   *          of the object's <code>getId()</code> method
   * @param resolveChildren
   *          Flag to indicate whether or not to resolve children of
   *          <code>element</code>.
   * @throws Exception
   *           Typically thrown when a child object (as represented in the XML
   *           document) is not present in the <code>Map</code>.
   */
  public void resolveXMLObjectRefs(Element element, Map bucket,
      boolean resolveChildren) throws Exception
  {
    if (resolveChildren)
    {
      // Children are resolved before the points are read.
      JadeXMLUtils.resolveXMLObjectRefs(element, bucket);
    }
    List<Element> points = JadeXMLUtils.getReqdChildrenElements(element,
        LATLON_POINT_ELEMENT);
    // The point array is rebuilt from the XML on every call, one entry per child element, in
    // document order.
    LonLatPoint newPoints[] = new LonLatPoint[points.size()];
    Element elem;
    JadeLonLatPoint p;
    Attribute lon;
    Attribute lat;
    for (int i = 0; i < points.size(); i++)
    {
      elem = points.get(i);
      p = new JadeLonLatPoint();
      lon = JadeXMLUtils.getReqdAttribute(elem, JadeLonLatPoint.LON_ATTRIBUTE);
      lat = JadeXMLUtils.getReqdAttribute(elem, JadeLonLatPoint.LAT_ATTRIBUTE);
      // Coordinates are parsed as float, so a double written by toXML comes back at float
      // precision.
      p.set(lon.getFloatValue(), lat.getFloatValue());
      newPoints[i] = p;
    }
    setPoints(newPoints);
  }

  /**
   * Generate XML element for the region.
   * 
   * @param bucket
   *          A reference to the <code>Map</code> used to collect all the
   *          <code>Object</code>s that are being (de)serialized. This method
   *          (or one of the methods it calls) will need to add objects to the
   *          Map according the following contract. Each object will be added
   *          twice: with a key that is the value of the object's
   *          <code>getJAMId()</code> method and with a key that is the value
   *          of the object's <code>getId()</code> method
   * @return Returns the XML element for the object.
   */
  public Element toXML(Map bucket)
  {
    Element element = JadeXMLUtils.toXML(this, this.getXMLElementName(), this
        .getClass().getName(), this.getId(), this.getJAMId());
    // If JadeXMLUtils.toXML gives no element, no point children are written and null is returned.
    if (null == element)
    {
      return null;
    }

    Element llelem;
    for (LonLatPoint point : this.getLonLatPoints())
    {
      llelem = new Element(LATLON_POINT_ELEMENT);
      // Each point becomes a LonLatPoint child with lon and lat attributes, which is the form
      // resolveXMLObjectRefs reads back.
      llelem.setAttribute(JadeLonLatPoint.LON_ATTRIBUTE, point.getLongitude()
          + "");
      llelem.setAttribute(JadeLonLatPoint.LAT_ATTRIBUTE, point.getLatitude()
          + "");
      element.addContent(llelem);
    }
    return element;
  }

  public String getJAMId()
  {
    return this._jamId;
  }

  public void setJAMId(String jamId)
  {
    _jamId = jamId;
  }
}
