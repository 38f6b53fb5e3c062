package edu.lorvalix.rap.dsserver;

import edu.lorvalix.rap.didss.DsMsgPart;

import java.io.Serializable;

/**
 * A message part holding the client host name, NUL-terminated like UrlPart.
 */

public class ClientHostPart extends DsMsgPart implements Serializable
{

  public ClientHostPart(String value)
  {
    this(4, value);
  }

  /**
   * A NUL-terminated string part of the given type (ClientIPAddressPart, ClientUserPart).
   */
  protected ClientHostPart(int type, String value)
  {
    super(type, (value + '\0').getBytes());
  }

} // end class ClientHostPart
