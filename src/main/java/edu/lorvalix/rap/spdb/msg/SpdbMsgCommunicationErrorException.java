package edu.lorvalix.rap.spdb.msg;

/**
 * Class representing communication error during operation of SPDB library
 */
public class SpdbMsgCommunicationErrorException extends SpdbMsgException {
	public SpdbMsgCommunicationErrorException() {
	}

	public SpdbMsgCommunicationErrorException( String msg ) {
		super("communication error: " + msg);
	}

}
