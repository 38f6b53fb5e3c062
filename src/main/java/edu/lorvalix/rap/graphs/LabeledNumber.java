package edu.lorvalix.rap.graphs;

/**
 * A Number that shows as a fixed label, e.g. an axis value drawn as "Ground" instead of 0.
 */
public class LabeledNumber extends Number
{
    private double _value;
    private String _label;

    public LabeledNumber(double value, String label)
    {
        _value = value;
        _label = label;
    }

    public int intValue()
    {
        return (int) _value;
    }

    public long longValue()
    {
        return (long) _value;
    }

    public float floatValue()
    {
        return (float) _value;
    }

    public double doubleValue()
    {
        return _value;
    }

    public String toString()
    {
        return _label;
    }
}
