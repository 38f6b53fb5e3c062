package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 *  Provides a class for the MDV master header MDV msg part.
 */
public class MasterHeaderPart extends DsMsgPart implements Serializable
{

  //
  //  protected and private data members.
  //

  private MasterHdr _masterHeader;

  //
  //  public methods.
  //

  //----------------------------------------------------------------------
  //  constructor.
  //

  /**
   *  Creates a MasterHeaderPart object out of the passed master header
   *  object.
   *
   *  @param master_hdr  The master header object.
   */
  public MasterHeaderPart(MasterHdr master_hdr)
  {
    // Subtype 0. The length comes from the header's stream size in setMasterHeader, so a null
    // header fails there with a NullPointerException.
    super(MdvMsg.MASTER_HEADER_PART, 0);
    setMasterHeader(master_hdr);
  }


  //----------------------------------------------------------------------
  //  constructor.
  //

  /**
   *  Creates a MasterHeaderPart object out of the passed DsMsgPart
   *  object.
   *
   *  @param msg_part  The DsMsgPart object.
   *
   *  @exception  java.lang.IllegalArgumentException
   *              Thrown if the input <code>DsMsgPart</code> object
   *              doesn't have the correct type.
   */
  public MasterHeaderPart(DsMsgPart msg_part)
    throws IllegalArgumentException
  {
    super(msg_part);

    //
    //  check the data type.
    //

    if (msg_part.getDataType() != MdvMsg.MASTER_HEADER_PART)
      throw new IllegalArgumentException("msg_part must have data type " +
					 MdvMsg.MASTER_HEADER_PART);

    // readBytes fills an existing object, so the header must exist before the stream is read.
    _masterHeader = new MasterHdr();

    CSerializableInputStream stream =
      new CSerializableInputStream(new ByteArrayInputStream(_buf));

    try
    {
      readBytes(stream);
    }
    catch (IOException exc)
    {
      throw new IllegalArgumentException("msg_part has an unreadable master header", exc);
    }
  }


  //----------------------------------------------------------------
  //  serialization methods.
  //

  //----------------------------------------
  //  readBytes().
  //

  protected void readBytes(CSerializableInputStream stream)
    throws IOException
  {
    // Reads into the object made by the constructor. _buf is the body the base class copied from
    // the incoming part.
    stream.readObject(_masterHeader);
    // Length is reset from the decoded header, not kept from the incoming part, so it tracks what
    // loadBuffer will serialize.
    _setLength(_masterHeader.getStreamBytes());
  }


  //--------------------------------------------------
  //  loadBuffer().
  //

  protected void loadBuffer()
  {
    ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
    CSerializableOutputStream stream =
      new CSerializableOutputStream(b_stream);

    try
    {
      stream.writeObject(_masterHeader);
    }
    catch (IOException exc)
    {
      exc.printStackTrace();
    }

    // _buf is replaced by whatever the stream collected, so the body always reflects the current
    // header.
    _buf = b_stream.toByteArray();
  }


  //----------------------------------------------------------------
  //  access methods.
  //

  public void setMasterHeader(MasterHdr master_hdr)
  {
    // A new header also resets the part length, so a later loadBuffer matches it.
    _masterHeader = master_hdr;
    // Set length to new size.
    _setLength(_masterHeader.getStreamBytes());
  }

  public MasterHdr getMasterHeader()
  {
    return(_masterHeader);
  }

}
