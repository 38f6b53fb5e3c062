package edu.lorvalix.rap.spdb.msg;

import java.io.Serializable;

/**
 * An SPDB get request for the chunks closest to the request time, within the time margin.
 */
public class GetClosestMsg extends GetMsg implements Serializable {

    public GetClosestMsg( String url, SpdbInfo info ) {
        super( url, info, GET_MODE_CLOSEST );
    }
}
