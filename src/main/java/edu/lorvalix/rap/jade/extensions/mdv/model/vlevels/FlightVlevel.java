package edu.lorvalix.rap.jade.extensions.mdv.model.vlevels;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Vlevel based on flight levels. 
 */
public class FlightVlevel extends Vlevel
{
  /// Element attribute indicating first plane level
  public final static String FIRST_PLANE_LEVEL_ATTRIBUTE = "firstPlaneLevel";

  /// Element attribute indicating delta plane level
  public final static String DELTA_PLANE_LEVEL_ATTRIBUTE = "deltaPlaneLevel";

  /// Default number of planes for this vlevel
  private final static int DEFAULT_NUM_PLANES = 40;
  
  /*
   * Planes in the flight level vlevel record the flight level at every plane.
   * A plane with flight levels 30.0 means that it records the plane 
   * at 3000.0 feet.
   */

  /// Flight level of the first plane.
  private float _firstPlaneLevel = 10;

  /// Delta between each plane levels for this vlevel.
  private float _deltaPlaneLevel = 10;

  /**
   * Constructs a Flight Vlevel which assumes that the number of planes is 
   * 40, the first plane level is 10 and the delta plane level per plane is 10.
   */
  public FlightVlevel()
  {
    // Defaults give planes at flight levels 10 through 400, that is 1000 to 40000 feet.
    setNumPlanes(DEFAULT_NUM_PLANES);
  }

  @Override
  public float getFirstAltitude()
  {
    // Flight level times 100 gives feet; the default first level 10 gives 1000.
    return _firstPlaneLevel * 100;
  }

  @Override
  public int getPlaneIndexForAltitude(float altitude)
  {
    // The cast truncates toward zero, so positions between -1 and 0 also give plane 0.
    return (int) getPlanePositionForAltitude(altitude);
  }

  @Override
  public float getPlanePositionForAltitude(float altitude)
  {
    /**
     * Altitude is in feet. Convert to flight level by dividing by 
     * 100 and then by the plane delta.
     */
    float flightLevel = altitude / 100;
    // Example: 3500 feet is flight level 35, so (35 - 10) / 10 gives position 2.5. The result is
    // not clamped to the plane range and is negative below the first plane; a zero delta gives an
    // infinite or NaN result.
    return (flightLevel - _firstPlaneLevel) / _deltaPlaneLevel;
  }

  @Override
  public float getAltitudeForPlanePosition(float position)
  {
    // Inverse of the position formula: position 2.5 gives 1000 + 2.5 * 10 * 100 = 3500 feet.
    return getFirstAltitude() + (position * _deltaPlaneLevel * 100);
  }

  /**
   * Set the first plane level for this vlevel.
   * 
   * @param level first plane level for this vlevel.
   */
  public void setFirstPlaneLevel(float level)
  {
    _firstPlaneLevel = level;
  }

  /**
   * Set the delta plane level for this vlevel.
   * 
   * @param delta delta plane level for this vlevel.
   */
  public void setDeltaPlaneLevel(float delta)
  {
    _deltaPlaneLevel = delta;
  }

  /**
   * Sets the number of planes for the flight vlevel.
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

    Attribute firstPlaneLevelAttr = element.getAttribute(FIRST_PLANE_LEVEL_ATTRIBUTE);

    if (firstPlaneLevelAttr != null)
    {
      // Absent attributes keep the current values; a non-numeric value makes JDOM throw
      // DataConversionException.
      setFirstPlaneLevel(firstPlaneLevelAttr.getFloatValue());
    }

    Attribute deltaPlaneLevelAttr = element.getAttribute(DELTA_PLANE_LEVEL_ATTRIBUTE);

    if (deltaPlaneLevelAttr != null)
    {
      setDeltaPlaneLevel(deltaPlaneLevelAttr.getFloatValue());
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
    if (null == element)
    {
      return null;
    }

    // Both values are written so that resolveXMLObjectRefs can restore them.
    element.setAttribute(FIRST_PLANE_LEVEL_ATTRIBUTE, Float.toString(_firstPlaneLevel));
    element.setAttribute(DELTA_PLANE_LEVEL_ATTRIBUTE, Float.toString(_deltaPlaneLevel));

    return element;
  }
}
