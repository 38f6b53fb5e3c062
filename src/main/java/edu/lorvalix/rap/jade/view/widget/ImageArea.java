package edu.lorvalix.rap.jade.view.widget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Logger;

/**
 * This class provides a rectangular or polygonal hot spot in an image map.
 */
public class ImageArea extends Rectangle
{
  /**
   * Standard logger
   */
  private static Logger _log = Logger.getLogger(ImageArea.class.getName());

  /**
   * Points outlining the area; the first point is repeated at the end
   */
  private Point[] _points;

  /**
   * Name of this area
   */
  private String _name;

  /**
   * The image map that holds this area
   */
  private ImageMap _map;

  /**
   * Hover state set by the mouse handler; isRaised() reports it only while the area is also
   * enabled.
   */
  private boolean _raised = false;
  private boolean _enabled = true;
  /**
   * Used only for the outline lines in paint(); the shadow band is always drawn in dark gray.
   */
  private Color _raisedColor = Color.darkGray;

  /**
   * Rectangle bounds come from loc and size. The corners are stored as a closed ring of five
   * points: loc (10,20) with size 30x40 gives (10,20), (40,20), (40,60), (10,60), (10,20).
   */
  ImageArea(String name, ImageMap map, Point loc, Dimension size)
  {
    // For rectangles we still keep track of the corners so they can be
    // handled like any other polygon
    super(loc, size);
    // A null name throws NullPointerException here.
    _name = name.trim(); // just in case
    _map = map;
    _points = new Point[5];
    _points[0] = new Point(loc.x, loc.y);
    _points[1] = new Point(loc.x + size.width, loc.y);
    _points[2] = new Point(loc.x + size.width, loc.y + size.height);
    _points[3] = new Point(loc.x, loc.y + size.height);
    _points[4] = new Point(loc.x, loc.y);
  }

  /**
   * No bounds are passed to Rectangle, so the bounds stay 0,0,0x0 and only _points describes the
   * shape. The points array must hold at least one point.
   */
  ImageArea(String name, ImageMap map, Point[] points)
  {
    _name = name.trim(); // just in case
    _map = map;
    // An already closed array is kept as given, not copied.
    _points = points;

    // Ensure the first and last points are the same, not necessarily
    // the case in <map> definitions

    if (_points[0].x != _points[_points.length - 1].x || _points[0].y != _points[_points.length - 1].y)
    {
      // Copies the n given points and appends the first one again, giving n+1 entries.
      _points = new Point[points.length + 1];
      for (int i = 0; i < _points.length - 1; ++i)
        _points[i] = points[i];
      // The closing entry is the same Point object as the first.
      _points[_points.length - 1] = _points[0];
    }
  }

  /**
   * Gets the name of the ImageArea.
   * @return a string containing the name of the ImageArea.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Determines whether an ImageArea is partially raised out of view.
   * An ImageArea may be partially raised but still disabled. This
   * method checks to see if an ImageArea is both enabled AND raised.
   * @return <code>true</code> if the ImageArea is partially raised and enabled.
   */
  public boolean isRaised()
  {
    return (_raised && isEnabled());
  }

  /**
   * Determines whether a point lies within an area or not.
   * @param point the x,y value to be tested.
   * @return true if the point resides within the area.
   * This method always returns false if the area is disabled.
   */
  public boolean contains(Point point)
  {
    // calculate crossings
    if (isEnabled() == false)
      return false;
    // Counts edges crossed by a ray from the point toward smaller y. An odd count means inside. A
    // vertex the ray touches adds one crossing where the outline passes through it and two where
    // it turns back.
    int crossings /* point side of a line describing the curve */;
    double testY /* y value at crossed line*/;
    crossings = 0;
    // j is only used to look ahead past vertical edges at a touched vertex; the modulo wraps past
    // the closing point.
    for (int i = 0, j = 0; i < _points.length - 1; ++i)
    {
      // skip vertical lines and lines that can't cross
      if (_points[i].x == _points[i + 1].x)
        continue;
      // Skips the edge when point.x lies outside its x span, whichever way the edge runs.
      if ((!(point.x >= _points[i].x && point.x <= _points[i + 1].x) && !(point.x <= _points[i].x
          && point.x >= _points[i + 1].x)))
        continue;
      // end skip vertical/lines that can't cross

      // point up or sideways
      if (point.y >= _points[i].y && point.y >= _points[i + 1].y)
      {
        // If the ray meets the edge's end vertex, count it only when the neighbouring non-vertical
        // edges lie on the same side of point.x.
        if (point.x != _points[i + 1].x)
          ++crossings;
        else
        {
          // point.x == _points[i+1].x, scan for next non-vertical line
          for (j = i + 2; _points[(j - 1) % _points.length].x == _points[j % _points.length].x; ++j)
            ;
          // A product of zero or more means both neighbours are on the same side, or one touches
          // point.x.
          if ((_points[i].x - point.x) * (_points[j % _points.length].x - point.x) >= 0)
            ++crossings;
        }
        continue;
      }
      // end point up or sideways

      // point down or at line
      if (point.y < _points[i].y && point.y < _points[i + 1].y)
        continue;

      // Edge y at point.x, in integer arithmetic that truncates. Edge (0,0)-(10,20) at x=5 gives
      // 20 + (-20*5)/10 = 10; edge (0,0)-(3,10) at x=1 gives 10 + (-20/3) = 4.
      testY = _points[i + 1].y
          + ((_points[i].y - _points[i + 1].y) * (_points[i + 1].x - point.x) / (_points[i + 1].x - _points[i].x));
      // The point is above the edge at this x, so the ray does not cross it.
      if (point.y < testY)
        continue;
      // end point down or at line

      // point up and crossing
      if (point.x != _points[i + 1].x)
        ++crossings;
      else
      {
        // point.x == _points[i+1].x, scan for next non-vertical line
        for (j = i + 2; _points[(j - 1) % _points.length].x == _points[j % _points.length].x; ++j)
          ;
        if ((_points[i].x - point.x) * (_points[j % _points.length].x - point.x) >= 0)
          ++crossings;
      }
    }
    // check for inside: an odd number of crossings
    if ((crossings / 2f) - (crossings / 2) > .1)
      return true;
    else
      return false;
  }

