/*
 * Builds and decodes a remap request as a fixed 104-byte message part: target projection type,
 * grid size, grid minimum, grid spacing, origin and ten projection parameters. One constructor
 * takes the values directly. The other takes a received DsMsgPart, checks its data type against
 * MdvMsg.READ_REMAP_PART and decodes its _buf through readBytes. loadBuffer writes the fields back
 * to _buf in the same order readBytes reads them, so the two methods must change together. The
 * setters only store values and check no ranges.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class ReadRemapPart
extends DsMsgPart
implements Serializable
{
	
	/**
	 * Named projection codes for the projection type; setProjType stores any int, not only these.
	 */
	public static final int PROJ_LATLON           = 0;
	public static final int PROJ_LAMBERT_CONFORMAL = 3;
	public static final int PROJ_FLAT             = 8;

    private int _projType;
    private int _nx;
    private int _ny;
    private float _minX;
    private float _minY;
    private float _deltaX;
    private float _deltaY;
    private float _originLat;
    private float _originLon;
    /**
     * Elements are expected to be Float; loadBuffer casts each one it writes.
     */
    private Vector _projParams;
	
	/**
	 * Twenty-six four-byte values: 6 ints, 6 grid floats, 10 parameter floats and 4 spare floats,
	 * 26 × 4 = 104.
	 */
	private static final int NUM_BYTES = 104;
	/**
	 * Used by both readBytes and loadBuffer, so the layout always has exactly ten parameter slots
	 * whatever the Vector's size.
	 */
	private static final int NUM_PROJ_PARAMS = 10;


	public ReadRemapPart(
		int proj_type,
		int nx, int ny,
		float minx, float miny,
		float dx, float dy,
		float origin_lat, float origin_lon,
		Vector proj_params )
	{
		super(MdvMsg.READ_REMAP_PART, 0);
        
        setProjType( proj_type );
        setGridSize( nx, ny );
        setGridMinLocation( minx, miny );
        setGridDeltas( dx, dy );
        setGridOrigin( origin_lat, origin_lon );
        setProjParams( proj_params );
		
        // Any change to the layout in loadBuffer and readBytes must update NUM_BYTES to match.
        _setLength(NUM_BYTES);
	}

	public ReadRemapPart( DsMsgPart msg_part )
		throws IllegalArgumentException
	{
		super(msg_part);
		
		if ( msg_part.getDataType() != MdvMsg.READ_REMAP_PART )
			throw new IllegalArgumentException(
				"msg_part must have data type 50190");

		CSerializableInputStream stream = 
			new CSerializableInputStream(new ByteArrayInputStream(_buf));

		try
		{
			// An IOException, such as from a short buffer, is printed and swallowed; fields read
			// before it keep their values, and _projParams stays null if the failure comes before
			// the parameter loop.
			readBytes(stream);
		}
		catch (IOException exc)
		{
			exc.printStackTrace();
		}
	}

	/**
	 * The spare ints and floats are read and discarded only to keep the stream aligned with the
	 * layout loadBuffer writes.
	 */
	protected void readBytes(CSerializableInputStream stream)
		throws IOException
	{
        int i;
        
        setProjType( stream.readInt() );
        setNx( stream.readInt() );
        setNy( stream.readInt() );
        stream.readInt();    // spare 1
        stream.readInt();    // spare 2
        stream.readInt();    // spare 3
        setMinX( stream.readFloat() );
        setMinY( stream.readFloat() );
        setDeltaX( stream.readFloat() );
        setDeltaY( stream.readFloat() );
        setOriginLat( stream.readFloat() );
        setOriginLon( stream.readFloat() );
        Float param;
        _projParams = new Vector( NUM_PROJ_PARAMS );
        for( i = 0; i < NUM_PROJ_PARAMS; i++)
        {
        	param = new Float( stream.readFloat() );
        	_projParams.addElement( param );
        }
        stream.readFloat(); // spare 0
        stream.readFloat(); // spare 1
        stream.readFloat(); // spare 2
        stream.readFloat(); // spare 3
	}

	/**
	 * With three parameters in the Vector, it writes those three and then seven 0.0f fillers; with
	 * twelve, it writes only the first ten.
	 */
	@Override
	protected void loadBuffer()
	{
		ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
		CSerializableOutputStream stream =
			new CSerializableOutputStream(b_stream);
        int i;

		try
		{
            stream.writeInt( _projType );
            stream.writeInt( _nx );
            stream.writeInt( _ny );
            stream.writeInt( 0 ); // spare
            stream.writeInt( 0 ); // spare
            stream.writeInt( 0 ); // spare
            stream.writeFloat( _minX );
            stream.writeFloat( _minY );
            stream.writeFloat( _deltaX );
            stream.writeFloat( _deltaY );
            stream.writeFloat( _originLat );
            stream.writeFloat( _originLon );
            float val;
            for( i = 0; i < NUM_PROJ_PARAMS; i++)
            {
            	val = 0.0f;
            	// _projParams must not be null here, or size() throws.
            	if ( i < _projParams.size() )
            	{
            		Float param = (Float)_projParams.elementAt( i );
            		val = param.floatValue();
            	}
            	stream.writeFloat( val );
            }
            stream.writeFloat( 0.0f ); // spare 0
            stream.writeFloat( 0.0f ); // spare 1
            stream.writeFloat( 0.0f ); // spare 2
            stream.writeFloat( 0.0f ); // spare 3
		}
		catch(IOException exc)
		{
			exc.printStackTrace();
		}
		// Runs even after an IOException, so _buf then holds only the bytes written before the
		// failure.
		_buf = b_stream.toByteArray();
	}

    public void setProjType( int proj_type )
    {
        _projType = proj_type;
    }

    public int getProjType()
    {
        return( _projType );
    }

    public void setGridSize( int nx, int ny )
    {
        _nx = nx;
        _ny = ny;
    }

    public void setNx( int nx )
    {
        _nx = nx;
    }

    public int getNx()
    {
        return( _nx );
    }

    public void setNy( int ny )
    {
        _ny = ny;
    }

    public int getNy()
    {
        return( _ny );
    }

    public void setGridMinLocation( float minx, float miny )
    {
        _minX = minx;
        _minY = miny;
    }

    public void setMinX( float minx )
    {
        _minX = minx;
    }

    public float getMinX()
    {
        return( _minX );
    }

    public void setMinY( float miny )
    {
        _minY = miny;
    }

    public float getMinY()
    {
        return( _minY );
    }

    public void setGridDeltas( float dx, float dy )
    {
        _deltaX = dx;
        _deltaY = dy;
    }

    public void setDeltaX( float dx )
    {
        _deltaX = dx;
    }

    public float getDeltaX()
    {
        return( _deltaX );
    }

    public void setDeltaY( float dy )
    {
        _deltaY = dy;
    }

    public float getDeltaY()
    {
        return( _deltaY );
    }

    public void setGridOrigin( float origin_lat, float origin_lon )
    {
        _originLat = origin_lat;
        _originLon = origin_lon;
    }

    public void setOriginLat( float origin_lat )
    {
        _originLat = origin_lat;
    }

    public float getOriginLat()
    {
        return( _originLat );
    }

    public void setOriginLon( float origin_lon )
    {
        _originLon = origin_lon;
    }

    public float getOriginLon()
    {
        return( _originLon );
    }

    /**
     * Keeps the caller's Vector by reference, so later changes to it alter what loadBuffer writes.
     */
    public void setProjParams( Vector proj_params )
    {
        _projParams = proj_params;
    }

    public Vector getProjParams()
    {
        return( _projParams );
    }

}
