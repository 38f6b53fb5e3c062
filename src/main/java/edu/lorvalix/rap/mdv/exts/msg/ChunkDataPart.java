package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Used to read chunk-data part of an MDV message
 *
 */
public class ChunkDataPart extends DsMsgPart implements Serializable
{
    /**
     * Raw chunk bytes. The part length always follows this array's length.
     */
    private byte[] _chunkData;
    
    /**
     * Constructor for writing a file from the server that is being retrieved
     * by the client.
     *
     * @param chunk_data chunk data
     *
     */
    public ChunkDataPart(byte[] chunk_data)
    {
        // Type 50620 marks chunk data; the reading constructor rejects any other type. The length
        // starts at 0 and is then set from the array.
        super(MdvMsg.CHUNK_DATA_PART, 0);
        setChunkData(chunk_data);
    }
    
    /**
     * Constructor for reading from a general DsMsgPart which is assumed to
     * contain a chunk data part.
     *
     * @param msg_part msg_part containing chunk data
     * @param field_type field type
     * @throws IllegalArgumentException thrown if the msg_part is not a chunk
     *         data part.
     */
    public ChunkDataPart(DsMsgPart msg_part, int field_type)
        throws IllegalArgumentException
    {
        super(msg_part);
        if(msg_part.getDataType() != MdvMsg.CHUNK_DATA_PART)
        {
            throw new
                IllegalArgumentException("msg_part must have data type 50620");
        }
        
        // Keeps _chunkData non-null; readBytes does not replace it.
        _chunkData = new byte[1];
        CSerializableInputStream stream =
            new CSerializableInputStream(new ByteArrayInputStream(_buf));
        try
        {
            readBytes(stream);
        }
        catch (IOException exc)
        {
            // A read failure is only printed, so construction still succeeds.
            exc.printStackTrace();
        }
    }

    /**
     * Handles the read of byte stream converting information to internal types
     *
     * @param stream The <code>CSerializableInputStream</code> that will be
     *               read to fill the data of this object.
     * @throws IOException declared for reading the stream
     */
    protected void readBytes(CSerializableInputStream stream)
        throws IOException
    {
        // Length of chunk data is uninitialized, so nothing is read here
    }
    
    /**
     * Converts the internal data to raw bytes and stores them in the byte
     * buffer.
     */
    protected void loadBuffer()
    {
        ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
        CSerializableOutputStream stream =
            new CSerializableOutputStream(b_stream);
        try
        {
            // Bytes are written as they are, with no length prefix, so the buffer is exactly as
            // long as the chunk.
            stream.write(_chunkData);
        }
        catch (IOException exc)
        {
            exc.printStackTrace();
        }
        
        _buf = b_stream.toByteArray();
    }
    
    /**
     *@param chunk_data chunk data
     */
    public void setChunkData(byte[] chunk_data)
    {
        _chunkData = chunk_data;
        _setLength(_chunkData.length);
    }
    
    /**
     *@return the chunk data
     */
    public byte[] getChunkData()
    {
        return _chunkData;
    }
}
