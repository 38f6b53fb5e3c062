/*
 * Sets up the generic XML-mapped prototype factory to map Retriever sources to XSectRetriever
 * targets under its own XML element name, with target ids framed by "xsect_" and an empty string.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.xsect.XSectRetriever;
import edu.lorvalix.rap.jade.util.GenericMappedXMLPrototypeFactory;

public class XSectRetrieverFactory extends GenericMappedXMLPrototypeFactory
{	
	public static final String XML_ELEM_NAME = "XSectRetrieverFactory";
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.util.MappedPrototypeFactory#getSourceClass()
	 */
	public Class getSourceClass()
	{
		return Retriever.class;		
	}
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.util.MappedPrototypeFactory#getTargetClass()
	 */
	public Class getTargetClass()
	{
		return XSectRetriever.class;
	}
	
	public String getXMLElementName()
	{
		return XML_ELEM_NAME;
	}
	
	protected String[] getTargetIdPrefixAndPostfix()
	{
		// A new array is built on each call, so a caller that changes it does not affect later
		// calls.
		return new String[] {"xsect_", ""}; 
	}
	
	
}
