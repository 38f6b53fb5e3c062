/*
 * Wraps a java.util.TimeZone chosen by an ID string, so that a time zone can be declared in XML
 * and built by the Jade XML loading mechanism. Construction always sets a zone: UTC unless another
 * ID is given. resolveXMLObjectRefs first lets the superclass do its own resolution, then replaces
 * the zone if the element carries a timeZone attribute. getTimeZone hands the resulting zone to
 * callers such as TimeZoneManager.
 */
package edu.lorvalix.rap.jade.util.time;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.Map;
import java.util.TimeZone;

import org.jdom.Attribute;
import org.jdom.Element;

//=====================================================================================
// CLASS: JadeTimeZone
//
/**
 * The JadeTimeZone class is the base class for all jade time zone classes
 */
public class JadeTimeZone extends JadeXMLizableImpl
{
    public static final String XML_ELEMENT_NAME = "TimeZone";
    /**
     * Attribute read in resolveXMLObjectRefs; its value goes straight to TimeZone.getTimeZone, for
     * example timeZone="America/New_York".
     */
    public static final String TIME_ZONE_ATTRIBUTE = "timeZone";
    /**
     * Zone ID used by the no-arg constructor, so an element without a timeZone attribute ends up
     * in UTC.
     */
    public static final String DEFAULT_TIME_ZONE = "UTC";

    // ---------------------------------------------------------------------------
    // instance variables
    // ---------------------------------------------------------------------------
    //

    private TimeZone _timeZone = null;

    //=====================================================================================
    // CONSTRUCTORS
    //=====================================================================================
    //

    /**
     * constructor - default
     */
    public JadeTimeZone()
    {
        // Delegating keeps a single path for setting the zone, so _timeZone is set as soon as
        // construction finishes.
        this(DEFAULT_TIME_ZONE);
    }

    /**
     * constructor -- passed in a time zone string
     */
    public JadeTimeZone(String timeZoneString)
    {
        setTimeZone(timeZoneString);
    }

    //=====================================================================================
    // POST CONSTRUCTION INITIALIZATION
    //=====================================================================================
    //

    /**
     * return the XML element name for this class
     *
     * @return the XML element name
     */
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
        // If the attribute is absent, the zone chosen at construction (UTC for the no-arg
        // constructor) stays unchanged.
        Attribute timeZoneAttribute = rootElement.getAttribute(TIME_ZONE_ATTRIBUTE);
        if(timeZoneAttribute != null)
        {
            String timeZoneString = timeZoneAttribute.getValue();
            // TimeZone.getTimeZone returns the GMT zone for an ID it does not recognize, so a
            // misspelled attribute value gives GMT rather than an exception.
            setTimeZone(timeZoneString);
        }
    }

    //=====================================================================================
    // ACCESSOR METHODS
    //=====================================================================================
    //
    public void setTimeZone(String timeZoneString)
    {
        // Replaces the whole zone object; a caller holding the previous result of getTimeZone
        // keeps the old zone.
        _timeZone = TimeZone.getTimeZone(timeZoneString);
    }

    public TimeZone getTimeZone()
    {
        return _timeZone;
    }
}
