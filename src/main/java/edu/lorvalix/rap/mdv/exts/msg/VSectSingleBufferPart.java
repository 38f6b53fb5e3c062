/*
 * Reuses SingleBufferPart's buffer handling but decodes the held buffer as an MdvVsect rather than
 * a plain Mdv.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.MdvVsect;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

//--------------------------------------------------------------------------------

public class VSectSingleBufferPart extends SingleBufferPart
{
	public VSectSingleBufferPart( Mdv mdv_data )
	{
		super( mdv_data );
	}


	public VSectSingleBufferPart( DsMsgPart msg_part ) throws IllegalArgumentException
	{
		super( msg_part );
	}


	/**
	 * Parses the buffer afresh on each call and returns null when no buffer is held, or when
	 * parsing throws IOException after the trace is printed.
	 */
	public Mdv getMdvData()
	{
		if ( getMdvDataBuffer() == null )
			return null;
		CSerializableInputStream stream =
							new CSerializableInputStream( new ByteArrayInputStream( getMdvDataBuffer().getBuffer() ));

		try {
			MdvVsect mdv_data = new MdvVsect( stream );
			return mdv_data;
		}
		catch ( IOException exc ) {
			exc.printStackTrace();
			return null;
		}
	}
	
}

//--------------------------------------------------------------------------------
