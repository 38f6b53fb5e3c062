package edu.lorvalix.rap.jade.appcore;

/**
 * A subclass of Exception with added fields for a message type and a
 * user message.
 */
public class JadeException extends Exception
{
    private String _msgType;
    private String _userMessage;


    /**
     * Create a JadeException with the given user message.
     *
     * @param userMessage
     */
    public JadeException( String userMessage )
    {
        // The user message is also the Throwable message, so getMessage() and getUserMessage()
        // match until setUserMessage changes the latter. The message type stays null in this form.
        super( userMessage );
        setMessageType( null );
        setUserMessage( userMessage );
    }

    /**
     * Create a JadeException with the given msg type and user message.
     *
     * @param msgType
     * @param userMessage
     */
    public JadeException( String msgType, String userMessage )
    {
        super( userMessage );
        setMessageType( msgType );
        setUserMessage( userMessage );
    }

    /**
     * Create a JadeException with the given user message and cause.
     *
     * @param userMessage
     * @param cause The Throwable that actually caused this exception.
     */
    public JadeException( String userMessage, Throwable cause )
    {
        super( userMessage, cause );
        setMessageType( null );
        setUserMessage( userMessage );
    }

    /**
     * Create a JadeException with the given msg type, user message and cause.
     *
     * @param msgType
     * @param userMessage
     * @param cause The Throwable that actually caused this exception.
     */
    public JadeException( String msgType, String userMessage, Throwable cause )
    {
        super( userMessage, cause );
        setMessageType( msgType );
        setUserMessage( userMessage );
    }

    /**
     * The setters change only these fields. The message passed to Exception is fixed at
     * construction.
     */
    public void setMessageType( String l )
    {
        _msgType = l;
    }

    public void setUserMessage( String m )
    {
        _userMessage = m;
    }

    public String getMessageType()
    {
        return _msgType;
    }

    public String getUserMessage()
    {
        return _userMessage;
    }
}
