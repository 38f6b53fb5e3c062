package edu.lorvalix.rap.util.net;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Utilities for URLConnections
 *
 */
public class URLConnectionUtils 
{

	/** Do *not* keep a connection alive */
	public static final boolean KEEP_ALIVE_FALSE = false;
	
	/** DO keep a connection alive */
	public static final boolean KEEP_ALIVE_TRUE = true;
	
	/**
	 * Value sent in the Connection header when keepAlive is false.
	 */
	protected static final String CLOSE_STR = "close";
	/**
	 * Value sent in the Connection header when keepAlive is true.
	 */
	protected static final String KEEP_ALIVE_STR = "Keep-Alive"; 
	
	/** Input stream is wrapped in a BufferedInputStream; used with
	 * {@link #getInputStream} for the <code>bufferInputStream</code> param*/
	public static final boolean BUFFERED_STREAM_TRUE = true;
	
	/** Input stream is *not* wrapped in a BufferedInputStream; used with
	 * {@link #getInputStream} for the <code>bufferInputStream</code> param */
	public static final boolean BUFFERED_STREAM_FALSE = false;
	
	/** 
	 * The default connection and read timeout. See 
	 * {@link #getInputStream}. 
	 */
	public static final int DEFAULT_TIMEOUT_MS = 30000;
	
	
	
	/**
	 * Gets an InputStream from the URL. This uses flags which
	 * 
	 * <ul><li>make the data stream be wrapped in a BufferedInputStream obect</li>
	 * <li>close the connection after the data is transmitted</li>
	 * <li>set a timeout of {@link #DEFAULT_TIMEOUT_MS} on the connection</li></ul>
	 * 
	 * @param url URL to use
	 * 
	 * @throws IOException if a problem occurs
	 * @throws NullPointerException if the URL is null
	 */
	public static InputStream getInputStream(URL url) throws IOException 
	{
		return getInputStream(url, BUFFERED_STREAM_TRUE, KEEP_ALIVE_FALSE,
			DEFAULT_TIMEOUT_MS); 
	}
	
	
	/**
	 * Gets an InputStream from the URL. This uses more flexible flags which 
	 * make the result input stream wrapped in a BufferedInputStream obect or
	 * not, as appropriate.
	 * 
	 * @param url URL to use
	 * @param bufferInputStream if true the result of the call is wrapped in
	 * a BufferedInputStream
	 * @param connectionTimeoutMs timeout on connection in ms
	 * 
	 * @throws IOException if a problem occurs
	 * @throws NullPointerException if the URL is null
	 */
	public static InputStream getInputStream(URL url, boolean bufferInputStream,
		int connectionTimeoutMs) throws IOException 
	{
		return getInputStream(url, bufferInputStream, KEEP_ALIVE_FALSE, 
			connectionTimeoutMs);
	}
	
	
	
	
	/**
	 * Gets an InputStream from the URL. This uses the most flexible and 
	 * exacting flags.
	 * <p>
	 * Request properties are set on the connection; the User-Agent is only
	 * set if the URLConnection is a subclass of HttpURLConnection.
	 * <dl><dt><b>Request Properties</b></dt><br/>
	 *     <dd>HTTP: <code>User-Agent</code> is set from the system properties,</dd>
	 *     <dd><code>Connection</code> is set based on <code>keepAlive</code></dd></dl>
	 * 
	 * <p>
	 * The request stream is opened with the given connection properties:
	 * <dl><dt><b>URL Connection Properties</b></dt>
	 *     <dd><code>connectionTimeout</code> is set to the given value.</dd>
	 *     <dd><code>readTimeout</code> is set to the given value.</dd>
	 *     </dl>
	 * 
	 * @param url URL to use
	 * @param bufferInputStream if true the result of the call is wrapped in
	 * a BufferedInputStream
	 * @param keepAlive if true, the connection is kept open after the request stream 
	 * is open. This information is used presumably by the server.
	 * @param connectionTimeoutMs timeout on connection in ms
	 * 
	 * @throws IOException if a problem occurs
	 * @throws NullPointerException if the URL is null
	 */
	public static InputStream getInputStream(URL url, boolean bufferInputStream,
		boolean keepAlive, int connectionTimeoutMs) throws IOException
	{
		// Checked here so a null URL fails with this message before any connection is attempted.
		if (url == null) {
			throw new NullPointerException("URL cannot be null");
		}
		InputStream is = getInputStreamCore(url, keepAlive, connectionTimeoutMs);
		if (bufferInputStream) {
			// Closing the returned wrapper also closes the underlying connection stream.
			return new BufferedInputStream(is);
		}
		else {
			return is;
		}
	}
	
	
	/*
	 * Performs the actual work. Called by more public methods to provide 
	 * the InputStream
	 */
	private static InputStream getInputStreamCore(URL url, boolean keepAlive,
		 int connectionTimeoutMs) throws IOException
	{
		// openConnection does not contact the host yet. Request properties and timeouts only take
		// effect if they are set before getInputStream below.
		URLConnection con = url.openConnection();
		
		// Set the Connection header, and possibly other 
		// properties as noted in comment above.
		{
			if (keepAlive) {
				con.setRequestProperty("Connection", KEEP_ALIVE_STR);
			}
			else {
				con.setRequestProperty("Connection", CLOSE_STR);
			}
			
		
			// Make connection and read timeouts consistent. Note that we do 
			// *not* allow different values for connection and read timeouts.
			con.setConnectTimeout(connectionTimeoutMs);
			// The one value serves as both connect and read timeout. Zero means wait indefinitely;
			// URLConnection rejects a negative value with IllegalArgumentException.
			con.setReadTimeout(connectionTimeoutMs);

			// Set the user agent, falling back to the VM name and version
			// if it is not specified on this system as a property.
			if (con instanceof HttpURLConnection) {
				String httpAgent = System.getProperty("http.agent");
				if (httpAgent == null) {
					// Name and version are joined with no separator; a name "X" and version "1.0"
					// give "X1.0".
					httpAgent = System.getProperty("java.vm.name") +
						System.getProperty("java.vm.version");
				}
				con.setRequestProperty("User-Agent", httpAgent);
			}
		}
			
		// This call sends the request. For HTTP, an error status code makes it throw an
		// IOException instead of returning a stream.
		return con.getInputStream();
	}
	
	
	
