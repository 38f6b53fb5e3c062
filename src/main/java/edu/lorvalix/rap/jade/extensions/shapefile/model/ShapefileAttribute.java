package edu.lorvalix.rap.jade.extensions.shapefile.model;

/**
 * One attribute (dbase field) of a shapefile: its name, its position in
 * the dbase row and the type of its values.
 */
public class ShapefileAttribute
{
	private String _name;
	
	/** Position of the field in the row readEntry() returns. */
	private int _index;
	
	private Class _type;

	public ShapefileAttribute(String name, int index, Class type)
	{
		_name = name;
		_index = index;
		_type = type;
	}

	public String getName()
	{
		return _name;
	}

	public int getIndex()
	{
		return _index;
	}

	public Class getType()
	{
		return _type;
	}
}
