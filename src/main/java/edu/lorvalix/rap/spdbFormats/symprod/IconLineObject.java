package edu.lorvalix.rap.spdbFormats.symprod;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A line of pixel offsets from a world origin, so it keeps its size on screen. Its buffer holds
 * the origin (WorldPoint), the closed flag, ints fill, line type, line width, cap style, join
 * style, the point count, then the PixelPoints (PENUP splits the line).
 */
public class IconLineObject extends SymprodObject implements LineObject {
  
  protected WorldPoint _origin;
  protected boolean _closedFlag;
  protected int _fill;
  protected int _lineType;
  protected int _lineWidth;
  protected int _capStyle;
  protected int _joinStyle;
  
  /**
   *  vector of PixelPoints
   */
  protected Vector _points;
  
  public IconLineObject(SymprodObject object) throws IOException {
    super(object);
    setObjectType(ICONLINE_OBJECT);
    CSerializableInputStream stream =
      new CSerializableInputStream(new ByteArrayInputStream(_buffer));
    _origin = new WorldPoint(stream);
    _closedFlag = stream.readCBoolean();
    _fill = stream.readInt();
    _lineType = stream.readInt();
    _lineWidth = stream.readInt();
    _capStyle = stream.readInt();
    _joinStyle = stream.readInt();
    int num_points = stream.readInt();
    _points = new Vector();
    for (int i = 0; i < num_points; i++) {
      _points.addElement(new PixelPoint(stream));
    }
  }
  
  public WorldPoint getOrigin() {
    return(_origin);
  }
  
  public Vector getPoints() {
    return(_points);
  }
  
  public boolean isClosed() {
    return(_closedFlag);
  }
  
  /**
   * As for polylines, only closed lines with a fill other than FILL_NONE are filled.
   */
  public boolean isFilled() {
    return(isClosed() && _fill != FILL_NONE);
  }
  
  public int getFill() {
    return(_fill);
  }
  
  public int getLineType() {
    return(_lineType);
  }
  
  public int getLineWidth() {
    return(_lineWidth);
  }
  
  public int getCapStyle() {
    return(_capStyle);
  }
  
  public int getJoinStyle() {
    return(_joinStyle);
  }
}
