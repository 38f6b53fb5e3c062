package edu.lorvalix.rap.jade.model.flightcategory;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Represents a FlightCategory.
 * <br><br>
 * It consists of a label, a ceiling threshold value (in feet), and
 * a minimum visibility value (in miles).
 * <br><br>
 * A value (ceiling, visibility) is within this category if both
 * values are greater than or equal to the specified threshold values.
 * <br><br>
 * If the value is within more than one category, then the category
 * closest to the specified thresholds is chosen.
 *
 */

public class FlightCategory extends JadeXMLizableImpl {

  //==============================  Constants  =============================

  public static final String FLIGHT_CATEGORY_ELEM_NAME = "FlightCategory";

  /**
   * These attribute names are the XML format read by resolveXMLObjectRefs and written by toXML.
   * Renaming one makes saved documents unreadable.
   */
  private static final String LABEL_ATTR                   = "label";
  private static final String CEILING_THRESHOLD_ATTR   	= "ceilingThresholdFeet";
  private static final String VISIBILITY_THRESHOLD_ATTR	= "visibilityThresholdMiles";
  
  //============================  Instance variables  =======================

  private String _label;
  /**
   * Both thresholds are inclusive minimums. FlightCategoryGroup compares with >=, so a value equal
   * to the threshold is inside this category.
   */
  private float _ceilingThresholdFeet;
  private float _visibilityThresholdMiles;
  
  //============================  Public methods  ===========================
  
  /**
   * Creates a FlightCategory.
   */
  public FlightCategory() {
  }
  
  /**
   * Creates a FlightCategory from the specified params.
   * @param label a String that labels this FlightCategory.
   * @param ceilingThreshold the minimum ceiling value, in feet, for this
   *      FlightCategory.
   * @param visibilityThreshold the minimum visibility value, in miles, for
   *      this FlightCategory.
   */
  public FlightCategory(String label, float ceilingThreshold, float visibilityThreshold) {
    _label = label;
    _ceilingThresholdFeet = ceilingThreshold;
    _visibilityThresholdMiles = visibilityThreshold;
  }

  /**
   * Gets the label.
   */
  public String getLabel() {
    return _label;
  }

  /**
   * Sets the label.
   */
  public void setLabel(String label) {
    _label = label;
  }

  /**
   * Gets the ceilingThreshold in feet.
   */
  public float getCeilingThresholdFeet() {
    return _ceilingThresholdFeet;
  }

  /**
   * Sets the ceilingThreshold in feet.
   */
  public void setCeilingThresholdFeet(float ceilingThreshold) {
    _ceilingThresholdFeet = ceilingThreshold;
  }

  /**
   * Gets the visibilityThreshold in miles.
   */
  public float getVisibilityThresholdMiles() {
    return _visibilityThresholdMiles;
  }

  /**
   * Sets the visibilityThreshold in miles.
   */
  public void setVisibilityThresholdMiles(float visibilityThreshold) {
    _visibilityThresholdMiles = visibilityThreshold;
  }
  
  /**
   * Gets a string representation.
   */
  public String toString() {
    // The label doubles as the display text.
    return _label;
  }
  
  //=================  Methods from JadeXMLizableImpl  =========================

  /**
   * @see JadeXMLizableImpl#getXMLElementName
   */
  public String getXMLElementName() {
    return FLIGHT_CATEGORY_ELEM_NAME;
  }

  /**
   * @see JadeXMLizableImpl#resolveXMLObjectRefs
   */
  public void resolveXMLObjectRefs(Element elem, Map bucket)
      throws Exception {
    // The superclass part is resolved first, then the three attributes are read in turn.
    super.resolveXMLObjectRefs(elem, bucket);
    
    Attribute labelAttr = JadeXMLUtils.getReqdAttribute(elem, LABEL_ATTR);
    setLabel(labelAttr.getValue());
    
    Attribute ceilingAttr = JadeXMLUtils.getReqdAttribute(
    		elem, CEILING_THRESHOLD_ATTR);
    // JDOM's getFloatValue throws DataConversionException when the text is not a float, and that
    // aborts the resolve.
    setCeilingThresholdFeet(ceilingAttr.getFloatValue());
    
    Attribute visibAttr = JadeXMLUtils.getReqdAttribute(
    		elem, VISIBILITY_THRESHOLD_ATTR);
    setVisibilityThresholdMiles(visibAttr.getFloatValue());
  }

  /**
   * @see JadeXMLizableImpl#toXML
   */
  public Element toXML(Map bucket) {
    Element elem = super.toXML(bucket);
    if (elem == null)
      return null;

    elem.setAttribute(LABEL_ATTR, _label);
    // Concatenating with "" writes Float.toString form, so 5F is stored as "5.0" and 3000.001F as
    // "3000.001". getFloatValue parses both back to the same float.
    elem.setAttribute(CEILING_THRESHOLD_ATTR, _ceilingThresholdFeet + "");
    elem.setAttribute(VISIBILITY_THRESHOLD_ATTR, _visibilityThresholdMiles + "");
    
    return elem;
  }  

}
