package edu.lorvalix.rap.util.event;

/**
 * Told when a task run on its behalf throws an exception or an error.
 */
public interface ThrowableListener
{
  public void exceptionThrown(Exception e);

  public void errorThrown(Error e);
}
