package edu.lorvalix.rap.mdv.exts.msg;

/**
 *  Class which defines the 'multipart error' exception in
 *  the mdv messaging system.
 */
public class MdvMsgMultipartException extends MdvMsgException
{
 /**
  * Create an exception.
  */
  public MdvMsgMultipartException() {}

 /**
  * Create an exception with a message.
  * @param msg message
  */
  public MdvMsgMultipartException(String msg)
  {
    // The full text reads "MdvMsg: Multipart error: " followed by msg.
    super("Multipart error: " + msg);
  }
}
