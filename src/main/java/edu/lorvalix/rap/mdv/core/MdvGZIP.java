/*
 * Keeps an Mdv object as the bytes produced by its writeCSerial, and rebuilds a new Mdv from those
 * bytes on request. The constructor does the serializing and getMdvData does the reverse through
 * the Mdv stream constructor. An IOException from either direction passes to the caller.
 */
package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Logger;

public class MdvGZIP implements Serializable 
{
  private static final Logger _log = Logger.getLogger(MdvGZIP.class.getName());

  private byte[] _compressedMdv;


  public MdvGZIP(Mdv mdv_data) throws IOException
  {
    ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
    CSerializableOutputStream c_stream = new CSerializableOutputStream(b_stream);

    mdv_data.writeCSerial( c_stream );

    _compressedMdv = b_stream.toByteArray();
  }


  public Mdv getMdvData() throws IOException
  {
    _log.fine("In MdvGZIP::getMdvData(): compressed data size is " + getCompressedSize() + " bytes");
    
    // With no bytes held, returns null rather than building an Mdv.
    if (_compressedMdv == null) return null;

    ByteArrayInputStream b_stream = new ByteArrayInputStream(_compressedMdv);
    CSerializableInputStream c_stream = new CSerializableInputStream(b_stream);

    Mdv mdv_data = new Mdv(c_stream);

    return mdv_data;
  }


  /**
   * Reports 0 instead of failing when no bytes are held.
   */
  public int getCompressedSize()
  {
    return (_compressedMdv == null) ? 0 : _compressedMdv.length;
  }


} // end of class MdvGZIP
