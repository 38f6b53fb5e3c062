package edu.lorvalix.rap.util.time;

import edu.lorvalix.rap.util.log.LoggerUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * this class retrieves latest time info for a product by looking for
 * an ascii file on the peer
 */

public class LatestDataInfoReaderImpl implements LatestDataInfoReader {

    private static final Logger _log =
        Logger.getLogger(LatestDataInfoReaderImpl.class.getName());

    public static final String TRUE = "1";
    public static final String FALSE = "0";
    
    @Override
    public LatestDataInfo getLatestTimeInfo(InputStream is,
                                            String urlToLDataInfoFile) throws IOException {

        LatestDataInfo info = null;
        BufferedReader bufReader = null;
        
        try {
            bufReader = new BufferedReader(new InputStreamReader(is));
            // Expected layout, one item per line: unix seconds (only the first space-separated
            // token is read), file extension, writer, data file name, lead flag, and then lead
            // seconds only when the flag is "1". A missing line gives null and a
            // NullPointerException.
            String line = bufReader.readLine();

            // time is unix seconds
            StringTokenizer tokenizer = new StringTokenizer(line, " ");
            String unixTime = tokenizer.nextToken();
            // Seconds are widened to long before multiplying, so large times do not overflow.
            Date validTime = new Date(Long.parseLong(unixTime) * 1000);

            String fileExt = bufReader.readLine();
            String writer = bufReader.readLine();

            // read in the file name
            String filename = bufReader.readLine();

            String urlStr = urlToLDataInfoFile;
            String separator = "/";
            // File URLs are split on the last platform separator or '/', others on '/'. Everything
            // up to the last separator is kept and the file name appended: ".../d/latest_data_info"
            // with "a.nc" gives ".../d/a.nc". With no separator only the file name remains.
            if (urlToLDataInfoFile.startsWith("file")) {
                separator = System.getProperty("file.separator");
            }
            int lastSeparatorIndex = Math.max(urlStr.lastIndexOf(separator),
                                              urlStr.lastIndexOf('/'));
            URL urlToFile = new URL(urlStr.substring(0,lastSeparatorIndex + 1)
                                    + filename);

            String leadTimeUsedStr = bufReader.readLine();
            boolean leadTimeUsed = false;
            int leadTimeSecs = 0;
            // Any flag other than "1" means no lead time, and no further line is read.
            if (leadTimeUsedStr.equals(TRUE)) {
                leadTimeUsed = true;
                leadTimeSecs = Integer.parseInt(bufReader.readLine());
            }

            info = new LatestDataInfo(urlToFile, validTime);
            info.setFileExtension(fileExt);
            info.setFileCreator(writer);
            info.setUserInfo1(filename); // use data file name for user info
            info.setUserInfo2(writer);
            // Gen time is always set, and equals valid time when there is no lead.
            info.setGenTime(validTime, leadTimeSecs); // note that if gen time is equal
            // to valid time, there is no lead time
        } finally {

            try {
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
        }
        
        return info;
    }
}
