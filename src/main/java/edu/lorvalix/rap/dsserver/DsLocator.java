package edu.lorvalix.rap.dsserver;

import edu.lorvalix.rap.didss.DsUrl;

/**
 * Finds where a data server listens when its URL names no port.
 */

public class DsLocator
{

  /**
   * @return the default port of the server for the URL's protocol: MDV 5440, SPDB 5441,
   *         latest-data info 5442; 0 for any other protocol.
   */

  public static int getDefaultPort(DsUrl url)
  {
    String protocol = url.getProtocol();
    if (protocol.equals("mdvp"))
      return 5440;
    if (protocol.equals("spdbp"))
      return 5441;
    if (protocol.equals("ldatap"))
      return 5442;
    return 0;
  }

} // end class DsLocator
