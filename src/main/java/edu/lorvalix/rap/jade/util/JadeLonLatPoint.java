/*
 * Adapts a longitude/latitude point to the Jade XML layer. toXML writes the point as an element
 * with lon and lat attributes. Loading runs initFromXML first, for id registration and child
 * objects, and then resolveXMLObjectRefs, which reads the coordinates back from the same element.
 * Through Copyable, a copy receives only the coordinates, and its JAM id can be set up from the
 * original's through the bucket helper.
 */
package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class JadeLonLatPoint extends LonLatPoint implements JadeXMLizable,
    Copyable
{
  /**
   * LON_ATTRIBUTE and LAT_ATTRIBUTE are also used by JadeLonLatArea for the point children it
   * writes and reads, so renaming them changes both XML formats.
   */
  public static final String JADE_LONLAT_POINT_ELEMENT = "JadeLonLatPoint";
  public static final String LON_ATTRIBUTE = "lon";
  public static final String LAT_ATTRIBUTE = "lat";

  /**
   * The point's unique identifier.
   */
  private String _id;

  /**
   * The point's JAM identifier.
   */
  private String _jamId = null;

  private boolean _createOnLoad = true;
  
  public JadeLonLatPoint()
  {
    super();
  }

  public JadeLonLatPoint(double lon, double lat)
  {
    super(lon, lat);
  }

  /**
   * The settings argument is not read here; the new point gets only longitude and latitude, so its
   * id and JAM id start as null and _createOnLoad starts as true.
   */
  protected JadeLonLatPoint(JadeLonLatPoint location, CopySettings settings)
      throws Exception
  {
    this(location.getLongitude(), location.getLatitude());

  }

  public boolean canCreateOnLoad()
  {
    return _createOnLoad;
  }

  public void setCreateOnLoad(boolean createOnLoad)
  {
    _createOnLoad = createOnLoad;
  }
  
  public Object copy(CopySettings settings) throws Exception
  {
    JadeLonLatPoint copy = new JadeLonLatPoint(this, settings);
    // Null settings skip this step. When key_GenerateJamId is true, the copy is registered through
    // initInBucket with the original's JAM id, which is null if setJAMId was never called.
    if (null != settings && settings.isValueTrue("key_GenerateJamId"))
    {
      // Use the original object's jamId to initialize the copy.
      JadeXMLUtils.initInBucket(copy, this.getJAMId());
    }
    return copy;
  }

  public boolean isCopyable()
  {
    return true;
  }

  /**
   * Returns null until setId is called, because _id has no initializer; setId itself turns null
   * into an empty string.
   */
  public String getId()
  {
    return this._id;
  }

  public String getXMLElementName()
  {
    return JADE_LONLAT_POINT_ELEMENT;
  }

  public void initFromXML(Element element, Map bucket) throws Exception
  {
    try
    {
      // An InvalidXMLException from id setup is swallowed so a point without an id still loads;
      // any other exception propagates to the caller.
      JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
    }
    catch (InvalidXMLException ixe)
    {
    }
    JadeXMLUtils.initChildObjects(element, bucket);
  }

  public Element toXML(Map bucket)
  {
    Element element = JadeXMLUtils.toXML(this, this.getXMLElementName(), this
        .getClass().getName(), this.getId(), this.getJAMId());
    if (null == element)
    {
      return null;
    }

    // NaN coordinates are left out of the element instead of being written as the text NaN.
    if (!Double.isNaN(this.getLongitude()))
    {
      element.setAttribute(LON_ATTRIBUTE, Double.toString(this.getLongitude()));
    }
    if (!Double.isNaN(this.getLatitude()))
    {
      element.setAttribute(LAT_ATTRIBUTE, Double.toString(this.getLatitude()));
    }
    return element;
  }

  public void resolveXMLObjectRefs(Element element, Map bucket)
      throws Exception
  {
    JadeXMLUtils.resolveXMLObjectRefs(element, bucket);
    // getDoubleValue throws JDOM's DataConversionException for non-numeric text; the null checks
    // leave a coordinate unchanged when no attribute is returned.
    Attribute lonAttr = JadeXMLUtils.getReqdAttribute(element, LON_ATTRIBUTE);
    if (null != lonAttr)
    {
      double lon = lonAttr.getDoubleValue();
      this.setLongitude(lon);
    }
    Attribute latAttr = JadeXMLUtils.getReqdAttribute(element, LAT_ATTRIBUTE);
    if (null != latAttr)
    {
      double lat = latAttr.getDoubleValue();
      this.setLatitude(lat);
    }
  }

  public void setId(String id)
  {
    if (id == null)
    {
      _id = "";
    }
    else
    {
      _id = id;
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

}
