package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.util.geo.LonLatRect;

/**
 * A utility class used to store and pass necessary underlying data between
 * threads when performing a "smart zoom".
 */
class SmartZoomParam {
    /**
     * The fields are final, so a param can be handed to another thread without being reassigned.
     */
    public final LonLatRect llRect;
    public final String url;

    public SmartZoomParam(LonLatRect llRect, String url) {
        this.llRect = llRect;
        this.url = url;
    }
}
