package edu.lorvalix.rap.util.time;

import java.io.IOException;
import java.io.InputStream;

/**
 * this interface is implemented by readers that convert from
 * an input stream on ldata to LatestDataInfo objects.
 * So far this includes LatestDataInfoReaderImpl (ascii).
 */

public interface LatestDataInfoReader {


    /**
     * This may be called to get the latest time info for
     * this mount
     * 
     * @param inputStream inputstream where this info is expected
     * for a particular product on a particular mount
     * @param urlToLDataInfoFile url to the underlying ldata info file.
     * may be needed to construct the url to the latest data file
     * given one component of the latest data info -- the data file name
     *
     * @return latest time info
     */
    public LatestDataInfo getLatestTimeInfo(InputStream inputStream,
                                            String urlToLDataInfoFile) throws IOException;

}
