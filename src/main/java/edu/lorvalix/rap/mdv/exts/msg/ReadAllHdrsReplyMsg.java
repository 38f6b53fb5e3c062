package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMessage;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.Serializable;

/**
 * Decodes exactly as ReplyMsg; it adds no parts or fields of its own.
 */
public class ReadAllHdrsReplyMsg extends ReplyMsg implements Serializable
{

  //
  //  public methods.
  //

  //-------------------------------------------------------------------------
  //  Constructor.
  //

  /**
   *  Creates a ReadAllHdrsReplyMsg object from an input stream.
   * 
   *  @param  stream  A <code>CSerializableInputStream</code> object.
   *
   */
  public ReadAllHdrsReplyMsg(CSerializableInputStream stream)
    throws IOException
  {
    super(stream);
  }


  //-------------------------------------------------------------------------
  //  Constructor.
  //

  /**
   *  Creates a ReadAllHdrsReplyMsg object, given a
   *  <code>DsMessage</code> object.
   * 
   *  @param msg A <code>DsMessage</code> object.
   */
  public ReadAllHdrsReplyMsg(DsMessage msg)
    throws IOException
  {
    super(msg);
  }

}
