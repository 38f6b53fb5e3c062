package edu.lorvalix.rap.spdb.msg;

import java.io.Serializable;

/**
 * An SPDB get request for the chunks valid at the request time.
 */
public class GetValidMsg extends GetMsg implements Serializable {

    public GetValidMsg( String url, SpdbInfo info ) {
        super( url, info, GET_MODE_VALID );
    }
}
