/*
 * Carries the vsect sample count as an 8-byte message part: the count followed by one spare int.
 * One constructor stores a count directly. The other accepts a received DsMsgPart only if its data
 * type is MdvMsg.READ_VSECT_NSAMPLES_PART, then decodes its _buf with readBytes. loadBuffer writes
 * the count and a zero spare, and print adds a labelled count after the base part's output.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

public class ReadVsectNSamplesPart
extends DsMsgPart
implements Serializable
{
	private int _numSamples;
	
	private static final int NUM_BYTES = 8;
	
	public ReadVsectNSamplesPart( int numSamples )
	{
		super( MdvMsg.READ_VSECT_NSAMPLES_PART, 0 );
		// Any int is stored, including zero or a negative value; nothing checks the range.
		_numSamples = numSamples;
		_setLength( NUM_BYTES );
	}
	
	public ReadVsectNSamplesPart( DsMsgPart msg_part )
		throws IllegalArgumentException 
	{
		super(msg_part);
		
		if ( msg_part.getDataType() != MdvMsg.READ_VSECT_NSAMPLES_PART )
			throw new IllegalArgumentException(
				"msg_part must have data type 50201" );
				
		CSerializableInputStream stream = 
			new CSerializableInputStream( new ByteArrayInputStream( _buf ) );
			
		try
		{
			readBytes( stream );
		}
		catch ( IOException exc )
		{
			// Decoding failures are printed and swallowed, so the count stays 0 if the buffer is
			// too short.
			exc.printStackTrace( );
		}
	}
	
	protected void readBytes( CSerializableInputStream stream )
		throws IOException
	{
		setNumSamples ( stream.readInt( ) );
		// Read only to consume the full 8 bytes that loadBuffer writes.
		stream.readInt( ); // spare 0
	}

	@Override
	public void print ( PrintStream stream )
	{
		super.print( stream );

		stream.println( "Read vsect number of samples part:" );

		stream.println( "==================================" );
		stream.println( "   number of sample points = " + getNumSamples( ) );
		stream.println( );
	}

	@Override
	protected void loadBuffer ( )
	{
		ByteArrayOutputStream b_stream = new ByteArrayOutputStream( );
		CSerializableOutputStream stream =
			new CSerializableOutputStream( b_stream );
			
		try
		{
			stream.writeInt ( getNumSamples( ) );
			stream.writeInt ( 0 ); // spare 0
		}
		catch ( IOException exc )
		{
			exc.printStackTrace( );
		}
		// Assigned even after an IOException, so _buf then holds only what was written before it.
		_buf = b_stream.toByteArray( );
	}

	public void setNumSamples( int numSamples )
	{
		_numSamples = numSamples;
	}

	public int getNumSamples ( )
	{
		return ( _numSamples );
	}
} // End of ReadVsectNSamplesPart.
