package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderIF;
import edu.lorvalix.rap.jade.util.GenericMappedXMLPrototypeFactory;

/**
 * Maps the data description finder of a parent data layer to the finder its cross-section data
 * layer uses.
 */
public class XSectFinderFactory extends GenericMappedXMLPrototypeFactory
{
	public static final String XML_ELEM_NAME = "XSectFinderFactory";

	public Class getSourceClass()
	{
		// Both sides are finders; the mapping picks the finder class for the cross-section.
		return DataDescFinderIF.class;
	}

	public Class getTargetClass()
	{
		return DataDescFinderIF.class;
	}

	public String getXMLElementName()
	{
		return XML_ELEM_NAME;
	}

	protected String[] getTargetIdPrefixAndPostfix()
	{
		return new String[] {"xsect_", ""};
	}
}
