package edu.lorvalix.rap.spdb.msg;

import java.io.Serializable;
import java.util.Date;

/**
 * An SPDB get request for the first chunks at or before the request time, within the time margin.
 */
public class GetFirstBeforeMsg extends GetMsg implements Serializable {

    public GetFirstBeforeMsg( String url, SpdbInfo info ) {
        super( url, info, GET_MODE_FIRST_BEFORE );
    }

    /**
     * @param request_time the request time
     * @param time_margin  the time margin in seconds
     * @param data_type    the data type to match, 0 for all
     */
    public GetFirstBeforeMsg( String url, Date request_time, int time_margin, int data_type ) {
        this( url, _makeInfo( request_time, time_margin, data_type ) );
    }

    private static SpdbInfo _makeInfo( Date request_time, int time_margin, int data_type ) {
        SpdbInfo info = new SpdbInfo();
        info.setRequestTime( request_time );
        info.setTimeMargin( time_margin );
        info.setDataType( data_type );
        return info;
    }
}
