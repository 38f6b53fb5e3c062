package edu.lorvalix.rap.mdv.exts.msg;

/**
 *  Class for general system exceptions.
 */
public class MdvMsgException extends Exception
{
 /**
  * Create an exception.
  */
 public MdvMsgException() {}

 /**
  * Create an exception with a message.
  * @param msg exception message
  */
 public MdvMsgException(String msg)
  {
    // Every subclass message passes through here, so all of them start with "MdvMsg: ".
    super("MdvMsg: " + msg);
  }
}
