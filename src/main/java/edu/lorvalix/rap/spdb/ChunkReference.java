package edu.lorvalix.rap.spdb;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * The reference to one chunk in an SPDB reply: where its data lies in the chunk data part and
 * what it is. On the wire, NUM_BYTES of int32: valid time, expire time (unix seconds), data type,
 * data type 2, offset, length, then two spare ints.
 */
public class ChunkReference implements CSerializable, Serializable
{

  public static final int NUM_BYTES = 32;

  private Date _validTime = new Date(0);
  private Date _expireTime = new Date(0);
  private int _dataType;
  private int _dataType2;
  private int _offset;
  private int _length;

  public ChunkReference()
  {
  }

  public ChunkReference(Date valid_time, Date expire_time, int data_type, int data_type2,
                        int offset, int length)
  {
    _validTime = valid_time;
    _expireTime = expire_time;
    _dataType = data_type;
    _dataType2 = data_type2;
    _offset = offset;
    _length = length;
  }

  public void readCSerial(CSerializableInputStream stream) throws IOException
  {
    _validTime = stream.readUnixDate();
    _expireTime = stream.readUnixDate();
    _dataType = stream.readInt();
    _dataType2 = stream.readInt();
    _offset = stream.readInt();
    _length = stream.readInt();
    stream.readInt();
    stream.readInt();
  }

  public void writeCSerial(CSerializableOutputStream stream) throws IOException
  {
    stream.writeUnixDate(_validTime);
    stream.writeUnixDate(_expireTime);
    stream.writeInt(_dataType);
    stream.writeInt(_dataType2);
    stream.writeInt(_offset);
    stream.writeInt(_length);
    stream.writeInt(0);
    stream.writeInt(0);
  }

  public Date getValidTime()
  {
    return _validTime;
  }

  public int getOffset()
  {
    return _offset;
  }

  public int getLength()
  {
    return _length;
  }

} // end class ChunkReference
