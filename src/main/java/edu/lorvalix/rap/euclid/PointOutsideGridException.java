package edu.lorvalix.rap.euclid;

/**
 * Thrown when a point or grid index lies outside a projection's grid.
 */
public class PointOutsideGridException extends Exception
{
  public PointOutsideGridException()
  {
    super("point outside grid");
  }
}
