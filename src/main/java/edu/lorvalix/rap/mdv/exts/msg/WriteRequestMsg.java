/*
 * Builds a write request whose first parts are the target URL and the write options.
 * WriteSingleBufferRequestMsg and WriteSeparatePartsRequestMsg append their data parts after these
 * two.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.dsserver.UrlPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;

//---------------------------------------------------------------------------

public class WriteRequestMsg extends RequestMsg implements Serializable
{

	public WriteRequestMsg( int msg_subtype, String url, boolean write_as_forecast,
							boolean write_ldata_info )
	{
		super( msg_subtype );

		// Create the UrlPart.
		UrlPart url_part = new UrlPart( url );
		// The URL part is added before the options part, which fixes their order in the message.
		addPart( url_part );

		// Create the WriteOptionsPart.
		WriteOptionsPart options_part =
				new WriteOptionsPart( write_as_forecast, write_ldata_info );
		addPart( options_part );
	}


	public WriteRequestMsg( CSerializableInputStream stream ) throws IOException
	{
		// A received request is decoded by RequestMsg; no parts are added here.
		super( stream );
	}

}

//---------------------------------------------------------------------------
