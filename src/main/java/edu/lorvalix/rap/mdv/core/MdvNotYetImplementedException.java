package edu.lorvalix.rap.mdv.core;

/**
 * An exception class which gets thrown when a function accesses
 * an MDV function which isn't implemented yet.
 */
public class MdvNotYetImplementedException extends Exception {

  public MdvNotYetImplementedException ()
  {
    super ("MDV function not yet implemented");
  }
  
  /**
   * The message is appended to the fixed prefix rather than replacing it.
   */
  public MdvNotYetImplementedException (String msg)
  {
    super ("MDV function not yet implemented: "+msg);
  }
}
