package edu.lorvalix.rap.spdbFormats.symprod;

/**
 * Line styling shared by the symprod objects drawn as lines.
 */
public interface LineObject {
  public int getLineType();
  public int getLineWidth();
  public int getFill();
  public int getCapStyle();
  public int getJoinStyle();
  public boolean isClosed();
  public boolean isFilled();
}
