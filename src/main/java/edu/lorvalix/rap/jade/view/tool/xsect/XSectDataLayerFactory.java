/*
 * Maps data layers to cross-section data layers through the XML-configured prototype factory:
 * DataLayer is the source type, XSectDataLayer the target, and target ids take the "xsect_" prefix
 * with no postfix.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.util.GenericMappedXMLPrototypeFactory;

public class XSectDataLayerFactory extends GenericMappedXMLPrototypeFactory {
   public static final String XML_ELEM_NAME = "XSectDataLayerFactory";

    public Class getSourceClass() {
        return DataLayer.class;
    }

    public Class getTargetClass() {
        return XSectDataLayer.class;
    }

    public String getXMLElementName() {
        return XML_ELEM_NAME;
    }

    protected String[] getTargetIdPrefixAndPostfix() {
        return new String[] { "xsect_", "" };
    }
}
