/*
 * Wraps one VlevelHdr as a message part, reading it from a received part's _buf or writing it into
 * _buf in loadBuffer. The part length follows the header's getStreamBytes, both when a header is
 * set and after one is read.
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

public class VlevelHeaderFileFieldPart extends DsMsgPart implements Serializable
{
	private VlevelHdr	_vlevelHeader;

	
	public VlevelHeaderFileFieldPart( VlevelHdr vlevel_hdr )
	{
		super( MdvMsg.VLEVEL_HEADER_FILE_FIELD_PART, 0 );
		setVlevelHeader( vlevel_hdr );
	}


	public VlevelHeaderFileFieldPart( DsMsgPart msg_part ) throws IllegalArgumentException
	{
		super( msg_part );

		// An empty header is installed before the type check because readBytes reads into the
		// existing object; this call also sets the length from the empty header's stream size.
		setVlevelHeader( new VlevelHdr() );

		if ( msg_part.getDataType() != MdvMsg.VLEVEL_HEADER_FILE_FIELD_PART )
			throw new IllegalArgumentException( "msg_part must have data type 50522" );

		CSerializableInputStream stream =
							new CSerializableInputStream( new ByteArrayInputStream( _buf ));
		// Read errors are only printed, so the header keeps whatever it held when the failure
		// happened.
		try {
			readBytes( stream );
		}
		catch ( IOException exc ) {
			exc.printStackTrace();
		}
	}
	

	protected void readBytes( CSerializableInputStream stream ) throws IOException
	{
		stream.readObject( _vlevelHeader );
		// The length is recomputed from the header just read, replacing the value set from the
		// empty header.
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
	

	public void setVlevelHeader( VlevelHdr vlevel_hdr )
	{
		_vlevelHeader = vlevel_hdr;
		// A null header throws NullPointerException here; the header object is kept, not copied.
		_setLength( vlevel_hdr.getStreamBytes() );
	}
	
	
	public VlevelHdr getVlevelHeader()
	{
		return _vlevelHeader;
	}

}

//---------------------------------------------------------------------------
