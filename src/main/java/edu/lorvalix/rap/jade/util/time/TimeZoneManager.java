/*
 * Holds the time zone used for displaying data times, as a JadeTimeZone that starts as the UTC
 * default and can be replaced through the setter or from XML. During reference resolution, after
 * the superclass has resolved, the displayTimeZoneId attribute is used as a key into the bucket
 * map to fetch a JadeTimeZone built elsewhere in the same load. That lookup only works if the
 * referenced time zone object is already in the bucket when this manager resolves.
 */
package edu.lorvalix.rap.jade.util.time;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

//=====================================================================================
// CLASS: TimeZoneManager
//
/**
 * The TimeZoneManager class is used to centralize the current time zone for data times.
 */
public class TimeZoneManager extends JadeXMLizableImpl
{
  public static final String XML_ELEMENT_NAME = "TimeZoneManager";
  /**
   * Holds the id of another loaded object, not a zone ID string such as "UTC"; the id is looked up
   * in the bucket during resolution.
   */
  public static final String DISPLAY_TIME_ZONE_ID_ATTRIBUTE = "displayTimeZoneId";

  // ---------------------------------------------------------------------------
  // instance variables
  // ---------------------------------------------------------------------------
  //

  private JadeTimeZone _displayTimeZone = null;

  //=====================================================================================
  // CONSTRUCTORS
  //=====================================================================================
  //

  // ---------------------------------------------------------------------------
  // constructor -- default
  // ---------------------------------------------------------------------------
  //
  public TimeZoneManager()
  {
    // Starts from a UTC JadeTimeZone so getDisplayTimeZone returns a usable zone even when the XML
    // gives no displayTimeZoneId.
    _displayTimeZone = new JadeTimeZone();
  }

  //=====================================================================================
  // POST CONSTRUCTION INITIALIZATION
  //=====================================================================================
  //

  // ---------------------------------------------------------------------------
  // return the XML element name for this class
  // ---------------------------------------------------------------------------
  //
  public String getXMLElementName()
  {
    return XML_ELEMENT_NAME;
  }

  //=====================================================================================
  // RESOLUTION OF OBJECT REFS
  //=====================================================================================
  //
  public void resolveXMLObjectRefs(Element rootElement, Map bucket) throws Exception
  {
    super.resolveXMLObjectRefs(rootElement, bucket);
    // Without the attribute, the display zone set by the constructor stays in place.
    Attribute displayTZAttribute = rootElement.getAttribute(DISPLAY_TIME_ZONE_ID_ATTRIBUTE);
    if (displayTZAttribute != null)
    {
      String displayTZid = displayTZAttribute.getValue();
      // If the bucket has no entry for the id, get returns null and the display zone becomes null,
      // replacing the UTC default. If the entry is not a JadeTimeZone, the cast throws
      // ClassCastException, which propagates out of this method.
      setDisplayTimeZone((JadeTimeZone) bucket.get(displayTZid));
    }
  }

  //=====================================================================================
  // ACCESSOR METHODS
  //=====================================================================================
  //
  public void setDisplayTimeZone(JadeTimeZone displayTZ)
  {
    // Accepts null without a check; getDisplayTimeZone then returns null.
    _displayTimeZone = displayTZ;
  }

  public JadeTimeZone getDisplayTimeZone()
  {
    return _displayTimeZone;
  }
}
