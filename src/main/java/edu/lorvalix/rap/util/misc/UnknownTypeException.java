/*
 * Checked exception whose message names the type string that had no mapping.
 */
package edu.lorvalix.rap.util.misc;

public class UnknownTypeException extends Exception
{
  public UnknownTypeException(String type)
  {
    super("Type '" + type + "' not known");
  }
}
