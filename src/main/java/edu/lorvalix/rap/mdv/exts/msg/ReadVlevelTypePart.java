/*
 * Carries one vlevel type code as a 4-byte message part holding a single int. The part is built
 * either from the code or from a received DsMsgPart whose data type must be
 * MdvMsg.READ_VLEVEL_TYPE_PART, which readBytes then decodes. loadBuffer writes the int back into
 * _buf.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class ReadVlevelTypePart
extends DsMsgPart
implements Serializable
{
    private int _vlevelType;
	
	private static final int NUM_BYTES = 4;


	public ReadVlevelTypePart( int vlevelType )
	{
		super(MdvMsg.READ_VLEVEL_TYPE_PART, 0);
        
        // setLimits and setVlevelType store the same field, so either has the same effect.
        setLimits( vlevelType );
		
        _setLength(NUM_BYTES);
	}

	public ReadVlevelTypePart( DsMsgPart msg_part )
		throws IllegalArgumentException
	{
		super(msg_part);
		
		if ( msg_part.getDataType() != MdvMsg.READ_VLEVEL_TYPE_PART )
			throw new IllegalArgumentException(
				"msg_part must have data type 50940");

		CSerializableInputStream stream = 
			new CSerializableInputStream(new ByteArrayInputStream(_buf));

		try
		{
			// An IOException, for example from an empty buffer, is printed and swallowed, leaving
			// the type at 0.
			readBytes(stream);
		}
		catch (IOException exc)
		{
			exc.printStackTrace();
		}
	}

	protected void readBytes(CSerializableInputStream stream)
		throws IOException
	{
        setVlevelType( stream.readInt() );
	}

	@Override
	protected void loadBuffer()
	{
		ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
		CSerializableOutputStream stream =
			new CSerializableOutputStream(b_stream);

		try
		{
            stream.writeInt( _vlevelType );
		}
		catch(IOException exc)
		{
			exc.printStackTrace();
		}
		// Runs even if the write fails, so _buf then holds only the bytes written before the
		// exception.
		_buf = b_stream.toByteArray();
	}

    public void setLimits( int vlevelType )
    {
        _vlevelType = vlevelType;
    }

    public void setVlevelType( int vlevelType )
    {
        _vlevelType = vlevelType;
    }

    public int getVlevelType()
    {
        return( _vlevelType );
    }

}
