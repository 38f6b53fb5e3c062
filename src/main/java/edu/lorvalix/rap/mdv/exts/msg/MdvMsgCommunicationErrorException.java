package edu.lorvalix.rap.mdv.exts.msg;

/**
 *  Class which defines the 'communication error' exception in
 *  the mdv messaging system.
 */
public class MdvMsgCommunicationErrorException extends MdvMsgException
{
 /**
  * Create an exception.
  */
 public MdvMsgCommunicationErrorException() {}

 /**
  * Create an exception with a message.
  * @param msg message
  */
 public MdvMsgCommunicationErrorException(String msg)
  {
    // This prefix follows the superclass's, giving "MdvMsg: communication error: " and then msg.
    // The no-argument constructor adds neither prefix.
    super("communication error: " + msg);
  }
}
