/*
 * Unchecked exception whose message constructor prefixes the given text with "Data inconsistent:
 * ".
 */
package edu.lorvalix.rap.util118;

public class DataInconsistentException extends RuntimeException
{
    public DataInconsistentException() { super(); }
    public DataInconsistentException(String msg)
    {
        super("Data inconsistent: " + msg);
    }
}
