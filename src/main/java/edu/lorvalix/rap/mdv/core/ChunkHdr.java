package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * The mdv_chunk_hdr_t structure.
 */
public class ChunkHdr implements CSerializable, Cloneable, Serializable
{

    /**
     * Total number of bytes in the stream.
     */
    public static final int NUM_BYTES = 512;

    /**
     * Number of unused 32-bit integers to skip when reading.
     */
     private static final int UNUSED_SI32_LEN = 2;

    /**
     * Number of bytes to store the info.
     */
    private static final int INFO_LEN = 480;


    /**
     * Structure identifier
     */
    private int _structId;


    /**
     * Chunk identification type
     */
    private int _chunkId;


    /**
     * Offset, in bytes, of the chunk's data structure from the beginning
     * of the parent structure.
     */
    private int _chunkDataOffset;


    /**
     * Size, in bytes, of the chunk's data structure.
     */
    private int _size;


    /**
     * Human readable text associated with the chunk information
     */
    private String _info;


    /**
     * Default Constructor
     */
    public ChunkHdr()
    {
        _structId = Mdv.CHUNK_HEAD_MAGIC_COOKIE;
        _chunkId = 0;
        _chunkDataOffset = 0;
        _size = 0;
        _info = new String();
    }


    /**
     * Construct a ChunkHdr instance from a stream.
     *
     * @param stream The stream to read the ChunkHdr from
     * @exception IOException Thrown if the ChunkHdr cannot be read
     */
    public ChunkHdr( CSerializableInputStream stream )
    throws IOException
    {
        this();
        readCSerial(stream);
    }


    /**
     * Return a shallow copy of the ChunkHdr.
     *
     * @return A shallow copy of the ChunkHdr
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch( CloneNotSupportedException exc )
        {
            throw new IllegalStateException( "Error cloning ChunkHdr object" );
        }
    }


    /**
     * Reconstruct an MdvChunkHdr from the supplied stream.
     *
     * @param stream The stream to read the MdvChunkHdr from
     * @exception IOException Thrown if the stream cannot be read
     */
    public void readCSerial( CSerializableInputStream stream )
    throws IOException
    {
        stream.readInt();
        _structId = stream.readInt();
        _chunkId = stream.readInt();
        _chunkDataOffset = stream.readInt();
        _size = stream.readInt();
        for (int i = 0; i < UNUSED_SI32_LEN; i++)
        {
            stream.readInt();
        }

        _info = stream.readString(INFO_LEN);
        stream.readInt();
    }


    /**
     * Get the info in the chunk.
     *
     * @return The info in the chunk.
     */
    public String toString()
    {
        return _info;
    }


    /**
     * Print a formatted summary representation of this ChunkHdr to the
     * specified PrintStream.
     *
     * @param stream - The PrintStream to print the representation to.
     */
    public void print( PrintStream stream )
    {
        printFull(stream);
    }

    /**
     * Print a detailed, formatted representation of this ChunkHdr to the
     * specified PrintStream.
     *
     * @param stream - The PrintStream to print the representation to.
     */
    public void printFull( PrintStream stream )
    {
        stream.println();
        stream.println( "             MDV chunk header" );
        stream.println( "             ----------------" );
        stream.println();

        stream.println( "struct_id:             " + _structId );
        stream.println();
        stream.println( "chunk_id:              " + _chunkId );
        stream.println( "chunk_data_offset:     " + _chunkDataOffset );
        stream.println( "size:                  " + _size );
        stream.println();
        stream.println( "info:                  <" + _info + ">" );
        stream.println();
    }


    /**
     * Write this Object onto the supplied DataOutputStream.
     *
     * @param stream an OutputStream to write the memory image to
     * @exception IOException thrown if there is an error writing data
     */
    public void writeCSerial( CSerializableOutputStream stream )
    throws IOException
    {
        stream.writeInt(NUM_BYTES-8);
        stream.writeInt(_structId);
        stream.writeInt(_chunkId);
        stream.writeInt(_chunkDataOffset);
        stream.writeInt(_size);
        for (int i = 0; i < UNUSED_SI32_LEN; i++)
        {
            stream.writeInt(0);
        }
        stream.writeString( _info, INFO_LEN );
        stream.writeInt(NUM_BYTES-8);
    }


    /**
     * Return the number of bytes that will be written to the stream.
     *
     * @return The number of bytes written to the stream as an integer.
     */
    public int getStreamBytes()
    {
        return ChunkHdr.NUM_BYTES;
    }


    /**
     * Get the identification type for the chunk
     *
     * @return The identification type for the chunk as an integer.
     */
    public int getChunkId()
    {
        return _chunkId;
    }


    /**
     * Get the size, in bytes, of the chunk's data structure.
     *
     * @return The size, in bytes, of the chunk's data structure as an integer.
     */
    public int getSize()
    {
        return _size;
    }

}
