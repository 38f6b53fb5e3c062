package edu.lorvalix.rap.util118;

/**
 * Shmemfs, ServerMap, and ProcMap stuff
 */

public abstract class Servmap {

	/**
	 * These are fixed field widths in bytes.
	 */
	public static final int NAME_MAX      = 32;
	public static final int HOST_MAX      = 64;
	public static final int USER_MAX      = 32;
	public static final int INSTANCE_MAX  = 64;
	public static final int USER_INFO_MAX = 64;
	public static final int DIR_MAX       = 128;
	public static final int USER_DATA_MAX =  8;
	public static final int INFO_NBYTES_SWAP =  72;

	/**
	 * REQUEST_FIRST and REQUEST_LAST bound the request types at 300..305. A new type outside that
	 * range needs these bounds moved.
	 */
	public static final int REQUEST_FIRST    = 300;
	public static final int REGISTER_SERVER  = 300;
	public static final int GET_SERVER_INFO  = 301;
	public static final int REPLY            = 302;
	public static final int UNREGISTER_SERVER= 303;
	public static final int LAST_DATA        = 304;
	public static final int DATA_TIMES       = 305;
	public static final int REQUEST_LAST     = 305;

	// Server status codes
	public static final int STATUS_NONE    = 0;  // no status
	/**
	 * A server status takes one of these codes.
	 */
	public static final int STATUS_OK      = 1;  // server OK.
	public static final int STATUS_NO_DATA = 2;  // server runs but no new data
	public static final int STATUS_ERR     = 3;  // problems w/ server or data

}
