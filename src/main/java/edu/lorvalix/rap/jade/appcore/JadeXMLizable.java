package edu.lorvalix.rap.jade.appcore;

import edu.lorvalix.rap.xml.TwoPassXMLizable;

/**
 * An interface for all object that can be stored in xml files. 
 * JadeXMLizable objects can be stored in three main ways:
 * 
 * <ul> 
 * 
 * <li>
 * <i>fully-contained</i> - In this case, all data about the object is stored
 * within XML coming from the appropriate JadeXMLFactory.
 * </li>
 *  
 * <li>
 * <i>partially-contained</i> - When using this method, some of the object's
 * information may be present in external files. 
 * The XML that makes up the object contains enough information for whatever
 * JadeXMLFactory produced them to reconstruct the object.
 * </li>
 * 
 * <li>
 * <i>templates</i> - External document entities contain objects which may later
 * be instantiated. This allows users to create objects that are rarely if ever
 * created by default without incurring much overhead at application startup.
 * </li>
 * 
 * </ul>
 * 
 * A JadeXMLizable object can decide how much of its inner works to save by choosing
 * which content to save from the implementation of its toXML() method.
 */
public interface JadeXMLizable extends TwoPassXMLizable
{
	/**
	 * @return The id assigned to the JAM that contains this object.
	 */
	public String getJAMId();
	
	/**
	 * Register the id of the JAM holding this object.
	 * 
	 * @param id
	 */
	public void setJAMId(String id);
}
