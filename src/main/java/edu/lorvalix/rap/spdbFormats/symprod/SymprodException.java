package edu.lorvalix.rap.spdbFormats.symprod;

/** 
 *
 * SymprodException class. Base class for all exceptions generated when reading symbolic product files
 *
 **/

public class SymprodException extends Exception {
    
    /**
     * Every message starts with "Symprod: ", so subclasses pass only their own detail.
     */
    public SymprodException() {
        super("Symprod: ");
    }
    
    public SymprodException(String msg) {
        super("Symprod: " + msg);
    }
    
}
