/*
 * Reply to a write request, decoded entirely by ReplyMsg from the stream, with no parts or fields
 * of its own.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;

//---------------------------------------------------------------------------

public class WriteReplyMsg extends ReplyMsg implements Serializable
{
	public WriteReplyMsg( CSerializableInputStream stream ) throws IOException
	{
		super( stream );
	}

}

//---------------------------------------------------------------------------
