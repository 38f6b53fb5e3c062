package edu.lorvalix.rap.spdbFormats.symprod;

/** 
 *
 * SymprodNotYetImplementedException class. Base class for all exceptions related to functionality not yet implemented
 *
 **/

public class SymprodNotYetImplementedException extends SymprodException {
    
    public SymprodNotYetImplementedException() {
        super("Not yet implemented");
    }
    
    /**
     * The message becomes "Symprod: Not yet implemented: " followed by msg, because the base class
     * adds its own prefix.
     */
    public SymprodNotYetImplementedException(String msg) {
        super("Not yet implemented: " + msg);
    }
    
}
