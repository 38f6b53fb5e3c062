package edu.lorvalix.rap.spdb.msg;

/**
 * Class representing parent class for all exceptions during operation of SPDB library.
 * 
 */
public class SpdbMsgException extends java.lang.Exception {

	/**
	 * Empty constructor
	 */
	public SpdbMsgException() {
	}

	/**
	 * Constructor which takes a string argument.
	 * @param msg
	 */
	public SpdbMsgException( String msg ) {
		super("SpdbMsg: " + msg );
	}
}
