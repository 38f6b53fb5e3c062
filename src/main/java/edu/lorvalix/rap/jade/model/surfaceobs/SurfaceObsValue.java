package edu.lorvalix.rap.jade.model.surfaceobs;

/**
 * A SurfaceObsValue is an object that is meant to hold a value for a
 * particular field in a SurfaceObs.  Depending on the type passed in to a
 * SurfaceObsValue's constructor the value is either stored in a primitive
 * double or Object reference.  The appropriate way to get back the value
 * that you want will vary depending on the type of value contained in this
 * SurfaceObsValue.
 */
public class SurfaceObsValue
{
    /**
     * A boolean is kept in its own field, every other primitive is widened to double, and objects
     * are kept by reference.
     */
    private Class _valueClass;
    private boolean _booleanValue = false;

    private Object _objValue;

    // We're going to store all other primitive types in a double.
    private double _primValue = java.lang.Double.NaN;

    public SurfaceObsValue(Object value)
    {
        // A null value throws NullPointerException from getClass.
        _valueClass = value.getClass();
        _objValue = value;
    }


    public SurfaceObsValue(boolean value)
    {
        _valueClass = Boolean.TYPE;
        _booleanValue = value;
    }


    public SurfaceObsValue(char value)
    {
        _valueClass = Character.TYPE;
        _primValue = (double) value;
    }


    public SurfaceObsValue(byte value)
    {
        _valueClass = Byte.TYPE;
        _primValue = (double) value;
    }


    public SurfaceObsValue(short value)
    {
        _valueClass = Short.TYPE;
        _primValue = (double) value;
    }


    public SurfaceObsValue(int value)
    {
        _valueClass = Integer.TYPE;
        _primValue = (double) value;
    }


    public SurfaceObsValue(long value)
    {
        _valueClass = Long.TYPE;
        // Longs beyond 2^53 lose precision; for example, 2^53+1 is stored as 2^53.
        _primValue = (double) value;
    }


    public SurfaceObsValue(float value)
    {
        _valueClass = Float.TYPE;
        _primValue = (double) value;
    }


    public SurfaceObsValue(double value)
    {
        _valueClass = Double.TYPE;
        _primValue = value;
    }


    /**
     * Returns the Class that this SurfaceObsValue holds.
     */
    public Class getValueClass()
    {
        return _valueClass;
    }


    public boolean getBooleanValue()
    {
        return _booleanValue;
    }


    public Object getObjValue()
    {
        return _objValue;
    }


    /**
     * Returns NaN for object and boolean values. Likewise, getObjValue is null for primitives and
     * getBooleanValue is false unless the boolean constructor was used.
     */
    public double getPrimitiveValue()
    {
        return _primValue;
    }
}
