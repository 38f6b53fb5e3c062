package edu.lorvalix.rap.util.unit;

/**
 * Thrown when a value can't be converted between two units.
 */
public class ConversionException extends Exception
{
    public ConversionException(String msg)
    {
        super(msg);
    }

    public ConversionException(Throwable cause)
    {
        super(cause);
    }
}
