/*
 * Collects 2-D points for plotting, together with axis names, optional per-axis formatters and a
 * connect-points flag. It tracks the minimum and maximum of x and y as points are added. addPoint
 * is the only method that updates these ranges from data. setData and the min/max setters replace
 * the list or a bound directly and recompute nothing else.
 */
package edu.lorvalix.rap.jade.model.data;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XYDataset
{
  private ValueFormatter _xFormat = null;
  private ValueFormatter _yFormat = null;

  private List _data = new ArrayList();

  /**
   * NaN means no point has been counted yet, so all four getters return NaN for an empty dataset.
   */
  private double _minXValue = Double.NaN;
  private double _minYValue = Double.NaN;
  private double _maxXValue = Double.NaN;
  private double _maxYValue = Double.NaN;

  private boolean _connectPoints = true;

  private String _xAxisName = "";
  private String _yAxisName = "";

  public XYDataset()
  {
  }

  public XYDataset(List dataPoints, String xAxisName, String yAxisName)
  {
    // The list must be non-null, and each element must be a Point2D, or a ClassCastException is
    // thrown.
    for (Iterator iter = dataPoints.iterator(); iter.hasNext(); )
    {
      Point2D dataPoint = (Point2D)iter.next();
      addPoint(dataPoint);
    }

    setXAxisName(xAxisName);
    setYAxisName(yAxisName);
  }

  public XYDataset(List dataPoints)
  {
    this(dataPoints, "", "");
  }

  public void addPoint(double x, double y)
  {
    addPoint(new Point2D.Double(x, y));
  }

  public void addPoint(Point2D dataPoint)
  {
    double x = dataPoint.getX();
    double y = dataPoint.getY();

    if (!isBadXValue(x))
    {
      // The NaN test lets the first point seed both min and max. Adding (3,5) then (1,8) gives
      // minX 1, maxX 3, minY 5 and maxY 8.
      if (Double.isNaN(_maxXValue) || x > _maxXValue) _maxXValue = x;
      if (Double.isNaN(_minXValue) || x < _minXValue) _minXValue = x;
    }

    if (!isBadYValue(y))
    {
      if (Double.isNaN(_maxYValue) || y > _maxYValue) _maxYValue = y;
      if (Double.isNaN(_minYValue) || y < _minYValue) _minYValue = y;
    }

    // The point is stored by reference. It is added even when its values were left out of the
    // ranges.
    _data.add(dataPoint);
  }

  public boolean isBadXValue(double x)
  {
    // Returns false for every value, so all x values enter the range update unless a subclass
    // overrides this.
    return false;
  }

  public boolean isBadYValue(double y)
  {
    return false;
  }

  /**
   * Specify whether or not their should be contiguous
   * lines drawn between the data points in the dataset.
   * Currently the default is true (connect the points)
   * @param flag boolean
   */
  public void setConnectPoints(boolean flag)
  {
    _connectPoints = flag;
  }

  public void setData(List data)
  {
    // Replaces the list without touching the stored min and max values.
    _data = data;
  }

  public void setMinXValue(double minX)
  {
    _minXValue = minX;
  }

  public void setMinYValue(double minY)
  {
    _minYValue = minY;
  }

  public void setMaxYValue(double maxY)
  {
    _maxYValue = maxY;
  }

  public void setMaxXValue(double maxX)
  {
    _maxXValue = maxX;
  }

  public void setXFormatter(ValueFormatter xFormat)
  {
    _xFormat = xFormat;
  }

  public void setXAxisName(String xUnitLabel)
  {
    _xAxisName = xUnitLabel;
  }

  public void setYFormatter(ValueFormatter yFormat)
  {
    _yFormat = yFormat;
  }

  public void setYAxisName(String yUnitLabel)
  {
    _yAxisName = yUnitLabel;
  }

  /**
   * Get whether the data points should be connected
   * with a continguous line
   * @return boolean
   */
  public boolean isConnectPoints()
  {
    return _connectPoints;
  }

  public List getData()
  {
    return _data;
  }

  public double getMinXValue()
  {
    return _minXValue;
  }

  public double getMaxXValue()
  {
    return _maxXValue;
  }

  public double getMinYValue()
  {
    return _minYValue;
  }

  public double getMaxYValue()
  {
    return _maxYValue;
  }

  public ValueFormatter getXFormatter()
  {
    return _xFormat;
  }

  public String getXAxisName()
  {
    return _xAxisName;
  }

  public ValueFormatter getYFormatter()
  {
    return _yFormat;
  }

  public String getYAxisName()
  {
    return _yAxisName;
  }

  public String toString()
  {
    // Reports the point count and the four stored bounds as they are, including NaN for an empty
    // dataset.
    return XYDataset.class.getName() + ": " + _data.size() + " data points" +
        ", minX=" + _minXValue + ", maxX=" + _maxXValue +
        ", minY=" + _minYValue + ", maxY=" + _maxYValue;
  }

}
