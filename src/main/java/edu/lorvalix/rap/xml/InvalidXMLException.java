package edu.lorvalix.rap.xml;

/**
 * Thrown when an object can't be read from, or written to, its XML.
 */
public class InvalidXMLException extends Exception
{
    public InvalidXMLException(String msg)
    {
        super(msg);
    }

    public InvalidXMLException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
