/*
 * Packs two write flags, forecast and ldata info, into a fixed 16-byte message part made of two C
 * booleans followed by two padding ints. loadBuffer writes values set through the constructor or
 * the setters. readBytes decodes a received part in the same order.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

//-------------------------------------------------------------------------

public class WriteOptionsPart extends DsMsgPart implements Serializable
{
	/**
	 * Fixed length applied by the value constructor; the flag setters never change it.
	 */
	private static final int NUM_BYTES = 16;

	private boolean _writeAsForecast;
	private boolean _writeLdataInfo;
	

	public WriteOptionsPart( boolean write_as_forecast, boolean write_ldata_info )
	{
		super( MdvMsg.WRITE_OPTIONS_PART, 0 );
		setForecastFlag( write_as_forecast );
		setLdataFlag( write_ldata_info );
		_setLength( NUM_BYTES );
	}


	public WriteOptionsPart( DsMsgPart msg_part ) throws IllegalArgumentException
	{
		super( msg_part );

		// The type is checked only after the superclass has copied msg_part.
		if ( msg_part.getDataType() != MdvMsg.WRITE_OPTIONS_PART )
			throw new IllegalArgumentException( "msg_part must have data type 50300" );

		CSerializableInputStream stream =
							new CSerializableInputStream( new ByteArrayInputStream( _buf ));
		try {
			readBytes( stream );
		}
		catch ( IOException exc ) {
			// Read errors are only printed, so a short buffer leaves the flags at false or at the
			// values read before the failure.
			exc.printStackTrace();
		}
	}
	

	protected void readBytes( CSerializableInputStream stream ) throws IOException
	{
		// The order must match loadBuffer, forecast flag first and then ldata flag; unlike the
		// other parts, readBytes does not call _setLength.
		setForecastFlag( stream.readCBoolean() );
		setLdataFlag( stream.readCBoolean() );
		stream.readInt(); // padding
		stream.readInt(); // padding
	}

				
	protected void loadBuffer()
	{
		ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
		CSerializableOutputStream stream =
							new CSerializableOutputStream( b_stream );
		try {
			stream.writeCBoolean( _writeAsForecast );
			stream.writeCBoolean( _writeLdataInfo );
			stream.writeInt( 0 ); // padding
			stream.writeInt( 0 ); // padding
		}
		catch ( IOException exc ) {
			exc.printStackTrace();
		}
		_buf = b_stream.toByteArray();
	}
	

	public void setForecastFlag( boolean write_as_forecast )
	{
		_writeAsForecast = write_as_forecast;
	}


	public boolean getForecastFlag()
	{
		return _writeAsForecast;
	}
	

	public void setLdataFlag( boolean write_ldata_info )
	{
		_writeLdataInfo = write_ldata_info;
	}


	public boolean getLdataFlag()
	{
		return _writeLdataInfo;
	}	

}

//-------------------------------------------------------------------------
