/*
 * Write request that sends a whole Mdv dataset as one SingleBufferPart, placed after the URL and
 * options parts that WriteRequestMsg creates.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;

//---------------------------------------------------------------------------

public class WriteSingleBufferRequestMsg extends WriteRequestMsg implements Serializable
{

	public WriteSingleBufferRequestMsg( int msg_subtype, String url, boolean write_as_forecast,
									 	boolean write_ldata_info, Mdv mdv_data )
	{
		super( msg_subtype, url, write_as_forecast, write_ldata_info );

		// Create the SingleBufferPart and add it to the message.
		SingleBufferPart buffer_part = new SingleBufferPart( mdv_data );
		// Added third, after the two parts created by the superclass constructor.
		addPart( buffer_part );
	}


	public WriteSingleBufferRequestMsg( CSerializableInputStream stream ) throws IOException
	{
		// Decoding a received message is left to RequestMsg through WriteRequestMsg.
		super( stream );
	}

}

//---------------------------------------------------------------------------
