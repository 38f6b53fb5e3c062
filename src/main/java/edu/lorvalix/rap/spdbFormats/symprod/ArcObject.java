package edu.lorvalix.rap.spdbFormats.symprod;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * An elliptical arc around an origin. Its buffer holds the origin (WorldPoint), floats radius x,
 * radius y, start angle, end angle and axis rotation (deg), then ints radii-in-pixels flag, line
 * type, line width, fill, cap style and join style. Radii are in pixels when the flag is set,
 * else in degrees of longitude (x) and latitude (y).
 */
public class ArcObject extends SymprodObject {
  
  protected WorldPoint _origin;
  protected float _radiusX;
  protected float _radiusY;
  protected float _startAngle;
  protected float _endAngle;
  protected float _axisRotation;
  protected boolean _radiiInPixels;
  protected int _lineType;
  protected int _lineWidth;
  protected int _fill;
  protected int _capStyle;
  protected int _joinStyle;
  
  public ArcObject(SymprodObject object) throws IOException {
    super(object);
    setObjectType(ARC_OBJECT);
    CSerializableInputStream stream =
      new CSerializableInputStream(new ByteArrayInputStream(_buffer));
    _origin = new WorldPoint(stream);
    _radiusX = stream.readFloat();
    _radiusY = stream.readFloat();
    _startAngle = stream.readFloat();
    _endAngle = stream.readFloat();
    _axisRotation = stream.readFloat();
    _radiiInPixels = stream.readCBoolean();
    _lineType = stream.readInt();
    _lineWidth = stream.readInt();
    _fill = stream.readInt();
    _capStyle = stream.readInt();
    _joinStyle = stream.readInt();
  }
  
  public WorldPoint getOrigin() {
    return(_origin);
  }
  
  public float getRadiusX() {
    return(_radiusX);
  }
  
  public float getRadiusY() {
    return(_radiusY);
  }
  
  public float getStartAngle() {
    return(_startAngle);
  }
  
  /**
   * @return the angle the arc ends at; the arc sweeps from the start angle to this one.
   */
  public float getExtentAngle() {
    return(_endAngle);
  }
  
  public float getAxisRotation() {
    return(_axisRotation);
  }
  
  public boolean isRadiiInPixels() {
    return(_radiiInPixels);
  }
  
  public int getLineType() {
    return(_lineType);
  }
  
  public int getLineWidth() {
    return(_lineWidth);
  }
  
  public int getFill() {
    return(_fill);
  }
  
  public boolean isFilled() {
    return(_fill != FILL_NONE);
  }
  
  public int getCapStyle() {
    return(_capStyle);
  }
  
  public int getJoinStyle() {
    return(_joinStyle);
  }
}
