package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

public class DobsonElevationsChunk extends Chunk implements Serializable
{
    /**
     * Number of bytes used for an individual elevation
     */
     private static final int NUM_BYTES_IN_ELEVATION = 4;
     
     private double _elevations[];


    /**
     * Construct an elevations chunk instance from the specified Chunk instance
     */
    public DobsonElevationsChunk( Chunk chunk )
    {
        super( chunk );

        CSerializableInputStream stream =
            new CSerializableInputStream( new ByteArrayInputStream( chunk.getData() ) );
        try
        {
            readCSerial( stream );
        }
        catch( IOException exc )
        {
            exc.printStackTrace();
            _elevations = new double[0];
        }
    }


    /**
     * Construct an elevations chunk instance from a stream
     */
    public DobsonElevationsChunk( ChunkHdr header, CSerializableInputStream stream )
    throws IOException
    {
        super( header, stream );
        CSerializableInputStream i_stream =
            new CSerializableInputStream( new ByteArrayInputStream( _data ) );
        readCSerial( i_stream );
    }


    /**
     * Reconstruct a datastructure from the supplied stream.
     *
     * @param stream The stream to read the Elevation Chunk from
     * @exception IOException Thrown if the stream cannot be read
     */
    public void readCSerial( CSerializableInputStream stream )
    throws IOException
    {
        int rec_len = stream.readInt();
        if ( rec_len < 0 || rec_len > Integer.MAX_VALUE - 8 )
        {
            throw new IOException( "Invalid elevations record length: " + rec_len );
        }
        int num_bytes = rec_len;

        int num_elev = _calculateNumElevations( num_bytes );
        if ( num_elev < 0 )
        {
            throw new IOException( "Invalid number of elevations: " + num_elev );
        }

        _elevations = new double[num_elev];
        for (int i = 0; i < num_elev; i++)
        {
            _elevations[i] = ( (double)stream.readInt() / 1000000.0 );
        }

        stream.readInt();
    }


    public void printDataFull( PrintStream stream )
    {
        stream.println();
        stream.println( "        Dobson Elevations Chunk" );
        stream.println( "        -----------------------" );
        stream.println();
        for (int i = 0; i < _elevations.length; i++)
        {
            stream.println( "Elevation[" + i + "] = " + _elevations[i] );
        }
    }


    /**
     * Calculate the number of elevations in the chunk
     */
    protected int _calculateNumElevations( int num_bytes )
    {
        int num_elev = num_bytes / NUM_BYTES_IN_ELEVATION;
        return num_elev;
    }

}
