package edu.lorvalix.rap.jade.extensions.shapefile.model;

/**
 * One attribute (dbase field) of a shapefile: its position in the dbase row. The wrapper maps the
 * field name to it; the name and type given to the constructor are not kept.
 */
public class ShapefileAttribute
{
	/** Position of the field in the row readEntry() returns. */
	private int _index;

	public ShapefileAttribute(String name, int index, Class type)
	{
		_index = index;
	}

	public int getIndex()
	{
		return _index;
	}
}
