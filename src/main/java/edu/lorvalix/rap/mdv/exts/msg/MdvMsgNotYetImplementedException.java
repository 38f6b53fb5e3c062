package edu.lorvalix.rap.mdv.exts.msg;

/**
 *  Class which defines the 'not yet implemented' exception in
 *  the mdv messaging system.
 */
public class MdvMsgNotYetImplementedException extends MdvMsgException
{
 /**
  * Create an exception.
  */
 public MdvMsgNotYetImplementedException() {}

 /**
  * Create an exception with a message.
  * @param msg message
  */
 public MdvMsgNotYetImplementedException(String msg)
  {
    // The full text reads "MdvMsg: not yet implemented: " followed by msg.
    super("not yet implemented: " + msg);
  }
}
