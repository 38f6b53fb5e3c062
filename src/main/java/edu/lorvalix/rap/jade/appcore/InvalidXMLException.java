package edu.lorvalix.rap.jade.appcore;

/**
 * Exception thrown when objects fail to read their expected XML attributes
 * or children from Element objects.
 */
public class InvalidXMLException extends edu.lorvalix.rap.xml.InvalidXMLException
{
    /**
     * Ctor that lets the user specify an error message.
     *
     * @param msg The error message.
     */
    public InvalidXMLException( String msg )
    {
        // Only the message is stored; no cause is attached.
        super( msg );
    }

    /**
     * Convenience constructor. Uses the nested exception's error message
     * as the error message for this exception.
     *
     * @param nestedException The Throwable that caused this exception to be thrown.
     */
    public InvalidXMLException( Throwable nestedException )
    {
        // The cause's message becomes this exception's message, so a cause without one gives a
        // null message. nestedException must be non-null, or this line throws
        // NullPointerException.
        super( nestedException.getMessage(), nestedException );
    }

    /**
     * Ctor that allows the caller to specify a nested exception, plus supply
     * their own error message.
     *
     * @param msg The error message for this exception.
     * @param nestedException The Throwable that is causing this exception to be thrown.
     */
    public InvalidXMLException( String msg, Throwable nestedException )
    {
        super( msg, nestedException );
    }
}
