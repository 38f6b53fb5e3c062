/*
 * Root object of a two-pass XML tree, holding the shared id-to-object bucket.
 */
package edu.lorvalix.rap.xml;

import java.util.Map;

public interface RootTwoPassXMLizable extends TwoPassXMLizable
{
	public static final String APP_XML_VERSION_ATTR = "appXmlVersion";

	public void setBucket(Map bucket);

	public Map getBucket();

}
