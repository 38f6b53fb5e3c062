package edu.lorvalix.rap.didss;

import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A message of typed parts, as sent to and from the data servers.
 * <p>
 * Layout on the wire, every int 32-bit big-endian:
 * <pre>
 *   header, 8 ints:   type, subtype, mode, flags, category, error, nParts, msgLen
 *                     (msgLen = bytes in the whole message, header included)
 *   nParts x 4 ints:  part type, offset, length, 0
 *                     (offset = from the start of the message to the part's data)
 *   part data:        in part order, each zero-padded to a multiple of 8 bytes
 * </pre>
 * Parts are told apart only by their type; a type may repeat and a part may be empty. The
 * message delimits itself, so one stream can carry several in turn.
 */
public class DsMessage implements Serializable
{

  private static final int HEADER_INTS = 8;
  private static final int PART_HEADER_INTS = 4;

  private int _type;
  private int _subType;
  private int _mode;
  protected int _flags;
  private int _category;
  protected int _error;

  private Vector<DsMsgPart> _parts = new Vector<DsMsgPart>();

  public DsMessage(int type, int subtype)
  {
    _type = type;
    _subType = subtype;
  }

  /**
   * Construct a copy sharing the header values and the parts of another message.
   */

  public DsMessage(DsMessage msg)
  {
    _type = msg._type;
    _subType = msg._subType;
    _mode = msg._mode;
    _flags = msg._flags;
    _category = msg._category;
    _error = msg._error;
    _parts.addAll(msg._parts);
  }

  /**
   * Read one message from the stream.
   */

  public DsMessage(CSerializableInputStream stream) throws IOException
  {
    _type = stream.readInt();
    _subType = stream.readInt();
    _mode = stream.readInt();
    _flags = stream.readInt();
    _category = stream.readInt();
    _error = stream.readInt();
    int n_parts = stream.readInt();
    int msg_len = stream.readInt();
    int hdr_len = (HEADER_INTS + PART_HEADER_INTS * n_parts) * 4;
    if (n_parts < 0 || msg_len < hdr_len)
      throw new IOException("bad message header: " + n_parts + " parts, length " + msg_len);

    byte[] body = new byte[msg_len - HEADER_INTS * 4];
    stream.readFully(body);
    CSerializableInputStream part_hdrs =
      new CSerializableInputStream(new ByteArrayInputStream(body));
    for (int i = 0; i < n_parts; i++)
    {
      int part_type = part_hdrs.readInt();
      int offset = part_hdrs.readInt() - HEADER_INTS * 4;
      int length = part_hdrs.readInt();
      part_hdrs.readInt();
      if (offset < hdr_len - HEADER_INTS * 4 || length < 0 || offset + length > body.length)
        throw new IOException("part " + i + " of type " + part_type + " lies outside the message");
      byte[] data = new byte[length];
      System.arraycopy(body, offset, data, 0, length);
      _parts.addElement(new DsMsgPart(part_type, data));
    }
  }

  public void addPart(DsMsgPart part)
  {
    _parts.addElement(part);
  }

  /**
   * @return the parts of the given type, in message order.
   */

  public Enumeration getPartsByType(int data_type)
  {
    Vector<DsMsgPart> found = new Vector<DsMsgPart>();
    for (DsMsgPart part : _parts)
    {
      if (part.getDataType() == data_type)
        found.addElement(part);
    }
    return found.elements();
  }

  public boolean partExists(int data_type)
  {
    return getPartsByType(data_type).hasMoreElements();
  }

  /**
   * Load every part's buffer from its fields and lay the parts out after the headers. write()
   * does this itself.
   *
   * @return the length of the whole message, in bytes.
   */

  public int setPartOffsets()
  {
    int offset = (HEADER_INTS + PART_HEADER_INTS * _parts.size()) * 4;
    for (DsMsgPart part : _parts)
    {
      part.loadBuffer();
      part._offset = offset;
      offset += _padded(part.getLength());
    }
    return offset;
  }

  /**
   * Write the message to the stream in the layout described above.
   */

  public void write(CSerializableOutputStream stream) throws IOException
  {
    int msg_len = setPartOffsets();

    stream.writeInt(_type);
    stream.writeInt(_subType);
    stream.writeInt(_mode);
    stream.writeInt(_flags);
    stream.writeInt(_category);
    stream.writeInt(_error);
    stream.writeInt(_parts.size());
    stream.writeInt(msg_len);
    for (DsMsgPart part : _parts)
    {
      stream.writeInt(part.getDataType());
      stream.writeInt(part._offset);
      stream.writeInt(part.getLength());
      stream.writeInt(0);
    }
    for (DsMsgPart part : _parts)
    {
      // A buffer shorter than the length is zero-filled, a longer one cut at the length.
      byte[] buf = part._buf == null ? new byte[0] : part._buf;
      int n = Math.min(buf.length, part.getLength());
      stream.write(buf, 0, n);
      stream.write(new byte[_padded(part.getLength()) - n]);
    }
    stream.flush();
  }

  private static int _padded(int length)
  {
    return (length + 7) / 8 * 8;
  }

  public void print(PrintStream stream)
  {
    stream.println("Message:");
    stream.println("   type = " + _type);
    stream.println("   subtype = " + _subType);
    stream.println("   mode = " + _mode);
    stream.println("   flags = " + _flags);
    stream.println("   category = " + _category);
    stream.println("   error = " + _error);
    stream.println("   num parts = " + _parts.size());
    for (DsMsgPart part : _parts)
      part.print(stream);
  }

  public int getType()
  {
    return _type;
  }

  public int getSubType()
  {
    return _subType;
  }

  public void setSubType(int subtype)
  {
    _subType = subtype;
  }

  public int getMode()
  {
    return _mode;
  }

  public void setMode(int mode)
  {
    _mode = mode;
  }

  public void setFlags(int flags)
  {
    _flags = flags;
  }

  public void setCategory(int category)
  {
    _category = category;
  }

} // end class DsMessage
