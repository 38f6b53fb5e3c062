/*
 * Checked exception holding only the message text given to it.
 */
package edu.lorvalix.rap.didss;

public class DsMsgNoPartException extends Exception
{
  public DsMsgNoPartException(String msg)
  {
    super(msg);
  }
}
