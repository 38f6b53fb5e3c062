/*
 * Models a polyline item of a symbolic product: a closed flag, fill, line styling and a list of
 * WorldPoints in which pen-lift points split the line into pieces. readCSerial, or the constructor
 * taking a generic SymprodObject, lets the base class supply _buffer, and readFromBuffer then
 * parses it. For a closed line with more than one point, readFromBuffer appends a copy of the
 * first point that is not a pen lift and remembers it in _closingPoint. writeCSerial leaves that
 * copy out while it is still the last point. renderObject draws each segment between consecutive
 * points that are not pen lifts with _drawThickLine, after a coarse check against the zoom's
 * latitude and longitude limits.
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
import java.util.Enumeration;
import java.util.Vector;

public class PolylineObject extends SymprodObject implements LineObject, CSerializable {
  private static final int NUM_CONST_BYTES = 32;
  
  /**
   *  whether the polyline is closed
   */
  protected boolean     _closedFlag;
  
  /**
   *  polygon filling
   */
  protected int         _fill;
  
  /**
   *  line type
   */
  protected int         _lineType;
  
  /**
   *  line width in pixels
   */
  protected int         _lineWidth;
  
  /**
   *  line capping style
   */
  protected int         _capStyle;
  
  /**
   *  line joining style
   */
  protected int         _joinStyle;
  
  /**
   *  Line interpolation mode
   */
  protected int         _lineInterpolation;
  
  /**
   *  vector of WorldPoints
   */
  protected Vector      _points;
  
  /**
   *  the closing copy that readFromBuffer appended, which is not written back out
   */
  protected WorldPoint  _closingPoint;
  
  /**
   * Empty open polyline with every style at zero; _closingPoint stays null, so writeCSerial writes
   * every point.
   */
  public PolylineObject() {
    super(2);
    
    setClosedFlag(false);
    setFill(0);
    setLineType(0);
    setLineWidth(0);
    setCapStyle(0);
    setJoinStyle(0);
    setLineInterpolation(0);
    _points = new Vector();
  }
  
  /**
   * Builds the base part from a generic object read by Product.readCSerial, marks it
   * POLYLINE_OBJECT and parses the polyline fields from its buffer.
   */
  public PolylineObject(SymprodObject object) throws IOException {
    super(object);
    setObjectType(POLYLINE_OBJECT);
    readFromBuffer(_buffer);
  }
  
  /* CSerializable methods */
  
  public void readCSerial(CSerializableInputStream stream) throws IOException {
    super.readCSerial(stream);
    // Runs after super.readCSerial so that readFromBuffer parses _buffer as that call left it.
    readFromBuffer(_buffer);
  }
  
  public void readFromBuffer(byte[] buffer) throws IOException {
    ByteArrayInputStream b_stream = new ByteArrayInputStream(buffer);
    CSerializableInputStream stream = new CSerializableInputStream(b_stream);
    
    // The field order matches writeCSerial: the flag, six ints, the point count, then the points.
    setClosedFlag(stream.readCBoolean());
    setFill(stream.readInt());
    setLineType(stream.readInt());
    setLineWidth(stream.readInt());
    setCapStyle(stream.readInt());
    setJoinStyle(stream.readInt());
    setLineInterpolation(stream.readInt());
    
    int num_points = stream.readInt();
    // A new Vector replaces any earlier list, so a repeated read drops the points held before it.
    _points = new Vector();
    for (int i = 0; i < num_points; i++) {
      WorldPoint point = new WorldPoint(stream);
      _points.addElement(point);
    }
    // Example: closed points P, A, B, where P is a pen lift, become P, A, B, A', with A' a new
    // WorldPoint built from A. If every point is a pen lift, nothing is added.
    if (isClosed() && _points.size() > 1) {
      // close the polyline by appending a copy of the first non-penup point
      int firstValid, lastValid;
      for (firstValid = 0; firstValid < _points.size(); firstValid++) {
        WorldPoint pt = (WorldPoint)_points.get(firstValid);
        if (!pt.isPenup()) {
          break;
        }
      }
      for (lastValid = _points.size() - 1; lastValid >= 0; lastValid--) {
        WorldPoint pt = (WorldPoint)_points.get(lastValid);
        if (!pt.isPenup()) {
          break;
        }
      }
      
      if (firstValid < _points.size()) {
        WorldPoint pt_first = (WorldPoint)_points.get(firstValid);
        WorldPoint pt_clone = new WorldPoint(pt_first);
        _points.add(pt_clone);
        _closingPoint = pt_clone;
      }
    }
  }
  
  public void print(PrintStream stream) {
    super.print(stream);
    stream.println("Polyline object information:");
    
    stream.println("   closed flag = " + _closedFlag);
    stream.println("   fill = " + _fill);
    stream.println("   linetype = " + _lineType);
    stream.println("   linewidth = " + _lineWidth);
    stream.println("   capstyle = " + _capStyle);
    stream.println("   joinstyle = " + _joinStyle);
    stream.println("   line interpolation = " + _lineInterpolation);
    stream.println("   num points = " + _points.size());
    
    Enumeration pts_enum = _points.elements();
    while (pts_enum.hasMoreElements()) {
      WorldPoint pt = (WorldPoint)pts_enum.nextElement();
      stream.println("      " + pt);
    }
  }
  
  public void writeCSerial(CSerializableOutputStream stream) throws IOException {
    super.writeCSerial(stream);
    
    stream.writeCBoolean(_closedFlag);
    stream.writeInt(_fill);
    stream.writeInt(_lineType);
    stream.writeInt(_lineWidth);
    stream.writeInt(_capStyle);
    stream.writeInt(_joinStyle);
    stream.writeInt(_lineInterpolation);
    
    // The closing copy appended by readFromBuffer is left out while it is still the last point,
    // so a read and write gives back the points that were read.
    int num_points = _points.size();
    // The test compares identity, so after setPoints, or after a point is added behind the copy,
    // the copy is written like any other point.
    if (num_points > 0 && _points.lastElement() == _closingPoint) {
      num_points--;
    }
    stream.writeInt(num_points);
    Enumeration pts_enum = _points.elements();
    // The loop stops after num_points, so a dropped closing copy is never reached.
    for (int i = 0; i < num_points; i++) {
      WorldPoint pt = (WorldPoint)pts_enum.nextElement();
      stream.writeObject(pt);
    }
  }
  
  /* implement render method */

  protected void renderObject(Graphics g, WorldZoom zoom) throws SymprodNotYetImplementedException {

    // Fewer than two points leave no segment to draw.
    if (_points.size() <= 1) {
      return;
    }
    
    // draw all edges from begin_point to end_point (skip pen lifts)
    Enumeration pt_enum = _points.elements();
    // Each pass pairs the previous end point with the next point, so the list is drawn as
    // consecutive segments.
    WorldPoint end_pt = (WorldPoint)pt_enum.nextElement();
    while (pt_enum.hasMoreElements()) {
      WorldPoint begin_pt = end_pt;
      end_pt = (WorldPoint)pt_enum.nextElement();
      // A pen lift between A and B removes both the A-to-lift and the lift-to-B segments, leaving
      // a gap.
      if (begin_pt.isPenup() || end_pt.isPenup()) {
        continue;   // skip pen lifts
      }
      
      // skip if both points above or below latitude limits
      if ((begin_pt.getLatitude() < zoom.getMinLat()) && (end_pt.getLatitude() < zoom.getMinLat())) {
        continue;
      }
      if ((begin_pt.getLatitude() > zoom.getMaxLat()) && (end_pt.getLatitude() > zoom.getMaxLat())) {
        continue;
      }
      
      // skip if both points above or below longitude limits
      if ((begin_pt.getLongitude() < zoom.getMinLon()) && (end_pt.getLongitude() < zoom.getMinLon())) {
        continue;
      }
      if ((begin_pt.getLongitude() > zoom.getMaxLon()) && (end_pt.getLongitude() > zoom.getMaxLon())) {
        continue;
      }
      
      // A segment is skipped only when both ends lie beyond the same limit. A segment with one end
      // outside still reaches here and is drawn whole between its projected end points.
      _drawThickLine(g, zoom.lonToX(begin_pt.getLongitude()), zoom.latToY(begin_pt.getLatitude()), zoom
        .lonToX(end_pt.getLongitude()), zoom.latToY(end_pt.getLatitude()), _lineWidth);
    }
    
    // if _closedFlag, draw last edge to first_point
    WorldPoint first_pt = (WorldPoint)_points.elementAt(0);
    // end_pt now holds the last element. The edge back to element 0 is drawn only when neither end
    // is a pen lift.
    if (_closedFlag && !first_pt.isPenup() && !end_pt.isPenup()) {
      _drawThickLine(g, zoom.lonToX(end_pt.getLongitude()), zoom.latToY(end_pt.getLatitude()), zoom
        .lonToX(first_pt.getLongitude()), zoom.latToY(first_pt.getLatitude()), _lineWidth);
    }
  }
  
  /**
   * Widens a line by drawing copies shifted by 1, then 2, and so on pixels, each shift applied
   * once in x and once in y, alternating + and - offsets. Example: width 4 draws the line plus
   * shifts of +1, -1 and +2. Width 0 or 1 draws only the line.
   */
  protected void _drawThickLine(Graphics g, int start_x, int start_y, int end_x, int end_y, int line_width) {
    // draw first line
    g.drawLine(start_x, start_y, end_x, end_y);
    
    /*
     * for each subsequent pair of lines one pixel to either side of the original line draw a line (width becomes 3
     * pixels, then 5, ...)
     */
    int lines_to_add = line_width - 1;
    int current_thickness = 1;
    while (lines_to_add > 0) {
      g.drawLine(start_x + current_thickness, start_y, end_x + current_thickness, end_y);
      g.drawLine(start_x, start_y + current_thickness, end_x, end_y + current_thickness);
      
      lines_to_add--;
      // The negative shift is drawn only if a line remains, so an even width gets one more shift
      // on the + side. Example: width 2 draws the line and the +1 shift only.
      if (lines_to_add > 0) {
        g.drawLine(start_x - current_thickness, start_y, end_x - current_thickness, end_y);
        g.drawLine(start_x, start_y - current_thickness, end_x, end_y - current_thickness);
      }
      lines_to_add--;
      current_thickness++;
    }
    
  }
  
  /* property get/set methods */
  
  public void setClosedFlag(boolean closed_flag) {
    _closedFlag = closed_flag;
  }
  
  public boolean isClosed() {
    return(_closedFlag);
  }
  
  public void setFill(int fill) {
    _fill = fill;
  }
  
  public int getFill() {
    return(_fill);
  }
  
  /**
   * True only for the nine FILL_ALPHA10 to FILL_ALPHA90 constants.
   */
  public boolean isAlphaFill() {
    return(getFill() == FILL_ALPHA10 || getFill() == FILL_ALPHA20
      || getFill() == FILL_ALPHA30 || getFill() == FILL_ALPHA40 || getFill() == FILL_ALPHA50
      || getFill() == FILL_ALPHA60 || getFill() == FILL_ALPHA70 || getFill() == FILL_ALPHA80 || getFill() == FILL_ALPHA90);
  }
  
  /**
   * An open polyline is never reported as filled, whatever _fill holds.
   */
  public boolean isFilled() {
    return(isClosed() && _fill != FILL_NONE);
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
  
  public void setLineInterpolation(int line_interp) {
    _lineInterpolation = line_interp;
  }
  
  public int getLineInterpolation() {
    return(_lineInterpolation);
  }
  
  /**
   * Returns the stored Vector itself, so changes to it affect rendering and writing, including
   * whether the closing copy is still the last point.
   */
  public Vector getPoints() {
    return(_points);
  }
  
  public void setPoints(Vector points) {
    _points = points;
  }
}
