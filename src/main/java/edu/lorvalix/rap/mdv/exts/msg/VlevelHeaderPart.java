/*
 * Wraps one VlevelHdr as a VLEVEL_HEADER_PART message part, decoding it from _buf in readBytes and
 * encoding it into _buf in loadBuffer. Unlike VlevelHeaderFilePart, a read failure on a received
 * part becomes an IllegalArgumentException, so a part built from a received part holds a header
 * whose read did not throw.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

//---------------------------------------------------------------------------

public class VlevelHeaderPart extends DsMsgPart implements Serializable
{
	private VlevelHdr _vlevelHeader;

	
	public VlevelHeaderPart( VlevelHdr vlevel_hdr )
	{
		super( MdvMsg.VLEVEL_HEADER_PART, 0 );
		setVlevelHeader( vlevel_hdr );
	}


	public VlevelHeaderPart( DsMsgPart msg_part ) throws IllegalArgumentException
	{
		super( msg_part );

		if ( msg_part.getDataType() != MdvMsg.VLEVEL_HEADER_PART )
			throw new IllegalArgumentException( "msg_part must have data type 50520" );

		// Created only after the type check passes and before readBytes, which reads into this
		// object.
		_vlevelHeader = new VlevelHdr();

		CSerializableInputStream stream =
							new CSerializableInputStream( new ByteArrayInputStream( _buf ));
		try {
			readBytes( stream );
		}
		catch ( IOException exc ) {
			// Keeps the IOException as the cause so that callers can see why parsing failed.
			throw new IllegalArgumentException( "msg_part does not hold a valid level header", exc );
		}
	}
	

	protected void readBytes( CSerializableInputStream stream ) throws IOException
	{
		stream.readObject( _vlevelHeader );
		// The length is taken from the header that was just read.
		_setLength( _vlevelHeader.getStreamBytes() );
	}
	

	protected void loadBuffer()
	{
		ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
		CSerializableOutputStream stream =
							new CSerializableOutputStream( b_stream );
		try {
			stream.writeObject( _vlevelHeader );
		}
		catch ( IOException exc ) {
			exc.printStackTrace();
		}
		_buf = b_stream.toByteArray();
	}
	

	public VlevelHdr getVlevelHdr()
	{
		return _vlevelHeader;
	}


	public void setVlevelHeader( VlevelHdr vlevel_hdr )
	{
		_vlevelHeader = vlevel_hdr;
		// A null header throws NullPointerException here; the header object is kept, not copied.
		_setLength( vlevel_hdr.getStreamBytes() );
	}
	
	
}

//---------------------------------------------------------------------------
