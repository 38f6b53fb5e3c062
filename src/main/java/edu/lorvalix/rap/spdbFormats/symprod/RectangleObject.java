/*
 * Models a rectangle item of a symbolic product: an origin WorldPoint, a height and width, and
 * line type, line width, fill, cap and join styles. After the base header is read by readCSerial,
 * or built from a generic object by the SymprodObject constructor, readFromBuffer parses these
 * fields from the inherited _buffer. writeCSerial writes the base part and then the same fields in
 * the same order. renderObject always throws, so rectangles are never drawn.
 */
package edu.lorvalix.rap.spdbFormats.symprod;

import edu.lorvalix.rap.graphics.WorldZoom;
import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.awt.Graphics;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;

public class RectangleObject extends SymprodObject implements CSerializable {
  
  /**
   * Default rectangle with a default origin and every size and style at zero.
   */
  public RectangleObject() {
    super(7);
    
    setOrigin(new WorldPoint());
    setHeight(0);
    setWidth(0);
    setLineType(0);
    setLineWidth(0);
    setFill(0);
    setCapStyle(0);
    setJoinStyle(0);
  }
  
  /**
   * Used when Product.readCSerial meets the rectangle type code. It builds the base part from the
   * generic object, sets the type to RECTANGLE_OBJECT, then parses the fields from its buffer.
   */
  public RectangleObject(SymprodObject object) throws IOException {
    super(object);
    setObjectType(RECTANGLE_OBJECT);
    readFromBuffer(_buffer);
  }
  
  /* origin corner of rectangle */
  protected WorldPoint  _origin;

  /* height of rectangle */
  protected int         _height;

  /* width of rectangle */
  protected int         _width;

  /* line type */
  protected int         _lineType;

  /* line width */
  protected int         _lineWidth;

  /* polygon filling */
  protected int         _fill;

  /* line capping style */
  protected int         _capStyle;
  
  /* line joining style */
  protected int         _joinStyle;


  /* CSerializable methods */

  public void readCSerial(CSerializableInputStream stream) throws IOException {
    super.readCSerial(stream);
    // Runs after super.readCSerial so that readFromBuffer parses _buffer as that call left it.
    readFromBuffer(_buffer);
  }

  public void readFromBuffer(byte[] buffer) throws IOException {
    ByteArrayInputStream b_stream = new ByteArrayInputStream(buffer);
    CSerializableInputStream stream = new CSerializableInputStream(b_stream);
    
    // The fields follow in the same order writeCSerial uses.
    setOrigin(new WorldPoint(stream));
    setHeight(stream.readInt());
    setWidth(stream.readInt());
    setLineType(stream.readInt());
    setLineWidth(stream.readInt());
    setFill(stream.readInt());
    setCapStyle(stream.readInt());
    setJoinStyle(stream.readInt());
  }
  
  public void print(PrintStream stream) {
    super.print(stream);

    stream.println("Rectangle object information:");
    
    stream.println("   origin = " + _origin);
    stream.println("   height = " + _height);
    stream.println("   width = " + _width);
    stream.println("   linetype = " + _lineType);
    stream.println("   linewidth = " + _lineWidth);
    stream.println("   fill = " + _fill);
    stream.println("   capstyle = " + _capStyle);
    stream.println("   joinstyle = " + _joinStyle);
  }

  public void writeCSerial(CSerializableOutputStream stream) throws IOException {
    super.writeCSerial(stream);

    stream.writeObject(_origin);
    stream.writeInt(_height);
    stream.writeInt(_width);
    stream.writeInt(_lineType);
    stream.writeInt(_lineWidth);
    stream.writeInt(_fill);
    stream.writeInt(_capStyle);
    stream.writeInt(_joinStyle);
    // A zero int follows the join style; readFromBuffer stops before it, so it carries no field.
    stream.writeInt(0);
  }
  
  /* implement render method */

  protected void renderObject(Graphics g, WorldZoom zoom) throws SymprodNotYetImplementedException {
    // Always throws SymprodNotYetImplementedException, so any code that draws a whole product must
    // expect this exception whenever the product holds a rectangle.
    throw new SymprodNotYetImplementedException("Cannot render rectangles");
  }
  
  /* property get/set methods */
  
  public void setOrigin(WorldPoint origin) {
    _origin = origin;
  }

  public WorldPoint getOrigin() {
    return(_origin);
  }
  
  public void setHeight(int height) {
    _height = height;
  }

  public int getHeight() {
    return(_height);
  }
  
  public void setWidth(int width) {
    _width = width;
  }

  public int getWidth() {
    return(_width);
  }
  
  public void setLineType(int linetype) {
    _lineType = linetype;
  }

  public int getLineType() {
    return(_lineType);
  }
  
  public void setLineWidth(int width) {
    _lineWidth = width;
  }

  public int getLineWidth() {
    return(_lineWidth);
  }
  
  public void setFill(int fill) {
    _fill = fill;
  }

  public int getFill() {
    return(_fill);
  }
  
  public boolean isAlphaFill() {
    // True only for the nine FILL_ALPHA10 to FILL_ALPHA90 constants; FILL_NONE and every other
    // value give false.
    return(getFill() == FILL_ALPHA10 ||
	   getFill() == FILL_ALPHA20 ||
	   getFill() == FILL_ALPHA30 ||
	   getFill() == FILL_ALPHA40 ||
	   getFill() == FILL_ALPHA50 ||
	   getFill() == FILL_ALPHA60 ||
	   getFill() == FILL_ALPHA70 ||
	   getFill() == FILL_ALPHA80 ||
	   getFill() == FILL_ALPHA90);
  }

  public void setCapStyle(int style) {
    _capStyle = style;
  }

  public int getCapStyle() {
    return(_capStyle);
  }
  
  public void setJoinStyle(int style) {
    _joinStyle = style;
  }

  public int getJoinStyle() {
    return(_joinStyle);
  }

}
