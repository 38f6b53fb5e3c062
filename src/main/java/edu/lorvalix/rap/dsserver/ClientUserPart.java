package edu.lorvalix.rap.dsserver;

/**
 * A message part holding the client user name, NUL-terminated like UrlPart.
 */

public class ClientUserPart extends ClientHostPart
{

  public ClientUserPart(String value)
  {
    super(6, value);
  }

} // end class ClientUserPart
