package edu.lorvalix.rap.jade.util.preference;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.Map;

import org.jdom.Element;

// ---------------------------------------------------------
// define JadePreference
//
// ---------------------------------------------------------
//
public abstract class JadePreference extends JadeXMLizableImpl
{
    // static variables
    public static final String JADE_PREF_ELEMENT = "JadePreference";

    // ***************************** overridden methods ***************************************

    /**
     * Gets this JADE preference's XML element name.
     *
     * @return The XML element name.
     */
    public final String getXMLElementName()
    {
        // Final, so all preference subclasses share one element name.
        return JADE_PREF_ELEMENT;
    }

    // ----------------------------------------------------
    // toXML(): produces no XML for preferences
    // -----------------------------------------------------
    //
    public Element toXML(Map bucket)
    {
        // Null means preferences add no element when serialized; callers of toXML must handle a
        // null result.
        return null;
    }
}
