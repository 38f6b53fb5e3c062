package edu.lorvalix.rap.jade.appcore;

/**
 * Checked exception thrown to indicate a problem with the jade transfer
 * mechanism.  Wraps exceptions of disparate types into a single
 * type.
 */
public class TransferException extends JadeException {
    
    /**
     * Constructs a <code>TransferException</code>.
     * Adds the text message from the cause exception to this exception.
     * @param cause - The causal <code>Throwable</code>; must not be null.
     */
    public TransferException(Throwable cause) {
        // cause.getMessage() runs before super, so a null cause throws NullPointerException. A
        // cause without a message gives this exception a null message.
        super(cause.getMessage(), cause);
    }
    
    /**
     * Constructs a <code>TransferException</code> with the specified
     * message text and a generic message type.
    * @param userMessage - message text. 
     */
    public TransferException(String userMessage) {
        super(userMessage);
    }
    
    /**
     * Constructs a <code>TransferException</code> with the specified
     * message text and message type.
     * @param userMessage - message text.
     */
    public TransferException(String msgType, String userMessage) {
        // Both parameters are Strings; the type comes first, so swapping them still compiles.
        super(msgType, userMessage);
    }

    /**
     * Constructs a <code>TransferException</code> with the specified
     * message text and a generic message type.
     * @param userMessage - message text.
     * @param cause - the causal <code>Throwable</code>. A null value is
     * permitted, and indicates that the cause is nonexistent or unknown.
     */
    public TransferException(String userMessage, Throwable cause) {
        super(userMessage, cause);
    }

    /**
     * Constructs a <code>TransferException</code> with the specified
     * message text and message type.
     * @param userMessage - message text.
     */
    public TransferException(String msgType, String userMessage, Throwable cause) {
        // The argument order is type, message text, then cause.
        super(msgType, userMessage, cause);
    }
    
}
