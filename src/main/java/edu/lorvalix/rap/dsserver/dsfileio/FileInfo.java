/*
 * Holds nine integer values for a file operation and converts them to and from a flat byte layout.
 * The values are element size and count, seek offset and whence, position, size, and three
 * timestamps. getBytes writes the nine fields in declaration order, then seven zero ints, giving
 * 16 ints or 64 bytes. The byte-array constructor and loadFromStream read the nine fields back in
 * the same order and leave any trailing spare ints unread. Message builders such as FwriteMsg
 * start from the all-zero state, set only the fields they need, and then call getBytes.
 */
package edu.lorvalix.rap.dsserver.dsfileio;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * This class represents the DsFileIo server FileInfo data structure.
 * It is used to set and retrieve the server data values as well as
 * to send the 7 spare space data values.
 */

public class FileInfo {

  /**
   * Number of zero ints that getBytes writes after the nine fields; changing it changes the record
   * length the peer receives (9 + 7 = 16 ints, 64 bytes).
   */
  private static final int SPARE_INTS = 7;

  private int _elementSize;
  private int _nElements;
  private int _offset;
  private int _whence;
  private int _filePos;
  private int _fileSize;
  private int _fileAccessTime;
  private int _fileModifyTime;
  private int _fileChangeTime;

  public FileInfo()
  {
    _elementSize = 0;
    _nElements = 0;
    _offset = 0;
    _whence = 0;
    _filePos = 0;
    _fileSize = 0;
    _fileAccessTime = 0;
    _fileModifyTime = 0;
    _fileChangeTime = 0;
  }

  /**
   * Expects at least the nine field ints (36 bytes) at the start of data; anything after them is
   * ignored.
   */
  public FileInfo(byte [] data) throws IOException
  {
    CSerializableInputStream stream =
      new CSerializableInputStream(new ByteArrayInputStream(data));
    loadFromStream(stream);
  }

  public void loadFromStream(CSerializableInputStream stream) throws IOException
  {
    // Fields are positional with no tags, so this read order must stay identical to the write
    // order in getBytes.
    setElementSize(stream.readInt());
    setNElements(stream.readInt());
    setOffset(stream.readInt());
    setWhence(stream.readInt());
    setFilePos(stream.readInt());
    setFileSize(stream.readInt());
    setFileAccessTime(stream.readInt());
    setFileModifyTime(stream.readInt());
    setFileChangeTime(stream.readInt());
  }

  public void print(PrintStream stream)
  {
    stream.println();
    stream.println("FileInfo data:");
    stream.println("   element size = " + _elementSize);
    stream.println("   num elements = " + _nElements);
    stream.println("   offset = " + _offset);
    stream.println("   whence = " + _whence);
    stream.println("   file pos = " + _filePos);
    stream.println("   file size = " + _fileSize);
    stream.println("   file access time = " + _fileAccessTime);
    stream.println("   file modify time = " + _fileModifyTime);
    stream.println("   file change time = " + _fileChangeTime);
    stream.println();
  }

  /**
   * Gives the same all-zero state the no-argument constructor sets up, so an instance can be
   * reused for another message.
   */
  public void clear()
  {
    setElementSize(0);
    setNElements(0);
    setOffset(0);
    setWhence(0);
    setFilePos(0);
    setFileSize(0);
    setFileAccessTime(0);
    setFileModifyTime(0);
    setFileChangeTime(0);
  }

  public void setElementSize(int size)
  {
    _elementSize = size;
  }
  public int getElementSize()
  {
    return _elementSize;
  }

  public void setNElements(int n_elements)
  {
    _nElements = n_elements;
  }
  public int getNElements()
  {
    return _nElements;
  }

  public void setOffset(int offset)
  {
    _offset = offset;
  }
  public int getOffset()
  {
    return _offset;
  }

  public void setWhence(int whence)
  {
    _whence = whence;
  }
  public int getWhence()
  {
    return _whence;
  }

  public void setFilePos(int file_pos)
  {
    _filePos = file_pos;
  }
  public int getFilePos()
  {
    return _filePos;
  }

  public void setFileSize(int size)
  {
    _fileSize = size;
  }
  public int getFileSize()
  {
    return _fileSize;
  }

  public void setFileAccessTime(int access_time)
  {
    _fileAccessTime = access_time;
  }
  public int getFileAccessTime()
  {
    return _fileAccessTime;
  }

  public void setFileModifyTime(int modify_time)
  {
    _fileModifyTime = modify_time;
  }
  public int getFileModifyTime()
  {
    return _fileModifyTime;
  }

  public void setFileChangeTime(int change_time)
  {
    _fileChangeTime = change_time;
  }
  public int getFileChangeTime()
  {
    return _fileChangeTime;
  }

  /**
   * Package-private; if the stream reports an IOException it prints the trace and returns null
   * instead of throwing.
   */
  byte [] getBytes()
  {
    ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
    DataOutputStream stream = new DataOutputStream(byte_stream);

    try {
      // Each writeInt emits four bytes, high byte first, so an element size of 4 becomes 00 00 00
      // 04.
      stream.writeInt(_elementSize);
      stream.writeInt(_nElements);
      stream.writeInt(_offset);
      stream.writeInt(_whence);
      stream.writeInt(_filePos);
      stream.writeInt(_fileSize);
      stream.writeInt(_fileAccessTime);
      stream.writeInt(_fileModifyTime);
      stream.writeInt(_fileChangeTime);
      // Write the spare ints
      for (int i = 0; i < SPARE_INTS; ++i)
      {
	// Pads the record with zeros so its length is the same whatever the field values are.
	stream.writeInt(0);
      }
    }
    catch (IOException io_exception) {
      io_exception.printStackTrace();
      return null;
    }

    return byte_stream.toByteArray();
  }

}
