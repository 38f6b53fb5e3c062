/*
 * Provides a style group that has no settings of its own and is named and labelled csg_simple. A
 * copy constructor and clone rebuild it from another instance.
 */
package edu.lorvalix.rap.util.viewConfig;

/**
 * This class encapsulates the style information for displaying something.
 * 
 */
public class SimpleCSGroup extends CSGroup {
	/////////////////////////////////////
	// Constants
	/////////////////////////////////////
	public static final String SIMPLE_CSG_ID="csg_simple";
	
	/////////////////////////////////////
	// Constructors
	/////////////////////////////////////
	public SimpleCSGroup() throws ConfigException {
		setName(SIMPLE_CSG_ID);
		setLabel(getName());
		
		cacheState();
	}
	

	/** Copy constructor. */
	public SimpleCSGroup(SimpleCSGroup other) throws ConfigException {
		super(other);
	}


	/////////////////////////////////////
	// CSGroup methods
	/////////////////////////////////////
	public Object clone() {
		SimpleCSGroup clonedGroup=null;
		try {
			clonedGroup=new SimpleCSGroup(this);
		} catch (ConfigException ce) {
			ce.printStackTrace();
		}
		return clonedGroup;
	}
}
