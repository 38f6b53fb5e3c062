package edu.lorvalix.rap.spdbFormats.symprod;

/** 
 *
 * SymprodInvalidObjectException class. Base class for all exceptions related to invalid symbolic product objects
 *
 **/

public class SymprodInvalidObjectException extends SymprodException {
    
    public SymprodInvalidObjectException() {
        super("Invalid object");
    }
    
    /**
     * The message becomes "Symprod: Invalid object: " followed by msg, because the base class adds
     * its own prefix.
     */
    public SymprodInvalidObjectException(String msg) {
        super("Invalid object: " + msg);
    }
    
}