	/*
	 * For testing
	 */
	public static void main(String[] args)
	{
		new URLConnectionUtils();
		
		try {
			URL url = new URL("http://www.google.com");
			long t1 = System.currentTimeMillis();
			
			int NUM_TRIES = 10;
			String line = null;
			
			for (int i=0 ; i < NUM_TRIES ; i++) {
				System.out.println(i + ": ");
				InputStream is = 
					URLConnectionUtils.getInputStream(url, BUFFERED_STREAM_TRUE, 
						KEEP_ALIVE_FALSE, DEFAULT_TIMEOUT_MS);
			
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				// The whole body is read, so the timing includes the transfer as well as the
				// connect.
				while ((line = reader.readLine()) != null) {
				}
				is.close();
				
				try {
					// The 2 s pause on each pass adds about 20 s to the first total. The second
					// loop has no pause.
					Thread.currentThread().sleep(2000);
				}
				catch (InterruptedException ignore) {
					
				}
			}
			
			System.out.println("Connect took "  + 
				(System.currentTimeMillis() - t1) + " ms");
			
			t1 = System.currentTimeMillis();
			
			for (int i=0 ; i < NUM_TRIES ; i++) {
				InputStream is = 
					URLConnectionUtils.getInputStream(url, BUFFERED_STREAM_TRUE, 
						KEEP_ALIVE_FALSE, DEFAULT_TIMEOUT_MS);
			
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				while ((line = reader.readLine()) != null) {
				}
				is.close();
			}
			System.out.println("Connect took "  + 
				(System.currentTimeMillis() - t1) + " ms");
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
