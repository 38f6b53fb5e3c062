package edu.lorvalix.rap.util.db;

/**
 * A mutable int, so a count kept in a map can be changed in place.
 */
public class IntWrapper
{
	private int _value;

	public IntWrapper( int value )
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	public void setValue( int value )
	{
		_value = value;
	}
}
