package edu.lorvalix.rap.dsserver;

/**
 * A message part holding the client IP address, NUL-terminated like UrlPart.
 */

public class ClientIPAddressPart extends ClientHostPart
{

  public ClientIPAddressPart(String value)
  {
    super(5, value);
  }

} // end class ClientIPAddressPart
