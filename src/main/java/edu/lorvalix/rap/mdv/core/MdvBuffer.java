/*
 * Holds one MDV dataset as a flat byte array. The array is filled either by draining an input
 * stream to its end, or by serializing an Mdv object through writeCSerial into memory. Callers
 * read the bytes back with getBuffer and their count with getBufferSize.
 */
package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class MdvBuffer implements Serializable 
{
  
  private static final int READ_BYTES = 1028;
  
  private byte[] _mdvBuffer;
  
  public MdvBuffer( CSerializableInputStream stream ) 
  throws IOException
  {
    ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
    byte[] read_buffer = new byte[READ_BYTES];
    int bytes_read;

    // Reads in 1028-byte chunks until read returns -1, copying only bytes_read each time so a
    // short final chunk adds no padding.
    while ( (bytes_read = stream.read(read_buffer)) != -1 )
      b_stream.write(read_buffer, 0, bytes_read);
    _mdvBuffer = b_stream.toByteArray();

  } // end of constructor MdvBuffer( CSerializableInputStream stream ) 


  public MdvBuffer(Mdv mdv_data)
  {
    ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
    CSerializableOutputStream stream = new CSerializableOutputStream(b_stream);

    try
    {
      mdv_data.writeCSerial(stream);
      _mdvBuffer = b_stream.toByteArray();
    }
    catch (IOException exc)
    {
      // A failed write leaves the buffer null, so getBuffer returns null and getBufferSize returns
      // 0.
      _mdvBuffer = null;
    }
    
  } // end of constructor MdvBuffer(Mdv mdv_data) 
  
  public byte[] getBuffer()
  {
    return _mdvBuffer;
  }
  
  public int getBufferSize()
  {
    return (_mdvBuffer == null) ? 0 : _mdvBuffer.length;
  }



}
