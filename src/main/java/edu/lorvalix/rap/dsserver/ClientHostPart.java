package edu.lorvalix.rap.dsserver;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * A message part holding the client host name, NUL-terminated like UrlPart.
 */

public class ClientHostPart extends DsMsgPart implements Serializable
{

  private String _value;

  public ClientHostPart(String value)
  {
    this(4, value);
  }

  /**
   * A NUL-terminated string part of the given type (ClientIPAddressPart, ClientUserPart).
   */
  protected ClientHostPart(int type, String value)
  {
    super(type, 0);
    _value = value;
    _setLength(_value.length() + 1);
  }

  @Override
  protected void loadBuffer()
  {
    ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
    try
    {
      new CSerializableOutputStream(b_stream).writeString(_value, getLength());
    }
    catch(IOException exc) { exc.printStackTrace(); }
    _buf = b_stream.toByteArray();
  }

} // end class ClientHostPart
