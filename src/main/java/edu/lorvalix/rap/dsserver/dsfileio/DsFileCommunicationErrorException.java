package edu.lorvalix.rap.dsserver.dsfileio;

/**
 * Thrown when an error occurs on the communication level between the
 * client and the server.
 */

public class DsFileCommunicationErrorException extends DsFileException
{

  /** Construct with no message. */

  public DsFileCommunicationErrorException()
  {
    super();
  }
  
  /**
   * Construct with a specified message.
   *
   * @param msg The message to use.
   */

  public DsFileCommunicationErrorException(String msg)
  {
    // Both prefixes stack, e.g. "x" becomes "DsFile: communication error: x".
    super("communication error: " + msg);
  }

} // end class DsFileCommunicationErrorException
