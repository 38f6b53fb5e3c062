/*
 * Holds a file's size and its access, modify and change times as plain ints, with print giving a
 * readable dump and clear zeroing all four values.
 */
package edu.lorvalix.rap.dsserver.dsfileio;

import java.io.PrintStream;

/**
 * This class represents the DsFileIo server FileStatus data structure.
 * It is used to set and retrieve the server file status data values.
 */

public class FileStatus {

  private int _size;
  private int _accessTime;
  private int _modifyTime;
  private int _changeTime;

  /**
   * All four values are set at construction; there is no no-argument constructor, so clear is the
   * way to zero an existing instance.
   */
  public FileStatus(int size, int access_time, int modify_time, int change_time)
  {
    _size = size;
    _accessTime = access_time;
    _modifyTime = modify_time;
    _changeTime = change_time;
  }

  /**
   * Blank lines before and after the block keep consecutive dumps apart.
   */
  public void print(PrintStream stream)
  {
    stream.println();
    stream.println("FileStatus data:");
    stream.println("   file size = " + _size);
    stream.println("   file access time = " + _accessTime);
    stream.println("   file modify time = " + _modifyTime);
    stream.println("   file change time = " + _changeTime);
    stream.println();
  }

  public void clear()
  {
    setSize(0);
    setAccessTime(0);
    // The modify-time setter has a File prefix, unlike its getter getModifyTime and the other
    // setters.
    setFileModifyTime(0);
    setChangeTime(0);
  }

  public void setSize(int size)
  {
    _size = size;
  }
  public int getSize()
  {
    return _size;
  }

  public void setAccessTime(int access_time)
  {
    _accessTime = access_time;
  }
  public int getAccessTime()
  {
    return _accessTime;
  }

  public void setFileModifyTime(int modify_time)
  {
    _modifyTime = modify_time;
  }
  public int getModifyTime()
  {
    return _modifyTime;
  }

  public void setChangeTime(int change_time)
  {
    _changeTime = change_time;
  }
  public int getChangeTime()
  {
    return _changeTime;
  }

}
