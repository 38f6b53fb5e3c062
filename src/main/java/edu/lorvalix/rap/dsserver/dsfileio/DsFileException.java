package edu.lorvalix.rap.dsserver.dsfileio;

/**
 * DsFile operations can throw several types of exceptions depending on
 * the specific invocation. This class provides a superclass for all
 * of those exceptions so they can be caught in a general fashion.
 */


public class DsFileException extends Exception
{

  /** Construct with no message. */

  public DsFileException()
  {
    // With no message, getMessage() returns null, and no prefix is added.
    super();
  }
  
  /**
   * Construct with a specified message.
   *
   * @param msg The message to use.
   */

  public DsFileException(String msg)
  {
    // Every message gets this prefix, and subclass prefixes follow it, e.g. "DsFile: not yet
    // implemented: ...".
    super("DsFile: " + msg);
  }

} // end class DsFileException
