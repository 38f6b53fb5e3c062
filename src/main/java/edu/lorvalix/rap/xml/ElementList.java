package edu.lorvalix.rap.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Element;

public class ElementList implements XMLizable {

  private static final Logger _log =
        Logger.getLogger(ElementList.class.getName());

  /* the xml element name */
  public static final String XML_ELMT_NAME = "ElementList";

  /** list of contained XMLizable objects */
  private List<XMLizable> _xmlizableList = new ArrayList<XMLizable>();

  public ElementList() {
  }

  public ElementList(List<XMLizable> xmlizableList) {
    addAll(xmlizableList);
  }

  /**
   * Returns the xml element name
   *
   * @see edu.lorvalix.rap.xml.XMLizable#getXMLElementName()
   */
  public String getXMLElementName() {
    return XML_ELMT_NAME;
  }

  /**
   * Adds an XMLizable object to this object
   *
   * @param xmlizable -
   *            the xmlizable to add
   */
  public void addXmlizable(XMLizable xmlizable) {
    _xmlizableList.add(xmlizable);
  }

  /**
   * Adds a list of XMLizable objects to this object
   *
   * @param xmlizableList -
   *            the list of xmlizables to add
   */
  public void addAll(List<XMLizable> xmlizableList) {
    if (xmlizableList != null) {
      _xmlizableList.addAll(xmlizableList);
    }
  }

  /**
   * Removes the XMLizable source from this object
   *
   * @param xmlizable -
   *            the XMLizable object to remove
   */
  public boolean remove(XMLizable xmlizable) {
    return _xmlizableList.remove(xmlizable);
  }

  /**
   * Returns an array of the XMLizable objects contained in this object
   *
   * @return an array of the XMLizable objects contained in this object
   */
  public XMLizable[] getXmlizables() {
    return _xmlizableList.toArray(new XMLizable[0]);
  }

  /** Instantiates the state from XML representation */
  @Override
  public void initFromXML(Element element) throws Exception {
    List childElmts = element.getChildren();
    if (null == childElmts) {
      throw new InvalidXMLException(
            "ElementList.resolveXMLObjectRefs found child elements");
    }
    XMLizable child;
    for (Iterator<Element> i = childElmts.iterator(); i.hasNext(); ) {
      child = XMLFactory.makeObject(i.next());
      addXmlizable(child);
    }
  }

  /**
   * Instantiates an XML element representation of this ElementList object
   *
   * @return the primary Element
   */
  @Override
  public Element toXML() {
    Element element = new Element(getXMLElementName());
    // record the class name of this object and of each child
    element
          .setAttribute(ConfigXMLizableUtils.CLASS_NAME_ATTRIBUTE, ElementList.class.getName());

    Element xmlizableElmt;
    XMLizable[] xmlizables = getXmlizables();
    for (int i = 0; i < xmlizables.length; i++) {
      xmlizableElmt = xmlizables[i].toXML();
      xmlizableElmt.setAttribute(
            ConfigXMLizableUtils.CLASS_NAME_ATTRIBUTE, xmlizables[i].getClass().getName());
      element.addContent(xmlizableElmt);
    }
    return element;
  }
}
