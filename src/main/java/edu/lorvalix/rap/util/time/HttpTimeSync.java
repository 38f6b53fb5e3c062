package edu.lorvalix.rap.util.time;

import edu.lorvalix.rap.util.log.LoggerUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Synchronize time with an web server, which returns time in ms from the
 * epoch in a BufferedReader object.
 */

public class HttpTimeSync extends TimeSync {

    private static final Logger _log =
        Logger.getLogger(HttpTimeSync.class.getName());

    private URL _url;

    // valid time window in seconds
    private int _validTimeWindowSecs = 0;

    // timeout in milliseconds
    private int _connectionTimeoutMs = 30000;
    
    /**
     * Creates an HttpTimeSync object. You must call setUrl(URL)
     * and setValidTimeWindowSecs(int) later.
     */
    public HttpTimeSync() {
	// 60 goes to TimeSync. The window kept in this class stays 0 until setValidTimeWindowSecs is
	// called.
	super(60);
    }
    
    public HttpTimeSync(URL url, int validTimeWindowSecs) {
        super(validTimeWindowSecs);
        _validTimeWindowSecs = validTimeWindowSecs;
        setUrl(url);
    }

    /**
     * Gets the Date remote object from the time server.
     * this must be called before isLocalTimeSynced will be useful.
     */
    @Override
    public Date getRemoteTime() throws IOException {
	BufferedReader bufReader = null;
        Date remoteTime = null;
        try {
            // Throws NullPointerException when no URL has been set. Connect and read share one
            // timeout, and 0 means wait indefinitely.
            URLConnection con = _url.openConnection();
            con.setReadTimeout(_connectionTimeoutMs);
            con.setConnectTimeout(_connectionTimeoutMs);
            InputStream is = con.getInputStream();
            InputStreamReader reader = new InputStreamReader(is);
            bufReader = new BufferedReader(reader);
            String line = bufReader.readLine();
            // The first line of the body must be a decimal millisecond count. An empty body gives
            // null here, and that or any non-numeric text throws NumberFormatException.
            long remoteMs = Long.parseLong(line);
            remoteTime = new Date(remoteMs);
            is.close();
        } finally {
            // Closing the reader also closes the stream. A failure on close is only logged, so it
            // never replaces an exception from the fetch.
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
        }
        return remoteTime;
    }

    /**
     * set the url of the time server returning Date info in ms from epoch
     */
    public void setUrl(URL url) {
        _url = url;
    }

    public String getUrlString() {
        if (_url == null) {
            return null;
        }
        return _url + "";
    }

    /**
     * Sets the url of the time server as a string
     */
    public void setUrlString(String urlString) {
	// A malformed string leaves the previous URL in place and only prints the stack trace.
	try {
	    _url = new URL(urlString);
	} catch (MalformedURLException mue) {
	    mue.printStackTrace();
	}
    }
    

    @Override
    public void setValidTimeWindowSecs(int secs) {
        super.setValidTimeWindowSecs(secs);
        _validTimeWindowSecs = secs;
    }

    @Override
    public int getValidTimeWindowSecs() {
        return _validTimeWindowSecs;
    }
    
    public void setConnectionTimeoutMs(int timeout) {
        // 0 is accepted and disables the timeout for both connect and read.
        if (timeout < 0) {
            throw new IllegalArgumentException("Timeout may not "
                                               + "be less than 0");
        }
        _connectionTimeoutMs = timeout;
    }

    public int getConnectionTimeoutMs() {
        return _connectionTimeoutMs;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Cur time is " + System.currentTimeMillis());
        HttpTimeSync sync =
            new HttpTimeSync(new URL("http://time.example/time.php"),
                             400);
        // Local minus remote time in ms; a positive value means the local clock is ahead.
        System.out.println("Difference is " + (new Date().getTime()
                                               - sync.getRemoteTime().getTime()));
        System.out.println(sync.isLocalTimeSynced());
    }
}
