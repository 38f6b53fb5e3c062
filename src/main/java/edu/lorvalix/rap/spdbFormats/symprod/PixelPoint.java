/*
 * Holds an integer x,y pixel position and writes or reads it as two ints, x then y, through the
 * CSerializable streams. A point whose x and y both equal Integer.MAX_VALUE (PENUP) marks a pen
 * lift rather than a position.
 */
package edu.lorvalix.rap.spdbFormats.symprod;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;
import java.io.PrintStream;

public class PixelPoint implements CSerializable {
  /**
   * Only a point with both coordinates set to this value counts as a pen lift in isPenup.
   */
  public static final int PENUP                 = Integer.MAX_VALUE;
  
  /**
   *  the x coordinate
   */
  protected int         _x;
  
  /**
   *  the y coordinate
   */
  protected int         _y;
  
  public PixelPoint() {
    setX(0);
    setY(0);
  }
  
  public PixelPoint(int x, int y) {
    setX(x);
    setY(y);
  }
  
  public PixelPoint(PixelPoint point) {
    setX(point.getX());
    setY(point.getY());
  }
  
  /**
   * Starts from (0,0) through the no-argument constructor, then takes x and y from the stream.
   */
  public PixelPoint(CSerializableInputStream stream) throws IOException {
    this();
    readCSerial(stream);
  }
  
  /* CSerializable methods */
  
  public void readCSerial(CSerializableInputStream stream) throws IOException {
    // x must come before y, the order writeCSerial uses.
    setX(stream.readInt());
    setY(stream.readInt());
  }
  
  public String toString() {
    return("PixelPoint: x = " + _x + ", y = " + _y);
  }
  
  public void print(PrintStream stream) {
    stream.println("PixelPoint:");
    stream.println("   X = " + _x);
    stream.println("   Y = " + _y);
  }
  
  public void writeCSerial(CSerializableOutputStream stream) throws IOException {
    stream.writeInt(_x);
    stream.writeInt(_y);
  }
  
  /* property get/set methods */
  
  public void setX(int x) {
    _x = x;
  }
  
  public int getX() {
    return(_x);
  }
  
  public void setY(int y) {
    _y = y;
  }
  
  public int getY() {
    return(_y);
  }
  
  /**
   * A point with only one coordinate at Integer.MAX_VALUE is an ordinary point, not a pen lift.
   */
  public boolean isPenup() {
    return(_x == Integer.MAX_VALUE && _y == Integer.MAX_VALUE);
  }
}
