package edu.lorvalix.rap.util.misc;

import edu.lorvalix.rap.util.log.LoggerUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

public class URLUtils
{

  /**
   * Our class logger instance.
   */
  private static final Logger _log = Logger.getLogger(URLUtils.class.getName());

  /**
   * Create a java.net.URL instance out of the given location String.  The location can
   * be a standard URL if it contains the separator symbol ":/", such as http://www.yahoo.com,
   * or it can be just a mere file name, such as "xyz.html", in which case it will be looked
   * up on the local filesystem or in the jar file that contains this class.  If the location is
   * not found, an exception is thrown.
   *
   */
  public static URL getURL(String location)
          throws MalformedURLException, FileNotFoundException
  {
    // Location contains a valid URL symbol, so let the URL parser do the work for us
    if (location.indexOf(":/") != -1) {
      // Anything containing ":/" goes straight to the URL parser and is never looked up as a file.
      return new URL(location);
    }

    // First try to see if it is somehow on the class path
    {
      // A failed class path lookup is logged and the method falls through to the filesystem check.
      try {
        URL fileUrl = URLUtils.class.getClassLoader().getResource(location);
        if (fileUrl != null) {
          return fileUrl;
        }
      } catch (Throwable t) {
        LoggerUtils.logStackTrace(_log, t);
      }
    }
    // Not on the class path, so assume it is coming from the real filesystem
    URL fileUrl = new URL("file", null, 0, location);
    // A relative location is resolved against the process working directory.
    if (new File(location).exists()) {
      return fileUrl;
    } else {
      throw new FileNotFoundException("Location '" + location + "' not found on local filesystem or in a JAR file");
    }
  }

  /**
   * Get just the name of the file, given the URL.  It parses and
   * removes anything before the final "/".
   *
   */
  public static String getFileName(URL url)
  {
    // getFile keeps any query, so "/a/b.html?x=1" gives "b.html?x=1". A path ending in "/" gives
    // "".
    String theFileName = url.getFile();
    int indexOfLastSeparator = theFileName.lastIndexOf("/");
    if (indexOfLastSeparator != -1) {
      theFileName = theFileName.substring(indexOfLastSeparator + 1,
                                          theFileName.length());
    }
    return theFileName;
  }

  /**
   * Every occurrence of "file:" is removed, so "file:/tmp/a.txt" becomes "/tmp/a.txt" and
   * "jar:file:/x.jar!/a" becomes "jar:/x.jar!/a".
   */
  public static String getCleanString(URL url)
  {
    String urlStr = url.toString();
    // Remove protocol so path looks familiar regardless of context
    urlStr = urlStr.replace("file:", "");
    return urlStr;
  }

}
