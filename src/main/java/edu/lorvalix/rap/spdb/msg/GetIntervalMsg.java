package edu.lorvalix.rap.spdb.msg;

import java.io.Serializable;

/**
 * An SPDB get request for the chunks valid between the start and end times.
 */
public class GetIntervalMsg extends GetMsg implements Serializable {

    public GetIntervalMsg( String url, SpdbInfo info ) {
        super( url, info, GET_MODE_INTERVAL );
    }
}
