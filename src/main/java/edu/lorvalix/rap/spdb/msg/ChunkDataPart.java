package edu.lorvalix.rap.spdb.msg;

import edu.lorvalix.rap.didss.DsMsgPart;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Part of type SpdbMsg.CHUNK_DATA_PART: the data of all chunks, at the offsets their references
 * give.
 */
public class ChunkDataPart extends DsMsgPart implements Serializable {

    public ChunkDataPart( DsMsgPart msg_part ) throws IllegalArgumentException {
        super( msg_part );
        if ( msg_part.getDataType() != SpdbMsg.CHUNK_DATA_PART )
            throw new IllegalArgumentException( "msg_part must have data type " + SpdbMsg.CHUNK_DATA_PART );
    }

    /**
     * @return a copy of the length bytes at offset
     * @throws IndexOutOfBoundsException if they lie outside the part
     */
    public byte[] getData( int offset, int length ) {
        if ( offset < 0 || length < 0 || offset + length > _buf.length )
            throw new IndexOutOfBoundsException( "chunk at " + offset + ", length " + length +
                                                 " lies outside data of length " + _buf.length );
        return Arrays.copyOfRange( _buf, offset, offset + length );
    }
}
