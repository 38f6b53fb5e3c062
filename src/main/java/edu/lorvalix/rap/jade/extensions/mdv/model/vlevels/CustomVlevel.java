package edu.lorvalix.rap.jade.extensions.mdv.model.vlevels;

import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.VlevelHdr;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * A custom built vlevel class.
 */
public class CustomVlevel extends Vlevel
{
  /// Element holding one plane of the altitude map.
  public final static String PLANE_ELEMENT = "Plane";

  /// Attribute describing the index of a plane.
  public final static String INDEX_ATTRIBUTE = "index";

  /// Attribute describing the altitude of a plane.
  public final static String ALTITUDE_ATTRIBUTE = "altitude";

  /**
   * Maps plane index to altitude in insertion order, that is ascending index; the lookups below
   * walk it in that order.
   */
  private LinkedHashMap<Number, Number> _vlevel2AltMap = new LinkedHashMap();
  
  /**
   * Default constructor. Needed for XMLizable.   
   */
  public CustomVlevel()
  {
  }

  /**
   * Construct a Custom vlevel from a vlevel header. A mapping between vlevel
   * to altitude which is assumed to be monotonic will be built out of the
   * vlevel header.
   * 
   * TODO: Right now, we make the assumption that the vlevel to altitude mapping
   * is monotonic, but perhaps we should come up with a better way of 
   * processing the data because MDV allows the vlevel header to have 
   * no particular order to its value.
   * 
   * @param vlevelHdr Vlevel header which contains information 
   */
  public CustomVlevel(VlevelHdr vlevelHdr)
  {
    int numPlanes = 0;
    // Assumes the params array is at least as long as the types array.
    for(int i = 0; i < vlevelHdr.getVlevelTypes().length; ++i)
    {
      // Unused planes, whose type is zero or, after the first plane, whose param is zero, are
      // skipped; the first plane is kept at param zero, as a surface level is. Example: params
      // {0, 500, 1000, 0, ...} with nonzero types gives keys 0, 1 and 2 and three planes.
      if(vlevelHdr.getVlevelTypes()[i] == Mdv.VERT_TYPE_UNKNOWN || (i > 0 && vlevelHdr.getVlevelParams()[i] == 0))
        continue;
      _vlevel2AltMap.put(i, vlevelHdr.getVlevelParams()[i]);
      ++numPlanes;
    }
    setNumPlanes(numPlanes);
  }
  
  
  @Override
  public float getFirstAltitude()
  {
    // Throws NoSuchElementException when the map is empty, as after the default constructor or
    // when every plane was skipped.
    Object firstKey = _vlevel2AltMap.keySet().iterator().next();
    return _vlevel2AltMap.get(firstKey).floatValue();
  }

  @Override
  public int getPlaneIndexForAltitude(float altitude)
  {
    // A NaN position casts to 0.
    return (int) getPlanePositionForAltitude(altitude);
  }

  @Override
  public float getPlanePositionForAltitude(float altitude)
  {
    float position = Float.NaN;
    float positionAltitude = Float.NaN;
    // iterate over the vlevel header
    for(Map.Entry<Number, Number> set : _vlevel2AltMap.entrySet())
    {
      // keep the plane with the highest altitude at or below the given one, whether the planes
      // ascend or descend
      float planeAltitude = set.getValue().floatValue();
      if(altitude >= planeAltitude && !(planeAltitude < positionAltitude))
      {
        // The result is always a whole plane key, never fractional; NaN when the altitude is below
        // every plane's altitude.
        position = set.getKey().floatValue();
        positionAltitude = planeAltitude;
      }
    }
    return position;
  }

  @Override
  public float getAltitudeForPlanePosition(float position)
  {
    // iterate over the vlevel header
    for(Map.Entry<Number, Number> set : _vlevel2AltMap.entrySet())
    {
      // return the altitude of the first plane at or after the position
      if(position <= set.getKey().floatValue())
      {
        // NaN when the position is past the last key.
        return set.getValue().floatValue();
      }
    }
    return Float.NaN;    
  }

  /**
   * Sets the number of planes for the custom vlevel.
   * 
   * @param planes number of plane for the vlevel.
   */
  public void setNumPlanes(int planes)
  {
    _numPlanes = planes;
  }
  
  /**
   * Resolve the object graph from an XML element...
   *
   * param element the XMLized version of this vlevel.
   * param bucket a map of objects yet to be resolved.
   * @throws Exception if some part of the graph cannot be resolved  is not resolved in another object...
   */
  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
  {
    // call super class to resolve graph.
    super.resolveXMLObjectRefs(element, bucket);

    // One Plane child per map entry, read back in document order.
    List<Element> planeElems = element.getChildren(PLANE_ELEMENT);
    for(Element planeElem : planeElems)
    {
      _vlevel2AltMap.put(planeElem.getAttribute(INDEX_ATTRIBUTE).getIntValue(),
          planeElem.getAttribute(ALTITUDE_ATTRIBUTE).getFloatValue());
    }
  }
  
  /**
   * Function to convert this object to an XML representation and places it in bucket...
   *
   * @param bucket a map used to hold the XML versions of the model objects to be XMLized.
   *
   * @return the XMLized object.
   */
  public Element toXML(Map bucket)
  {
    Element element = super.toXML(bucket);
    // null element is invalid
    if (null == element) {
      return null;
    }
    // The altitude map is written as one Plane child per entry so that resolveXMLObjectRefs can
    // restore it.
    for(Map.Entry<Number, Number> set : _vlevel2AltMap.entrySet())
    {
      Element planeElmt = new Element(PLANE_ELEMENT);
      planeElmt.setAttribute(INDEX_ATTRIBUTE, set.getKey().toString());
      planeElmt.setAttribute(ALTITUDE_ATTRIBUTE, set.getValue().toString());
      element.addContent(planeElmt);
    }
    return element;
  }
}
