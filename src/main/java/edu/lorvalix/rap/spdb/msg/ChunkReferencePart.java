package edu.lorvalix.rap.spdb.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.spdb.ChunkReference;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Part of type SpdbMsg.CHUNK_REF_PART: one ChunkReference per chunk, back to back.
 */
public class ChunkReferencePart extends DsMsgPart implements Serializable {

    public ChunkReferencePart( DsMsgPart msg_part ) throws IllegalArgumentException {
        super( msg_part );
        if ( msg_part.getDataType() != SpdbMsg.CHUNK_REF_PART )
            throw new IllegalArgumentException( "msg_part must have data type " + SpdbMsg.CHUNK_REF_PART );
    }

    /**
     * @param index the chunk number, from 0
     * @return the reference of that chunk
     * @throws IOException if the part holds no reference with that number
     */
    public ChunkReference getHeader( int index ) throws IOException {
        CSerializableInputStream stream = new CSerializableInputStream( new ByteArrayInputStream(
            _buf, index * ChunkReference.NUM_BYTES, ChunkReference.NUM_BYTES ) );
        ChunkReference ref = new ChunkReference();
        ref.readCSerial( stream );
        return ref;
    }
}
