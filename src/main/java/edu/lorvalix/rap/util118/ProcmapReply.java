package edu.lorvalix.rap.util118;

import java.io.IOException;

/**
 * This class represents a Procmap reply message.<P>
 * It contains the following members:<P>
 * 1 int uptime<BR>
 * 1 int return code<BR>
 * 1 int number of processes<BR>
 * 1 int ... unused<P>
 *
 * @see ProcmapInfo
 * @see ProcmapRequest
 */

public class ProcmapReply extends Procmap {
	
	private int _uptime;
	private int _returnCode;
	private int _nProcesses;

	/**
	 * Construct from the specified input stream.
	 */
	
	public ProcmapReply(CSerializableInputStream stream) throws IOException {
		
		// Read order follows the wire layout. The fourth int is read and discarded so that the
		// stream ends up positioned at the first process entry.
		_uptime 	 = stream.readInt();
		_returnCode = stream.readInt();
		_nProcesses = stream.readInt();
				  stream.readInt();
	}
	
	/**
	 * Get the number of processes
	 */

	public int getNProcesses() {
		
		return _nProcesses;
	}

}
