/*
 * Wraps one VlevelHdr as a VLEVEL_HEADER_FILE_PART message part, decoding it from _buf in
 * readBytes and encoding it into _buf in loadBuffer. The length is recomputed from getStreamBytes
 * whenever a header is set or read.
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

public class VlevelHeaderFilePart extends DsMsgPart implements Serializable
{
	/**
	 * Initialized after the superclass constructor returns and before either constructor body
	 * runs, so readBytes always has an object to read into; the value-taking constructor replaces
	 * it at once.
	 */
	private VlevelHdr	_vlevelHeader = new VlevelHdr();

	
	public VlevelHeaderFilePart( VlevelHdr vlevel_hdr )
	{
		super( MdvMsg.VLEVEL_HEADER_FILE_PART, 0 );
		setVlevelHeader( vlevel_hdr );
	}


	public VlevelHeaderFilePart( DsMsgPart msg_part ) throws IllegalArgumentException
	{
		super( msg_part );

		// The type check runs after super(msg_part), so a part with the wrong type is copied
		// before it is rejected.
		if ( msg_part.getDataType() != MdvMsg.VLEVEL_HEADER_FILE_PART )
			throw new IllegalArgumentException( "msg_part must have data type 50521" );

		CSerializableInputStream stream =
							new CSerializableInputStream( new ByteArrayInputStream( _buf ));
		// A failed read is only printed; the header keeps any values read before the failure.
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
		// A null header throws NullPointerException here.
		_setLength( vlevel_hdr.getStreamBytes() );
	}

}

//---------------------------------------------------------------------------
