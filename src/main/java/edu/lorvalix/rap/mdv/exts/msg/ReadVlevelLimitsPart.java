/*
 * Carries a minimum and a maximum vlevel as a fixed 16-byte message part: two floats followed by
 * two spare ints. One constructor builds the part from the limits. The other accepts a received
 * DsMsgPart only if its data type is MdvMsg.READ_VLEVEL_LIMITS_PART, then decodes its _buf through
 * readBytes. loadBuffer writes the same layout back.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class ReadVlevelLimitsPart
extends DsMsgPart
implements Serializable
{
    private float _minVlevel;
    private float _maxVlevel;
	
	/**
	 * Two floats and two spare ints, four bytes each, give 16.
	 */
	private static final int NUM_BYTES = 16;


	public ReadVlevelLimitsPart( float min_vlevel,
		float max_vlevel )
	{
		super(MdvMsg.READ_VLEVEL_LIMITS_PART, 0);
        
        setLimits( min_vlevel, max_vlevel );
		
        _setLength(NUM_BYTES);
	}

	public ReadVlevelLimitsPart( DsMsgPart msg_part )
		throws IllegalArgumentException
	{
		super(msg_part);
		
		if ( msg_part.getDataType() != MdvMsg.READ_VLEVEL_LIMITS_PART )
			throw new IllegalArgumentException(
				"msg_part must have data type 50150");

		CSerializableInputStream stream = 
			new CSerializableInputStream(new ByteArrayInputStream(_buf));

		try
		{
			// A decoding IOException is printed and swallowed, leaving any limit not yet read at
			// 0.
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
        setMinVlevel( stream.readFloat() );
        setMaxVlevel( stream.readFloat() );
        // The spares are read only to consume the full 16 bytes that loadBuffer writes.
        stream.readInt();   // spare 0
        stream.readInt();   // spare 1
	}

	@Override
	protected void loadBuffer()
	{
		ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
		CSerializableOutputStream stream =
			new CSerializableOutputStream(b_stream);

		try
		{
            stream.writeFloat( _minVlevel );
            stream.writeFloat( _maxVlevel );
            stream.writeInt( 0 ); // spare 0
            stream.writeInt( 0 ); // spare 1
		}
		catch(IOException exc)
		{
			exc.printStackTrace();
		}
		_buf = b_stream.toByteArray();
	}

    /**
     * min_vlevel is not required to be at most max_vlevel; both values are written as given.
     */
    public void setLimits( float min_vlevel, float max_vlevel )
    {
        _minVlevel = min_vlevel;
        _maxVlevel = max_vlevel;
    }

    public void setMinVlevel( float min_vlevel )
    {
        _minVlevel = min_vlevel;
    }

    public float getMinVlevel()
    {
        return( _minVlevel );
    }

    public void setMaxVlevel( float max_vlevel )
    {
        _maxVlevel = max_vlevel;
    }

    public float getMaxVlevel()
    {
        return( _maxVlevel );
    }

}
