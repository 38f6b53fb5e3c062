package edu.lorvalix.rap.spdb.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;

import java.io.Serializable;

/**
 * An SPDB get request: the GET subtype, the get mode, the URL part and the SpdbInfo part holding
 * the request times, margin and data types. Subclasses fix the mode.
 */
public class GetMsg extends SpdbMsg implements Serializable {

    protected GetMsg( String url, SpdbInfo info, int get_mode ) {
        super( GET_SUBTYPE );
        setMode( get_mode );
        addPart( new SpdbUrlPart( url ) );
        addPart( new DsMsgPart( INFO_PART, info.getBytes() ) );
    }

    /**
     * Limit the request to chunks inside the given area.
     */
    public void addHorizLimitsPart( OrientedLonLatArea limits ) {
        addPart( new SpdbHorizLimitsPart( limits ) );
    }
}
