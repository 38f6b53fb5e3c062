package edu.lorvalix.rap.dsserver;

import edu.lorvalix.rap.didss.DsMessage;
import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A message to or from a data server. The header's error field is non-zero in a reply that
 * failed, and the reply may carry error text in ERR_STRING_PART parts.
 */

public class DsServerMsg extends DsMessage implements Serializable
{

  /**
   * Part of NUL-terminated error text.
   */
  public static final int ERR_STRING_PART = 3;

  public DsServerMsg(int msg_type, int msg_subtype)
  {
    super(msg_type, msg_subtype);
  }

  public DsServerMsg(DsMessage msg)
  {
    super(msg);
  }

  public DsServerMsg(CSerializableInputStream stream) throws IOException
  {
    super(stream);
  }

  /**
   * @return the error code of the message; 0 means no error.
   */

  public int getError()
  {
    return _error;
  }

  public void setError(int error)
  {
    _error = error;
  }

  public boolean hasError()
  {
    return getError() != 0;
  }

  /**
   * @return the texts of the message's ERR_STRING_PART parts, in message order.
   */

  public Enumeration getErrorStrings()
  {
    Vector<String> strings = new Vector<String>();
    Enumeration parts = getPartsByType(ERR_STRING_PART);
    while (parts.hasMoreElements())
      strings.addElement(textBeforeNul(((DsMsgPart) parts.nextElement()).getData()));
    return strings.elements();
  }

  /**
   * @return the bytes before the first NUL, or all of them if there is none, as text.
   */

  public static String textBeforeNul(byte[] data)
  {
    int len = 0;
    while (len < data.length && data[len] != 0)
      len++;
    return new String(data, 0, len);
  }

} // end class DsServerMsg
