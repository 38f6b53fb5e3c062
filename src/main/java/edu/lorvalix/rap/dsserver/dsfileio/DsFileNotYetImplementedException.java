package edu.lorvalix.rap.dsserver.dsfileio;

/**
 * Thrown when local file operations are requested but have not yet
 * been implemented.
 */

public class DsFileNotYetImplementedException extends DsFileException
{

  /** Construct with no message. */

  public DsFileNotYetImplementedException()
  {
    super();
  }
  
  /**
   * Construct with a specified message.
   *
   * @param msg The message to use.
   */

  public DsFileNotYetImplementedException(String msg)
  {
    // Stacks after the base prefix, giving "DsFile: not yet implemented: " before msg.
    super("not yet implemented: " + msg);
  }

} // end class DsFileNotYetImplementedException
