package edu.lorvalix.rap.util.net;

import edu.lorvalix.rap.util.log.LoggerUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Logger;

/**
 * A class for pinging URL via built in JDK functionality.
 *
 */
public class HttpPing 
{
	private static final Logger _log = 
			Logger.getLogger(HttpPing.class.getName());
		
	/** Default timeout in MS */
	private int _connectionTimeoutMs = URLConnectionUtils.DEFAULT_TIMEOUT_MS;
	
	
	
	/**
	 * Do a 'ping' using JDK classesd
	 * @param httpUrl URL to ping
	 * @return ping time in ms
	 * @throws IOException if a problem occurred
	 */
	protected int doPing(URL httpUrl) throws IOException
	{
		InputStream  inputStream = null;
		long timeTaken;
		try {
			long startTime = System.currentTimeMillis();
			// The time covers opening the connection and getting the response stream only; the
			// body is never read. The stream is left unbuffered because it is only closed.
			inputStream = URLConnectionUtils.getInputStream(httpUrl, 
				false, _connectionTimeoutMs);
			timeTaken = System.currentTimeMillis() - startTime; 
		}
		finally {
			// The stream is null when getInputStream threw; that IOException then propagates and
			// there is nothing to close.
			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch (IOException ioe) {
					// A failure on close is only logged, so a ping that got a stream still returns
					// its time.
					LoggerUtils.logStackTrace(_log, ioe);
				}
			}
		}
		return (int) timeTaken;
	}

	
	
	/**
	 * Ping the host specified by the url
	 * @param httpUrl URL to ping
	 * @return the ping time in ms
	 * @throws IOException if a problem occurs
	 */
	public int ping(URL httpUrl) throws IOException
	{
		return ping(httpUrl, false);
	}
	
	
	
	/** 
	 * Ping the host specified by the url. If discardFirst is set, the first
	 * ping is is discarded. This potentially makes for more accurate timings.
	 * @param httpUrl URL to ping
	 * @param discardFirst discard first ping
	 * @return ping time in ms
	 * @throws IOException if a problem occurs
	 */
	public int ping(URL httpUrl, boolean discardFirst) throws IOException 
	{
		// With one try, discardFirst makes two requests and returns only the second one's time.
		return averagePing(httpUrl, 1, discardFirst);
	}
	
	
	/** 
	 * Ping the host specified by url a number of times and return the 
	 * average ping time in ms. If discardFirst is set, the first
	 * ping is is discarded. This potentially makes for more accurate timings.
	 * @param httpUrl URL to ping
	 * @param discardFirst discard first ping
	 * @return ping time in ms
	 * @throws IOException if a problem occurs
	 */
	public int averagePing(URL httpUrl, int numTries, boolean discardFirst) 
		throws IOException 
	{
		// A null URL fails here with a NullPointerException, not IllegalArgumentException.
		if (!validHttpURL(httpUrl)) {
			throw new IllegalArgumentException("Expecting HTTP URL, got " + httpUrl);
		}
		
		if (numTries < 1) {
			throw new IllegalArgumentException("The number of tries must be at least 1");
		}
		
		long totalPingTime = 0;
		
		// If discarding 1st ping, add an extra one to # of pings.
		int numPings = numTries;
		// For example, numTries 5 with discardFirst makes 6 requests; the first is left out and
		// the total is divided by 5.
		if (discardFirst) {
			numPings++;
		}
		
		// Ping numPings or numPings + 1 times.
		for (int i=0 ; i < numPings ; i++) {
			// Any IOException ends the whole run; no partial average is returned.
			int curPing = doPing(httpUrl);
			_log.finest("Ping " + (i+1) + ": " + curPing + " ms");
			
			// If about to discard the first ping, don't add this to the
			// total. Otherwise, add it.
			if (!((i == 0) && (discardFirst))) {
				totalPingTime += curPing;
			}
		}
		
		// Normalize the average.
		int averagePingTime = Math.round((float) totalPingTime / numTries); 
		return averagePingTime;
	}
	

	public static boolean validHttpURL(URL url)
	{
		// The match is exact against "http", so https URLs are rejected.
		return url.getProtocol().equals("http");
	}
	
	
	
	
	public void setConnectionTimeoutMs(int timeout)
	{
		// Zero passes this check; URLConnection treats a zero timeout as no timeout.
		if (timeout < 0) {
			throw new IllegalArgumentException("Timeout may not be less than 0");
		}
		_connectionTimeoutMs = timeout;
	}
	
	
	public int getConnectionTimeoutMs()
	{
		return _connectionTimeoutMs;
	}

	
	
	public static void main(String[] args)
	{
		String urlStr = "http://host1.example";
		try {
			URL url = new URL(urlStr);
			HttpPing pinger = new HttpPing();
			int ping = pinger.averagePing(url, 5, true);
			
			_log.info("Ping to " +  url + " was " + ping + " ms");
			
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
