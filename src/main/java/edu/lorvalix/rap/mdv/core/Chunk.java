package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

public class Chunk implements Cloneable, Serializable
{
    /**
     * Number of bytes used (fixed number) to translate length of data
     * portion of the chunk...
     */
    private static final int NUM_REC_LEN_BYTES =  4;

    /**
     * Number of bytes read from the stream at a time
     */
    private static final int READ_BLOCK_LEN = 65536;
    
    /**
     * Chunk header
     */
     protected ChunkHdr _header;
     
    /**
     * Chunk data
     */
     protected byte _data[];


    /**
     * Construct a chunk with the specified data
     */
    public Chunk( ChunkHdr header, byte data[] )
    {
        _header = header;
        _data = data;
    }

    /**
     * Construct a chunk instance that gets deserilized from a stream
     */
    public Chunk( ChunkHdr header, CSerializableInputStream stream )
    throws IOException
    {
        _header = header;
        int size = header.getSize();
        if ( size < 0 || size > Integer.MAX_VALUE - 8 )
        {
            throw new IOException( "Invalid chunk size: " + size );
        }
        try
        {
            _data = _readData( stream, size + 8 );
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
    }


    /**
     * Read the given number of bytes from the stream in blocks
     */
    private static byte[] _readData( CSerializableInputStream stream, int length )
    throws IOException
    {
        ByteArrayOutputStream buffer =
            new ByteArrayOutputStream( Math.min( length, READ_BLOCK_LEN ) );
        int remaining = length;
        while ( remaining > 0 )
        {
            byte[] block = new byte[ Math.min( remaining, READ_BLOCK_LEN ) ];
            stream.readFully( block );
            buffer.write( block, 0, block.length );
            remaining -= block.length;
        }
        return buffer.toByteArray();
    }


    /**
     * Construct a chunk instance from the passed chunk instance
     */
    public Chunk( Chunk chunk )
    {
        _header = (ChunkHdr)chunk.getHeader().clone();
        byte[] data = chunk.getData();
        _data = new byte[ data.length ];
        System.arraycopy( data, 0, _data, 0, data.length );
    }


    public Object clone()
    {
        try
        {
            Chunk chunk = (Chunk)super.clone();
            chunk._header = (ChunkHdr)_header.clone();
            if ( _data != null )
            {
                chunk._data = _data.clone();
            }
            return chunk;
        }
        catch( CloneNotSupportedException exc )
        {
            throw new IllegalStateException( "Error cloning Chunk object" );
        }
    }


    /**
     * Print the header of the chunk in an abbreviated format
     *
     * @param stream The stream to dump the output to
     */
    public void printHeader( PrintStream stream )
    {
        _header.print( stream );
    }


    /**
     * Print the header of the chunk in a verbose format
     *
     * @param stream The stream to dump the output to
     */
    public void printHeaderFull( PrintStream stream )
    {
        _header.printFull( stream );
    }


    /**
     * Print the data of the chunk in an abbreviated format
     *
     * @param stream The stream to dump the output to
     */
    public void printData( PrintStream stream )
    {
        printDataFull( stream );
    }


    /**
     * Print the data of the chunk in verbose format
     *
     * @param stream The stream to dump the output to
     */
    public void printDataFull( PrintStream stream )
    {
    }


    /**
     * Get the chunk's mdv chunk header
     */
    public ChunkHdr getHeader()
    {
        return _header;
    }


    /**
     * Get the chunk's raw data
     */
    public byte[] getData()
    {
        return _data;
    }


}   // end class Chunk
