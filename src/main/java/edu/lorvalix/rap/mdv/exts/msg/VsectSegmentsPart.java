/*
 * Carries a list of VsectSegment objects and their total length as one message part. setSegments
 * derives both the byte length and the total from the segments. readBytes takes the total as
 * written in the stream and sums only the byte length. loadBuffer writes the count, the total, two
 * padding ints, then each segment.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.VsectSegment;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

//-------------------------------------------------------------------------------

public class VsectSegmentsPart extends DsMsgPart implements Serializable
{
	/**
	 * Size of the header before the segments: count, total length and two padding ints.
	 */
	private static final int NUM_HEADER_BYTES = 16;

	private float  _totalLength;
	private Vector _segments;


	public VsectSegmentsPart( Vector segments )
	{
		super( MdvMsg.VSECT_SEGMENTS_PART, 0 );
		setSegments( segments );
	}


	public VsectSegmentsPart( DsMsgPart msg_part ) throws IllegalArgumentException
	{
		super( msg_part );

		if ( msg_part.getDataType() != MdvMsg.VSECT_SEGMENTS_PART ) {
			throw new IllegalArgumentException( "msg_part must have data type 50710" );
		}

		// Created before readBytes, which appends each decoded segment to it.
		_segments = new Vector();
		
		CSerializableInputStream stream =
							new CSerializableInputStream( new ByteArrayInputStream( _buf ));
		try {
			readBytes( stream );
		}
		catch ( IOException exc ) {
			// A read failure is only printed; segments read before it stay in the list, and the
			// total keeps the header value if that was read.
			exc.printStackTrace();
		}
	}


	protected void readBytes( CSerializableInputStream stream ) throws IOException
	{
		int		length			= NUM_HEADER_BYTES;
		int		num_segments 	= stream.readInt();
		// Taken as sent, not recomputed from the segments that follow.
		_totalLength			= stream.readFloat();
		stream.readInt(); // padding
		stream.readInt(); // padding

		for ( int i = 0; i < num_segments; i++ ) {
			VsectSegment segment = new VsectSegment( stream );
			length += segment.getStreamBytes();
			_segments.addElement( segment );
		}

		_setLength( length );
	}


	protected void loadBuffer()
	{
		ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
		CSerializableOutputStream stream = new CSerializableOutputStream( b_stream );
		try {
			stream.writeInt( _segments.size() );
			stream.writeFloat( _totalLength );
			stream.writeInt( 0 ); // padding
			stream.writeInt( 0 ); // padding
			for ( Enumeration segment_enum = _segments.elements(); segment_enum.hasMoreElements(); ) {
				// Each element must be a VsectSegment; any other type throws ClassCastException
				// here.
				VsectSegment segment = (VsectSegment)segment_enum.nextElement();
				stream.writeObject( segment );
			}
		}
		catch ( IOException exc ) {
			exc.printStackTrace();
		}
		_buf = b_stream.toByteArray();
	}


	public void setSegments( Vector segments )
	{
		// Kept by reference, not copied; a null Vector throws NullPointerException in the loop
		// below.
		_segments = segments;

		int   message_length	  = NUM_HEADER_BYTES;
		float total_segment_length = 0;

		for ( Enumeration segment_enum = _segments.elements(); segment_enum.hasMoreElements(); ) {
			VsectSegment segment  = (VsectSegment)segment_enum.nextElement();
			message_length 			+= segment.getStreamBytes();
			// The total is the sum of the segment lengths: lengths 2.5 and 4.0 give 6.5, while the
			// message length is 16 plus the stream sizes of both segments.
			total_segment_length	+= segment.getLength();
		}

		_setLength( message_length );
		_totalLength = total_segment_length;
	}


	public Vector getSegments()
	{
		return _segments;
	}


	public float getTotalLength()
	{
		return _totalLength;
	}

}

//-------------------------------------------------------------------------------
