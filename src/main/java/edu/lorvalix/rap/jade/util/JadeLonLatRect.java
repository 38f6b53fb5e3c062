package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.util.geo.LonLatRect;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Jade wrapper for LonLatRect. This class provides a Jade specific XML
 * serialization of <code>LonLatRect</code>. 
 * 
 */
public class JadeLonLatRect extends LonLatRect implements JadeXMLizable
{
  public static final String LATLON_BBOX_ELEMENT = "JadeLonLatRect";

  /**
   * The four bound attributes are all read back by resolveXMLObjectRefs, so renaming any of them
   * breaks loading of saved elements.
   */
  public static final String MINLAT_ATTRIBUTE = "minLat";
  public static final String MINLON_ATTRIBUTE = "minLon";
  public static final String MAXLAT_ATTRIBUTE = "maxLat";
  public static final String MAXLON_ATTRIBUTE = "maxLon";

  private String _id = "";
  
  private String _jamId = null;
  
  private boolean _createOnLoad = true;

  /**
   * Default constructor.
   */
  public JadeLonLatRect()
  {
    super();
  }

  /**
   * Domain constructor.
   * 
   * @param minLon
   *          Minumum longitude in degrees.
   * @param minLat
   *          Minimum latitude in degrees.
   * @param maxLon
   *          Maximum longitude in degrees.
   * @param maxLat
   *          Maximum latitude in degrees.
   */
  public JadeLonLatRect(double minLon, double minLat, double maxLon,
      double maxLat)
  {
    super(minLon, minLat, maxLon, maxLat);
  }

  /**
   * Copy constructor.
   * 
   * @param rect
   *          Rectangle to copy.
   */
  public JadeLonLatRect(JadeLonLatRect rect)
  {
    super(rect);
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
   * @return Cloned JadeLonLatRect.
   */
  @Override
  public Object clone()
  {
    // The copy constructor passes only the bounds to the superclass, so the clone starts with an
    // empty id, a null JAM id and create-on-load set to true.
    return new JadeLonLatRect(this);
  }

  public String getId()
  {
    return this._id;
  }

  public void setId(String id)
  {
    if (id == null)
    {
      // A null id is stored as "", so getId never returns null here.
      _id = "";
    }
    else
    {
      this._id = id;
    }
  }

  public String getJAMId()
  {
    return this._jamId;
  }

  public void setJAMId(String jamId)
  {
    this._jamId = jamId;
  }

  public final String getXMLElementName()
  {
    return LATLON_BBOX_ELEMENT;
  }

  public void initFromXML(Element element, Map bucket) throws Exception
  {
    try {
      JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
    }
    catch (InvalidXMLException ixe) {
      // A missing ID is acceptable.
    }
    JadeXMLUtils.initChildObjects(element, bucket);
  }

  public void resolveXMLObjectRefs(Element element, Map bucket)
      throws Exception
  {
    resolveXMLObjectRefs(element, bucket, true);
  }

  /**
   * Resolve references.
   * 
   * @param element
   *          XML element to resolve.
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
   *           document) is not present in the <code>Map</code>, or when
   *           a bound attribute is not a double value.
   */
  public void resolveXMLObjectRefs(Element element, Map bucket,
      boolean resolveChildren) throws Exception
  {
    if (resolveChildren) {
      JadeXMLUtils.resolveXMLObjectRefs(element, bucket);
    }

    // All four attributes are fetched before any bound is changed.
    Attribute minLatAttr = JadeXMLUtils.getReqdAttribute(element,
        MINLAT_ATTRIBUTE);
    Attribute minLonAttr = JadeXMLUtils.getReqdAttribute(element,
        MINLON_ATTRIBUTE);
    Attribute maxLatAttr = JadeXMLUtils.getReqdAttribute(element,
        MAXLAT_ATTRIBUTE);
    Attribute maxLonAttr = JadeXMLUtils.getReqdAttribute(element,
        MAXLON_ATTRIBUTE);

    // Any parse failure is replaced by an InvalidXMLException that names the element and its id
    // attribute.
    try {
      setMinLat(minLatAttr.getDoubleValue());
      setMinLon(minLonAttr.getDoubleValue());
      setMaxLat(maxLatAttr.getDoubleValue());
      setMaxLon(maxLonAttr.getDoubleValue());
    } catch (Exception e) {
      throw new InvalidXMLException("The element " + element.getName()
          + " whose id = " + element.getAttribute("id")
          + " requires double values for the following attributes: "
          + MINLAT_ATTRIBUTE + ", " + MINLON_ATTRIBUTE + ", "
          + MAXLAT_ATTRIBUTE + ", " + MAXLON_ATTRIBUTE + ".");
    }
    // The corner points are rebuilt from the bounds just set, with x as longitude and y as
    // latitude. For example, minLon -105, minLat 39, maxLon -104 and maxLat 40 give LL (-105, 39),
    // UL (-105, 40), UR (-104, 40) and LR (-104, 39).
    _worldLL = new Point2D.Double(this.getMinLon(), this.getMinLat());
    _worldUL = new Point2D.Double(this.getMinLon(), this.getMaxLat());
    _worldUR = new Point2D.Double(this.getMaxLon(), this.getMaxLat());
    _worldLR = new Point2D.Double(this.getMaxLon(), this.getMinLat());
  }

  /**
   * Generate an XML element.
   * 
   * @param bucket
   *          A reference to the <code>Map</code> used to collect all the
   *          <code>Object</code>s that are being (de)serialized. This method
   *          (or one of the methods it calls) will need to add objects to the
   *          Map according the following contract. Each object will be added
   *          twice: with a key that is the value of the object's
   *          <code>getJAMId()</code> method and with a key that is the value
   *          of the object's <code>getId()</code> method
   * @return Returns the <code>Element</code> represented by the rectangular
   *         area.
   */
  public Element toXML(Map bucket)
  {
    Element element = JadeXMLUtils.toXML(this, this.getXMLElementName(), this
        .getClass().getName(), this.getId(), this.getJAMId());
    if (null == element) {
      return null;
    }
    // All four bounds are always written, NaN included. JadeLonLatPoint omits a NaN coordinate
    // instead.
    element.setAttribute(MINLAT_ATTRIBUTE, Double.toString(this.getMinLat()));
    element.setAttribute(MINLON_ATTRIBUTE, Double.toString(this.getMinLon()));
    element.setAttribute(MAXLAT_ATTRIBUTE, Double.toString(this.getMaxLat()));
    element.setAttribute(MAXLON_ATTRIBUTE, Double.toString(this.getMaxLon()));
    return element;
  }

}
