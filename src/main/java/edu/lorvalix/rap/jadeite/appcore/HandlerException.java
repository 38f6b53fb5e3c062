package edu.lorvalix.rap.jadeite.appcore;

/**
 * Checked exception holding a developer message (getMessage) and, optionally, a separate message
 * for end users.
 */
public class HandlerException extends Exception
{
    private String _userMessage;
    
    /**
     * Constructor that supplies a single string that serves as both 
     * the developer and user message.
     * 
     * @param message
     */
    public HandlerException(String message)
    {
        super(message);
    }
    
    /**
     * Constructor that provides separately for the developer and user 
     * messages. 
     * @param developerMessage
     * @param userMessage
     */
    public HandlerException(String developerMessage, String userMessage)
    {
        super(developerMessage);
        
        _userMessage = userMessage;
    }
    
    /**
     * Constructor that takes a root cause and a descriptive message.
     * 
     * @param msg
     * @param cause
     */
    public HandlerException(String msg, Throwable cause) 
    {
        super(msg, cause);
    }

    /**
     * Constructor that uses the message defined by the root cause
     * @param rootCause
     */
    public HandlerException(Exception rootCause)
    {
        // The message becomes rootCause.toString(), so getUserMessage also returns that text.
        super(rootCause);
    }
    
    /**
     * Gets a message for display to an end-user.
     * 
     * @return Returns the user message or, if the user message is undefined,
     * the developer message.
     */
    public String getUserMessage()
    {
        // Only the two-string constructor sets a user message. Every other constructor falls back
        // to the developer message here.
        if (_userMessage == null)
        {
            return getMessage();
        }
        return _userMessage;
    }
    
}
