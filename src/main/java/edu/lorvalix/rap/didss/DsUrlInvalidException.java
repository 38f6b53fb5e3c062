/*
 * Checked exception thrown by DsUrl's parser, holding only a message.
 */
package edu.lorvalix.rap.didss;

public class DsUrlInvalidException extends Exception
{
  public DsUrlInvalidException(String msg)
  {
    super(msg);
  }
}
