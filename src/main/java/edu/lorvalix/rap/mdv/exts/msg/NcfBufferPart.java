package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;

import java.io.Serializable;

/**
 *  Provides a class for the MDV NCF buffer message part.
 */
public class NcfBufferPart extends DsMsgPart implements Serializable
{
  //
  //  public methods.
  //

  //
  //  Constructor.
  //

  /**
   *  Creates a NcfBufferPart object out of the passed
   *  DsMsgPart object.
   *
   *  @param msg_part  The DsMsgPart object.
   *
   *  @exception  java.lang.IllegalArgumentException
   *              Thrown if the input <code>DsMsgPart</code> object
   *              doesn't have the correct type.
   */
  public NcfBufferPart(DsMsgPart msg_part)
    throws IllegalArgumentException
  {
    // The bytes are kept exactly as received, with no decoding. The type check runs after the base
    // copy, so a wrong type still throws and the object is never returned.
    super(msg_part);

    //
    //  check the data type.
    //

    if (msg_part.getDataType() != MdvMsg.NCF_BUFFER_PART)
      throw new IllegalArgumentException("msg_part must have data type " +
					 MdvMsg.NCF_BUFFER_PART);

  }

  //
  //  access methods.
  //

  public byte []getBytes()
  {
    // Returns the part's own buffer field, so a caller's edits change this part.
    return(_buf);
  }

}
