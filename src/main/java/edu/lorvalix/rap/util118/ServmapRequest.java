/*
 * Holds the fields of a server-info request and writes them after a SkuHeader that carries the
 * GET_SERVER_INFO id. The no-argument form leaves every string empty and both ints zero. Setters
 * exist for the four strings only; realtime and time can be set only through the full constructor.
 */
package edu.lorvalix.rap.util118;

import java.io.IOException;

public class ServmapRequest extends Servmap
{
    private final static int EXTRA_LEN = 32;
    /**
     * The header announces this fixed length instead of one computed from the fields, so it must
     * stay equal to the total bytes written after the header.
     */
    private final static int REQUEST_LEN = 296;
    private String _serverType;
    private String _serverSubtype;
    private String _instance;
    private String _dir;
    private int _wantRealtime;
    private int _time;

    public ServmapRequest()
    {
        this( "", "", "", "", 0, 0);
    }

    public ServmapRequest( String type, String subtype, String instance )
    {
        this( type, subtype, instance, "", 0, 0 );
    }

    /**
     * Strings are stored without checks and written later at their fixed widths.
     */
    public ServmapRequest( String type, String subtype, String instance,
		   String data_dir, int want_realtime, int time )
    {
        this._serverType = type;
        this._serverSubtype = subtype;
        this._instance = instance;
        this._dir = data_dir;
        this._wantRealtime = want_realtime;
        this._time = time;
    }

    public void send(final CSerializableOutputStream stream)
        throws IOException
    {
        int i;
        // Construct and send sku header first
        SkuHeader header = new SkuHeader( GET_SERVER_INFO,
                                          REQUEST_LEN );
        header.send( stream );

        // Send all fields out on stream
        stream.writeString( _serverType, NAME_MAX );
        stream.writeString( _serverSubtype, NAME_MAX );
        stream.writeString( _instance, INSTANCE_MAX );
        stream.writeString( _dir, DIR_MAX );
        stream.writeInt( _wantRealtime );
        stream.writeInt( _time );


        // Zero padding completes the fixed-size request body.
        for ( i = 0; i < EXTRA_LEN; i++ ) // write out extra bytes
            stream.writeByte ( 0 );

        // Flush output stream
        stream.flush();
    }

    public void setType( String type )
    {
        _serverType = type;
    }

    public void setSubtype( String subtype )
    {
        _serverSubtype = subtype;
    }

    public void setInstance( String instance )
    {
        _instance = instance;
    }

    public void setDataDirectory( String data_dir )
    {
        _dir = data_dir;
    }

    public String getType()
    {
        return _serverType;
    }

    public String getSubtype()
    {
        return _serverSubtype;
    }

    public String getInstance()
    {
        return _instance;
    }

    public String getDataDirectory()
    {
        return _dir;
    }
}
