package edu.lorvalix.rap.spdb;

import java.io.Serializable;

/**
 * One SPDB chunk: its reference and its data bytes.
 */
public class Chunk implements Serializable
{

  private ChunkReference _header;
  private byte[] _data;

  public Chunk(ChunkReference header, byte[] data)
  {
    _header = header;
    _data = data;
  }

  public ChunkReference getHeader()
  {
    return _header;
  }

  /**
   * @return the chunk's own data array (not a copy).
   */

  public byte[] getData()
  {
    return _data;
  }

} // end class Chunk
