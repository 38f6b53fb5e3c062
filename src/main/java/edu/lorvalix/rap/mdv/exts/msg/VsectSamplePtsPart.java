/*
 * Carries a spacing value and an ordered list of VsectSamplePt points as one message part.
 * readBytes decodes a header of point count, spacing and two padding ints, then builds each point
 * from the stream. loadBuffer writes the same layout back. The length is NUM_HEADER_BYTES plus
 * each point's getStreamBytes, summed whenever points are set or read.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.VsectSamplePt;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

//-------------------------------------------------------------------------------

public class VsectSamplePtsPart extends DsMsgPart implements Serializable
{
	/**
	 * Size of the count, spacing and padding header that comes before the points.
	 */
	private static final int NUM_HEADER_BYTES = 16;
	private float			 _deltaX;
	private Vector			 _samplePts;


	public VsectSamplePtsPart( float dx_km, Vector way_pts )
	{
		super( MdvMsg.VSECT_SAMPLE_PTS_PART, 0 );
		setDeltaX( dx_km );
		setSamplePoints( way_pts );
	}


	public VsectSamplePtsPart( DsMsgPart msg_part ) throws IllegalArgumentException
	{
		super( msg_part );

		if ( msg_part.getDataType() != MdvMsg.VSECT_SAMPLE_PTS_PART ) {
			throw new IllegalArgumentException( "msg_part must have data type 50700" );
		}

		// readBytes appends into this Vector, so it has to be created first.
		_samplePts = new Vector();
		
		CSerializableInputStream stream =
							new CSerializableInputStream( new ByteArrayInputStream( _buf ));
		try {
			readBytes( stream );
		}
		catch ( IOException exc ) {
			// A parse error fails construction, with the IOException as the cause, instead of
			// leaving a partly filled part.
			throw new IllegalArgumentException( "msg_part buffer could not be parsed", exc );
		}
	}


	protected void readBytes( CSerializableInputStream stream ) throws IOException
	{
		int		length		= NUM_HEADER_BYTES;
		int		num_pts 	= stream.readInt();
		setDeltaX( stream.readFloat() );
		stream.readInt(); // padding
		stream.readInt(); // padding

		// Points are read in order and each adds its own stream size: if 3 points report 24 bytes
		// each, the length is 16 + 72 = 88.
		for ( int i = 0; i < num_pts; i++ ) {
			VsectSamplePt way_pt = new VsectSamplePt( stream );
			length += way_pt.getStreamBytes();
			_samplePts.addElement( way_pt );
		}

		_setLength( length );
	}


	protected void loadBuffer()
	{
		ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
		CSerializableOutputStream stream = new CSerializableOutputStream( b_stream );
		try {
			stream.writeInt( _samplePts.size() );
			stream.writeFloat( _deltaX );
			stream.writeInt( 0 ); // padding
			stream.writeInt( 0 ); // padding
			for ( Enumeration way_pt_enum = _samplePts.elements(); way_pt_enum.hasMoreElements(); ) {
				// Each element must be a VsectSamplePt; any other type throws ClassCastException
				// here.
				VsectSamplePt way_pt = (VsectSamplePt)way_pt_enum.nextElement();
				stream.writeObject( way_pt );
			}
		}
		catch ( IOException exc ) {
			exc.printStackTrace();
		}
		_buf = b_stream.toByteArray();
	}


	public void setDeltaX( float dx_km )
	{
		_deltaX = dx_km;
	}


	public void setSamplePoints( Vector sample_pts )
	{
		// Stores the caller's Vector itself, so points added later are not counted in the length
		// until this is called again; a null Vector throws NullPointerException.
		_samplePts = sample_pts;

		int length = NUM_HEADER_BYTES;
		for ( Enumeration sample_pt_enum = _samplePts.elements(); sample_pt_enum.hasMoreElements(); ) {
			VsectSamplePt sample_pt = (VsectSamplePt)sample_pt_enum.nextElement();
			length += sample_pt.getStreamBytes();
		}
		_setLength( length );
	}


	public Vector getSamplePts()
	{
		return _samplePts;
	}


	public float getDeltaX()
	{
		return _deltaX;
	}

}

//-------------------------------------------------------------------------------
