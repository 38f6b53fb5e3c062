package edu.lorvalix.rap.didss;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * One part of a DsMessage: a data type, a length and the part's bytes. Subclasses keep their own
 * fields and turn them into _buf in loadBuffer(), which DsMessage calls before the part is sent.
 */
public class DsMsgPart implements Serializable
{

  /**
   * The part's bytes. A part read from a stream holds exactly its length in bytes.
   */
  protected byte[] _buf;

  private int _dataType;

  private int _length;

  /**
   * Offset of the data from the start of the message, set by DsMessage.setPartOffsets().
   */
  int _offset;

  /**
   * Construct a part of the given type and length; the buffer starts zeroed.
   *
   * @param data_type  The part's data type.
   * @param length     The part's length in bytes.
   */

  public DsMsgPart(int data_type, int length)
  {
    _dataType = data_type;
    _length = length;
    _buf = new byte[length];
  }

  /**
   * Construct a part holding the given bytes.
   *
   * @param data_type  The part's data type.
   * @param data       The part's bytes, used as they are.
   */

  public DsMsgPart(int data_type, byte[] data)
  {
    _dataType = data_type;
    _length = data.length;
    _buf = data;
  }

  /**
   * Construct a part with the type, length and bytes of another.
   *
   * @param msg_part  The source part.
   */

  public DsMsgPart(DsMsgPart msg_part)
  {
    _dataType = msg_part._dataType;
    _length = msg_part._length;
    _buf = msg_part._buf;
  }

  protected void _setLength(int length)
  {
    _length = length;
  }

  public int getLength()
  {
    return _length;
  }

  public int getDataType()
  {
    return _dataType;
  }

  public byte[] getData()
  {
    return _buf;
  }

  /**
   * Load _buf from the part's fields. Subclasses that keep their data in fields override this.
   */

  protected void loadBuffer()
  {
  }

  public void print(PrintStream stream)
  {
    stream.println("   data type = " + _dataType);
    stream.println("   length = " + _length);
  }

} // end class DsMsgPart
