package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

public abstract class DescNameFormatter extends JadeXMLizableImpl {
   /** xml key. */
   public final static String DESCNAMEFORMATTER_XML_ELEMENT =
      "DescNameFormatter";
   
   /**
    * This is final, so every subclass is serialized under the same element name.
    */
   public final String getXMLElementName() {
      return DESCNAMEFORMATTER_XML_ELEMENT;
   }

   /**
    * Formats the name of the given desc.
    * @param desc the desc to be formatted
    */
   public abstract void formatDescName(DataDesc desc);
}
