package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

/**
 * Abstract superclass for classes implementing the TimeSelectionStrategy
 * interface - provides the XML element name.
 */
public abstract class TimeSelectionStrategyImpl extends JadeXMLizableImpl
    implements TimeSelectionStrategy
{

    /**
     * The name of the tag denoting an XML element as a
     * TimeSelectionStrategyImpl
     */
    public static final String XML_ELEM_NAME = "TimeSelectionStrategy";


    // -----------------------------------------------------------
    // implementation of the JadeXMLizable interface

    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#getXMLElementName()
     */
    public String getXMLElementName()
    {
        // Every subclass shares this element name, so the tag alone does not say which strategy
        // class an element holds.
        return XML_ELEM_NAME;
    }


}
