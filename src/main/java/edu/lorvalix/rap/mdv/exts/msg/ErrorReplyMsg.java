package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;

/**
 * MDV server version of a didss ReplyMsg.
 *
 */

public class ErrorReplyMsg
       extends ReplyMsg
       implements Serializable
{
    /**
     * Create a ReplyMsg from a serialized input stream.
     *
     * @param inputStream       input stream connected to a DsServer
     * @exception IOException   I/O error reading or writing to server
     */
    
    public ErrorReplyMsg(CSerializableInputStream inputStream)
	   throws IOException
    {
	// Parsing is done entirely by ReplyMsg. This type adds no parts or accessors of its own.
	super(inputStream);
    }
    
}
