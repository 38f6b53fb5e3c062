package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

/**
 * Base class for DataDescFilters; supplies the XML element name.
 */
 public abstract class DataDescFilterImpl extends JadeXMLizableImpl implements DataDescFilter {
     /**
      * Subclasses share this element name unless they override it.
      */
     public String getXMLElementName() {
         return DATA_DESC_FILTER_XML_ELEMENT;
     }
}
