/*
 * Wraps one reply message part whose data type must be the error-string type, and gives its buffer
 * back as text.
 */
package edu.lorvalix.rap.spdb.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.dsserver.DsServerMsg;

import java.io.Serializable;

/**
 * Part of type SpdbMsg.ERROR_STRING_PART: NUL-terminated error text.
 */
public class ErrorStringPart extends DsMsgPart implements Serializable {

    public ErrorStringPart( DsMsgPart msg_part ) throws IllegalArgumentException {
        super( msg_part );
        // A part of any other type fails here with IllegalArgumentException instead of being read
        // as text.
        if ( msg_part.getDataType() != SpdbMsg.ERROR_STRING_PART )
            throw new IllegalArgumentException( "msg_part must have data type " + SpdbMsg.ERROR_STRING_PART );
    }

    public String getErrorString() {
        return DsServerMsg.textBeforeNul( _buf );
    }
}
