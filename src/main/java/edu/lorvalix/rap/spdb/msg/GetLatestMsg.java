package edu.lorvalix.rap.spdb.msg;

import java.io.Serializable;

/**
 * An SPDB get request for the latest chunks, within the time margin of the latest time.
 */
public class GetLatestMsg extends GetMsg implements Serializable {

    public GetLatestMsg( String url, SpdbInfo info ) {
        super( url, info, GET_MODE_LATEST );
    }
}
