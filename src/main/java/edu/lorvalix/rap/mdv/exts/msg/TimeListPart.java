/*
 * Carries a list of data times plus a forecast flag as one message part, converting between a
 * Vector of Date objects and a byte buffer. Parts built from values keep the caller's Vector and
 * set the part length at once. Parts built from a received DsMsgPart decode _buf through
 * readBytes. loadBuffer writes the same layout that readBytes reads: count, flag, two padding
 * ints, then one Unix date per entry. Both readBytes and setTimes set the length to
 * NUM_HEADER_BYTES plus four bytes per time.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

//-------------------------------------------------------------------------------

public class TimeListPart extends DsMsgPart implements Serializable
{
	/**
	 * Size of the fixed header ahead of the times: count, forecast flag and two padding ints.
	 */
	private static final int NUM_HEADER_BYTES = 16;

	private boolean _hasForecasts;
	private Vector _loadedTimes;


	public TimeListPart( boolean has_fcsts, Vector loadedTimes )
	{
		this( has_fcsts, loadedTimes, MdvMsg.VALID_TIME_LIST_PART );
	}


	public TimeListPart( boolean has_fcsts, Vector loadedTimes, int partID )
	{
		super( partID, 0 );

		// Only the three time-list IDs are accepted; any other ID throws before the flag or the
		// times are stored.
		if ( partID != MdvMsg.VALID_TIME_LIST_PART && partID != MdvMsg.GEN_TIME_LIST_PART && partID != MdvMsg.FORECAST_TIME_LIST_PART ) {
			throw new RuntimeException( "TimeListPart.ctor: " + partID + " is not a valid TimeListPart ID." );
		}

		setForecastFlag( has_fcsts );
		setTimes( loadedTimes );
	}


	public TimeListPart( DsMsgPart msg_part ) throws IllegalArgumentException
	{
		super( msg_part );

		if ( (msg_part.getDataType() != MdvMsg.VALID_TIME_LIST_PART) && (msg_part.getDataType() != MdvMsg.GEN_TIME_LIST_PART) && msg_part.getDataType() != MdvMsg.FORECAST_TIME_LIST_PART ) {
			throw new IllegalArgumentException( "msg_part must have data type 50800 or 50810 or 50820" );
		}

		// Must exist before readBytes runs, because readBytes appends to it rather than replacing
		// it.
		_loadedTimes	= new Vector();
		
		CSerializableInputStream stream =
							new CSerializableInputStream( new ByteArrayInputStream( _buf ));
		// A read failure is only printed, so the part keeps the times decoded before the failure
		// and no new length is set.
		try {
			readBytes( stream );
		}
		catch ( IOException exc ) {
			exc.printStackTrace();
		}
	}


	protected void readBytes( CSerializableInputStream stream ) throws IOException
	{
		int		num_loadedTimes = stream.readInt();
		setForecastFlag( stream.readCBoolean() );
		stream.readInt();	// padding
		stream.readInt();	// padding

		for ( int i = 0; i < num_loadedTimes; i++ ) {
			Date data_time = stream.readUnixDate();
			_loadedTimes.addElement( data_time );
		}

		// The length comes from the count in the stream: for example, 3 times give 16 + 3 * 4 = 28
		// bytes.
		_setLength( NUM_HEADER_BYTES + (4 * num_loadedTimes) );
	}


	protected void loadBuffer()
	{
		ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
		CSerializableOutputStream stream =
						new CSerializableOutputStream( b_stream );
		try {
			stream.writeInt( _loadedTimes.size() );
			stream.writeCBoolean( _hasForecasts );
			stream.writeInt( 0 ); // padding
			stream.writeInt( 0 ); // padding
			for ( Enumeration time_enum = _loadedTimes.elements(); time_enum.hasMoreElements(); ) {
				// Each element is cast to Date, so a non-Date entry throws ClassCastException
				// here.
				Date data_time = (Date)time_enum.nextElement();
				stream.writeUnixDate( data_time );
			}
		}
		catch ( IOException exc ) {
			exc.printStackTrace();
		}
		_buf = b_stream.toByteArray();
	}


	public void setForecastFlag( boolean has_fcsts )
	{
		_hasForecasts = has_fcsts;
	}


	public boolean getForecastFlag()
	{
		return _hasForecasts;
	}


	public void setTimes( Vector loadedTimes )
	{
		// The caller's Vector is kept, not copied, and the length is taken from its size now, so
		// adding to it later does not update the length; a null Vector throws NullPointerException
		// at size().
		_loadedTimes = loadedTimes;
		_setLength( NUM_HEADER_BYTES + (_loadedTimes.size() * 4) );
	}


	public Vector getTimes()
	{
		return _loadedTimes;
	}

}

//-------------------------------------------------------------------------------
