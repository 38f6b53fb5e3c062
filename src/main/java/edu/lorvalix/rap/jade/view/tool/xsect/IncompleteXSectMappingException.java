package edu.lorvalix.rap.jade.view.tool.xsect;

/**
 *
 * Exception which is thrown when the mapping from source[index] to some other
 * index cannot be completed.
 *
 *
 */
public class IncompleteXSectMappingException extends Exception {

	/**
	 * Only the message is kept; no index or cause is stored.
	 */
	public IncompleteXSectMappingException(String msg) {
		super(msg);
	}
}
