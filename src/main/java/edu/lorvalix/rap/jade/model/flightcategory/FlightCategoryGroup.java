package edu.lorvalix.rap.jade.model.flightcategory;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Represents a FlightCategoryGroup.
 * <br><br>
 * A FlightCategoryGroup contains a set of FlightCategories that are used
 * when rendering the group as a FlightCategoryGrid.
 * 
 */

public class FlightCategoryGroup extends JadeXMLizableImpl {
  
  public static final String FLIGHT_CATEGORY_GROUP_ELEM_NAME = "FlightCategoryGroup";
 
  //============================  Instance variables  ==========================
  
  private List<FlightCategory> _flightCategories;
  
  //============================   Public methods   =============================
  
  /**
   * Creates an empty FlightCategoryGroup.
   */
  public FlightCategoryGroup() {
    _flightCategories = new ArrayList<FlightCategory>();
  }
  
  /**
   * Gets the FlightCategory for a particular ceiling and visibility.
   * The first flight category, in the order added, whose thresholds are
   * met is matched.  If no FlightCategory matches, then <code>null</code>
   * is returned.
   * @param ceilingFeet the ceiling for which a FlightCategory will
   *      be matched.  If missing data, the ceiling should be
   *      &lt; 0.
   * @param visibilityMiles the visibility for which a FlightCategory
   *      will be matched.  If missing data, the visibility should
   *      be &lt; 0.
   * @return the FlightCategory matching the specified visibility and
   *      ceiling, or <code>null</code> if no category matches these
   *      values.
   */
  public FlightCategory getFlightCategory(float ceilingFeet, float visibilityMiles) {

  	// Null is returned early only when both values are missing. If just one is negative, the loop
  	// still runs, and that value fails every non-negative threshold.
  	if (ceilingFeet < 0 && visibilityMiles < 0)
  		return null;
  	
  	// Matching depends on insertion order, not on how strict a category is. A loose category added
  	// early shadows every stricter one after it.
  	for (FlightCategory curCat : _flightCategories) {
  		
  		// Return the first match found
  		if (ceilingFeet >= curCat.getCeilingThresholdFeet() &&
  				visibilityMiles >= curCat.getVisibilityThresholdMiles())
  			return curCat;

    }  // end for each FlightCategory    

    // None found that match
    return null;
  }

  /**
   * Adds a FlightCategory to the group.
   * @param cat the FlightCategory to add
   */
  public void addFlightCategory(FlightCategory cat) {
    _flightCategories.add(cat);
  }

  /**
   * Gets a list of all the flight categories in this group.
   * @return list of all FlightCategories in this group
   */
  public List<FlightCategory> getFlightCategories() {
    // This is the live list, not a copy. Adding to it or reordering it changes what
    // getFlightCategory matches.
    return _flightCategories;
  }

  //=======================  Methods from JadeXMLizableImpl  ===================
  
  /**
   * @see JadeXMLizableImpl#resolveXMLObjectRefs
   */
  public void resolveXMLObjectRefs(Element elem, Map bucket)
      throws Exception {
    super.resolveXMLObjectRefs(elem, bucket);
    
    // Children are read in document order and appended after any categories already in the list. A
    // group that already has entries keeps them ahead of the XML ones.
    List<Element> flightCategories = elem.getChildren(FlightCategory.FLIGHT_CATEGORY_ELEM_NAME);
    for (Element fltCatElem : flightCategories) {
      FlightCategory fltCat = (FlightCategory) JadeXMLUtils.getObjectOfClass(
      		fltCatElem, bucket, FlightCategory.class, elem);
      
      addFlightCategory(fltCat);
    }
  }

  /**
   * @see JadeXMLizableImpl#toXML
   */
  public Element toXML(Map bucket) {
    Element elem = super.toXML(bucket);
    if (elem == null)
      return null;
    
    // Categories are written in list order, so the first-match order survives a save and reload.
    for (FlightCategory fltCat : _flightCategories) {
    	Element fltCatElem = fltCat.toXML(bucket); 
      elem.addContent(fltCatElem);
    }
    
    return elem;
  }

  /**
   * @see JadeXMLizableImpl#getXMLElementName
   */
  public String getXMLElementName() {
    return FLIGHT_CATEGORY_GROUP_ELEM_NAME;
  }

}
