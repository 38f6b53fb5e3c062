package edu.lorvalix.rap.util118.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** 
 * A class that contains convenience methods for HTTP requests via URLConnections 
 *
 */
public class URLConnectionUtils {

	private URLConnectionUtils() {
	}

	/**
	 * 
	 * @param url the URL from which to get a stream
  	 * @param returnBuffered return a BufferedInputStream wrapping a stream from
  	 *        an InputStream object if &quot;true&quot;, otherwise, return the
  	 *        stream object
  	 * 
	 * @param keepAlive if <code>true</code>, request a persistent connection by setting 
	 * 		  the header field "Connection" to "Keep-Alive"; else, explicitly close the 
	 * 		  connection by setting the header field "Connection" to "close". 
	 * @return the connection's input stream
	 * @throws IOException if the connection cannot be opened or read
	 */
	public static InputStream getInputStream(URL url, boolean returnBuffered, boolean keepAlive) throws IOException {
		URLConnection con =	url.openConnection();
		if (!keepAlive) {
			con.setRequestProperty("Connection", "close");
		} else {
			con.setRequestProperty("Connection", "Keep-Alive");
		}
		if (returnBuffered) {
			return new BufferedInputStream(con.getInputStream());
		} else {
			return con.getInputStream();
		}
	}
	
	/**	 
  	 * Return a stream from an InputStream object pointed to by this
  	 * object's URL. Does not put the keep-alive
  	 * header property in the HTTP request
	 * @param url the URL from which to get a stream
  	 * @param returnBuffered return a BufferedInputStream wrapping
  	 * 	      a stream from an InputStream object if &quot;true&quot;,
  	 *        otherwise, return the given object
  	 * @return InputStream
	 * @throws IOException
  	 */
	public static InputStream getInputStreamNoKeepAlive(URL url, boolean returnBuffered) throws IOException {
		return getInputStream(url,returnBuffered, false);
	}
	
	/**	 
  	 * Return a stream from an InputStream object pointed to by this
  	 * object's URL. Does not put keep-alive in HTTP request
  	 * header.
	 * @param url the URL from which to get a stream
  	 * @return InputStream
	 * @throws IOException
  	 */
	public static InputStream getInputStreamNoKeepAlive(URL url) throws IOException {
		return getInputStream(url,false, false);
	}

}
