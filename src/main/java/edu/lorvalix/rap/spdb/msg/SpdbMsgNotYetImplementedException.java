package edu.lorvalix.rap.spdb.msg;

/**
 * Class representing the not yet implemented exception for the SPDB library
 * 
 */
public class SpdbMsgNotYetImplementedException extends SpdbMsgException {
	
	public SpdbMsgNotYetImplementedException() {
	}

	public SpdbMsgNotYetImplementedException( String msg ) {
		super("not yet implemented: " + msg );
	}
}
