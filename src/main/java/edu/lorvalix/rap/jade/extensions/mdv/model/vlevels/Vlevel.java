package edu.lorvalix.rap.jade.extensions.mdv.model.vlevels;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Base class for vlevel.
 */
public abstract class Vlevel extends JadeXMLizableImpl
{
  /// The vlevel xml element.
  public final static String VLEVEL_ELEMENT = "Vlevel";

  /// Attribute describing the number of planes.
  public final static String NUM_PLANES_ATTRIBUTE = "numPlanes";

  // Number of planes in this vlevel.
  protected int _numPlanes;

  /**
   * Returns the index of the plane which represents the
   * given altitude.
   *
   * @param altitude the altitude coordinate to be translated
   *
   * @return integer index of the plane
   */
  abstract public int getPlaneIndexForAltitude(float altitude);

  /**
   * Returns the plane coordinate (i.e. may be fractional)
   * for the given elevation.
   *
   * @param altitude the altitude coordinate to be translated
   *
   * @return the plane coordinates
   */
  abstract public float getPlanePositionForAltitude(float altitude);

  /**
   * Returns the interpolated altitude of the given plane coordinate
   * for a vlevel.
   *
   * @param position plane coordinates
   *
   * @return altitude
   */
  abstract public float getAltitudeForPlanePosition(float position);

  /**
   * Returns the number of planes this vlevel has.
   *
   * @return the number of planes
   */
  public int getNumPlanes()
  {
    return _numPlanes;
  }

  /**
   * Gets the XML element name of this model object.
   *
   * @return the element name
   */
  public final String getXMLElementName()
  {
    // Final, so every subclass is written under the same element name.
    return VLEVEL_ELEMENT;
  }
  
  /**
   * Sets the number of planes for this Vlevel.
   * 
   * @param numPlanes number of planes for this vlevel
   */
  protected void setNumPlanes(int numPlanes)
  {
    // Protected here; FlightVlevel and CustomVlevel widen it to public.
    _numPlanes = numPlanes;
  }
  
  /**
   * Returns the altitude of the first plane.
   * 
   * @return altitude of the first plane in the vlevel.
   */
  abstract public float getFirstAltitude();
  
  
  /**
   * Returns the pressure corresponding to the altitude specified.
   * An unsupported operation exception will be thrown if the vlevel 
   * does not allow the translation.
   * 
   * @param altitude altitude whose corresponding pressure is desired
   * @return pressure corresponding to altitude
   */
  public float getPressureForAltitude(float altitude)
  {
    // The default for vlevels without a pressure mapping; RUCPressureVlevel overrides it.
    throw new UnsupportedOperationException(
        "Unsupported operation getPressureForAltitude() in Vlevel class. ");    
  }
  
  /**
   * Returns the altitude corresponding to the pressure specified.
   * An unsupported operation exception will be thrown if the vlevel 
   * does not allow the translation.
   * 
   * @param altitude pressure whose corresponding altitude is desired
   * @return altitude corresponding to the pressure
   */
  public float getAltitudeForPressure(float altitude)
  {
    // The default for vlevels without a pressure mapping; RUCPressureVlevel overrides it.
    throw new UnsupportedOperationException(
        "Unsupported operation getAltitudeForPressure() in Vlevel class. ");  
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

    // Num planes cannot be set by constructor
    Attribute numPlanesAttribute = element.getAttribute(NUM_PLANES_ATTRIBUTE);
    // A missing attribute keeps the constructor's count; a non-integer value makes JDOM throw
    // DataConversionException.
    if (numPlanesAttribute != null)
    {
      // Goes through setNumPlanes so that a subclass override runs.
      this.setNumPlanes(numPlanesAttribute.getIntValue());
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
    
    try
    {            
      // Any exception here is dropped and the element is returned without the attribute.
      element.setAttribute(NUM_PLANES_ATTRIBUTE, Integer.toString(this.getNumPlanes()));
    }
    catch (Exception e) {}

    return element;
  }
}
