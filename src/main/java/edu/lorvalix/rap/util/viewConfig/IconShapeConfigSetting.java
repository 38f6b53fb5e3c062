/*
 * A required, single-select list setting over three shape names, with each name used as both its
 * id and its displayed label. The shape-name constructor selects that shape both initially and
 * currently, and clone copies through the copy constructor.
 */
package edu.lorvalix.rap.util.viewConfig;

/**
 * ConfigSetting for choosing one of the existing icon shape
 * options listed below
 */

public class IconShapeConfigSetting extends ListConfigSetting
{
	//choices
	public static final String SQUARE = "Square";
	public static final String TRIANGLE = "Triangle";
	public static final String CIRCLE = "Circle";
	
	/**
	 * The same array is passed as both ids and displays, so a shape's id always equals its label.
	 */
	private static String[] _shapes = {SQUARE, TRIANGLE, CIRCLE};
	
	public IconShapeConfigSetting() throws ConfigException
	{
		super(_shapes, _shapes, new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT, true));

		setLabel("Shape");
	}
	
	public IconShapeConfigSetting(String shapeName) throws ConfigException
	{
		this();
		
		setInitialSelectedValue(shapeName);
		setSelectedValue(shapeName);
	}
	
	public IconShapeConfigSetting(IconShapeConfigSetting other) throws ConfigException
	{
		super(other);
	}
	
	public void setShape(String shapeName)
	{
		setSelectedValue(shapeName);
	}

	public Object clone()
	{
		IconShapeConfigSetting clonedCS = null;
		
		try
		{
			clonedCS = new IconShapeConfigSetting(this);
		}
		catch (ConfigException ce)
		{
			// If the copy fails, the trace is printed and clone returns null.
			ce.printStackTrace();
		}
		
		return clonedCS;
	}
}
