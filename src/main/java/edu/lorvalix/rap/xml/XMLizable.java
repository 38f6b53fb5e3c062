package edu.lorvalix.rap.xml;

import org.jdom.Element;

/**
 * An object that can write its state to a JDOM element and reinitialize
 * itself from one.
 */
public interface XMLizable {
    /** Attribute name carrying the class name. */
    public static final String CLASS_NAME = "className";

    /** Returns a JDOM element holding the instance's internal state. */
    public Element toXML();

    /** Reinitializes itself according to the given JDOM element. */
    public void initFromXML(Element e) throws Exception;
}