  /**
   * Changes the state of an ImageArea from "unraised" to "raised".
   * This translates to changing the state of an ImageArea from
   * "mouse left" to "mouse entered" when referring to a mouse motion
   * listener.
   */
  public void setRaised()
  {
    _raised = true;
  }

  /**
   * Changes the state of an ImageArea from "raised" to "unraised".
   * This translates to changing the state of an ImageArea from
   * "mouse entered" to "mouse left" when referring to a mouse motion
   * listener.
   */
  public void setUnraised()
  {
    _raised = false;
  }

  /**
   * Enables or disables the ImageArea; a disabled area is unresponsive.
   * @param enabled a boolean value specifying whether the ImageArea is
   * enabled or not.
   */
  public void setEnabled(boolean enabled)
  {
    _enabled = enabled;
  }

  /**
   * Determines whether an ImageArea is enabled or not.
   * @return <code>true</code> if the ImageArea is enabled.
   */
  public boolean isEnabled()
  {
    return _enabled;
  }

  /**
   * Paints (draw the lines of) the ImageArea onto a graphics context.
   * @param g the <code>Graphics</code> context to paint in.
   */
  public void paint(Graphics g)
  {
    // Only raised, enabled areas draw anything; other areas leave the image untouched.
    if (isRaised() == true)
    {
      g.setColor(Color.darkGray);
      // Edges matching the condition get a filled band shifted 2 pixels right and down, as a
      // shadow.
      for (int i = 0; i < _points.length - 1; ++i)
        if (((_points[i + 1].x - _points[i].x < _points[i + 1].y - _points[i].y) || (_points[i].x >= _points[i + 1].x && _points[i].y <= _points[i + 1].y))) // N or W curve
          g.fillPolygon(new int[] { _points[i].x, _points[i + 1].x, _points[i + 1].x + 2, _points[i].x + 2 },
              new int[] { _points[i].y, _points[i + 1].y, _points[i + 1].y + 2, _points[i].y + 2 }, 4);

      // The outline is drawn after the shadow so it lies on top.
      g.setColor(_raisedColor);
      for (int i = 0; i < _points.length - 1; ++i)
        g.drawLine(_points[i].x, _points[i].y, _points[i + 1].x, _points[i + 1].y);
    }
  }

  /**
   * Updates an ImageArea on its graphics context.
   * @param g the <code>Graphics</code> context to paint in
   * (simply calls <code>paint</code> through).
   */
  public void update(Graphics g)
  {
    paint(g);
  }

  /**
   * Clears an image area by drawing over its outline in XOR mode with
   * shades of the map's background color.
   * @param g the Graphics context in where we'll be drawing.
   */
  public void clear(Graphics g)
  {
    Rectangle bounds = getBounds();
    // XOR with the background shades reverses what was drawn with those shades and leaves other
    // pixels altered.
    g.setXORMode(_map.getBackground().brighter());
    for (int i = 0; i < _points.length - 1; ++i)
      g.drawLine(_points[i].x, _points[i].y, _points[i + 1].x, _points[i + 1].y);
    // Covers the offset lines at +1 and +2 for the same edges that paint() shadows.
    g.setXORMode(_map.getBackground().darker());
    for (int i = 0; i < _points.length - 1; ++i)
      if (((_points[i + 1].x - _points[i].x < _points[i + 1].y - _points[i].y) || (_points[i].x >= _points[i + 1].x && _points[i].y <= _points[i + 1].y))) // N or W curve
      {
        g.drawLine(_points[i].x + 1, _points[i].y + 1, _points[i + 1].x + 1, _points[i + 1].y + 1);
        g.drawLine(_points[i].x + 2, _points[i].y + 2, _points[i + 1].x + 2, _points[i + 1].y + 2);
      }
    // Restores normal painting so later drawing on this context is not XORed.
    g.setPaintMode();
  }

  public void setRaisedColor(Color color)
  {
    _raisedColor = color;
  }


} // end class ImageArea
