package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.ChunkHdr;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Used to read chunk-header part of an MDV message
 *
 */
public class ChunkHeaderPart extends DsMsgPart implements Serializable
{
    private ChunkHdr _chunkHeader;
    
    /**
     * Constructor for writing a file from the server that is being retrieved
     * by the client.
     *
     * @param chunk_hdr the <code>ChunkHdr</code> containing chunk information
     *
     */
    public ChunkHeaderPart(ChunkHdr chunk_hdr)
    {
        // Type 50530 marks a chunk header; the reading constructor rejects any other type.
        super(MdvMsg.CHUNK_HEADER_PART, 0);
        setChunkHeader(chunk_hdr);
    }
    
    /**
     * Constructor for reading from a general DsMsgPart which is assumed to
     * contain a chunk header part.
     *
     * @param msg_part msg_part containing chunk header
     * @throws IllegalArgumentException thrown if the msg_part is not a chunk
     *         header part.
     */
    public ChunkHeaderPart(DsMsgPart msg_part) throws IllegalArgumentException
    {
        super(msg_part);
        if(msg_part.getDataType() != MdvMsg.CHUNK_HEADER_PART)
        {
            throw new
                IllegalArgumentException("msg_part must have data type 50530");
        }
        
        CSerializableInputStream stream =
            new CSerializableInputStream(new ByteArrayInputStream(_buf));
        try
        {
            readBytes(stream);
        }
        catch(IOException exc)
        {
            // A read failure means the part cannot be used, so construction fails.
            throw new IllegalArgumentException(
                "msg_part chunk header could not be read", exc);
        }
    }

    /**
     * Handles the read of byte stream converting information to internal types
     *
     * @param stream The <code>CSerializableInputStream</code> that will be
     *               read to fill the data of this object.
     *
     * @throws IOException When stream cannot be read
     */
    protected void readBytes(CSerializableInputStream stream)
        throws IOException
    {
        _chunkHeader = new ChunkHdr();
        stream.readObject(_chunkHeader);
        // The part length is the header's serialized size, not the size of _buf.
        _setLength(_chunkHeader.getStreamBytes());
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
            // The buffer holds exactly one serialized header, so its size matches getStreamBytes.
            stream.writeObject(_chunkHeader);
        }
        catch(IOException exc)
        {
            exc.printStackTrace();
        }
        _buf = b_stream.toByteArray();
    }
    
    /**
     * The length follows the header's stream size. A null header throws NullPointerException.
     */
    public void setChunkHeader(ChunkHdr chunk_hdr)
    {
        _chunkHeader = chunk_hdr;
        _setLength(_chunkHeader.getStreamBytes());
    }
}
