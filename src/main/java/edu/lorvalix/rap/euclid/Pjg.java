package edu.lorvalix.rap.euclid;

import edu.lorvalix.rap.util.greatCircle.GreatCircle;
import edu.lorvalix.rap.util.greatCircle.RangeBearing;

/**
 * A regular grid on a projection, either lat/lon (x = longitude, y = latitude, in degrees) or
 * flat (x, y in km east and north of an origin, turned by a rotation in degrees clockwise). The
 * minimums are the centre of the first cell, so cell i of an axis is centred on min + i * delta.
 */
public class Pjg
{
  private boolean _flat;
  private double _originLat;
  private double _originLon;
  private double _rotation;

  private int _nx, _ny, _nz;
  private double _dx, _dy, _dz;
  private double _minx, _miny, _minz;

  public Pjg()
  {
  }

  public void initLatlon(int nx, int ny, int nz, double dx, double dy, double dz,
                         double minx, double miny, double minz)
  {
    _flat = false;
    setGridDims(nx, ny, nz);
    setGridDeltas(dx, dy, dz);
    setGridMins(minx, miny, minz);
  }

  public void initFlat(double origin_lat, double origin_lon, double rotation,
                       int nx, int ny, int nz, double dx, double dy, double dz,
                       double minx, double miny, double minz)
  {
    _flat = true;
    _originLat = origin_lat;
    _originLon = origin_lon;
    _rotation = rotation;
    setGridDims(nx, ny, nz);
    setGridDeltas(dx, dy, dz);
    setGridMins(minx, miny, minz);
  }

  public void setGridDims(int nx, int ny, int nz)
  {
    _nx = nx;
    _ny = ny;
    _nz = nz;
  }

  public void setGridDeltas(double dx, double dy, double dz)
  {
    _dx = dx;
    _dy = dy;
    _dz = dz;
  }

  public void setGridMins(double minx, double miny, double minz)
  {
    _minx = minx;
    _miny = miny;
    _minz = minz;
  }

  public int getNx()
  {
    return _nx;
  }

  public int getNy()
  {
    return _ny;
  }

  public int getNz()
  {
    return _nz;
  }

  /**
   * @return the x and y index of the cell holding the point
   * @throws PointOutsideGridException if no cell holds it
   */
  public int[] latlon2xyIndex(double lat, double lon)
    throws PointOutsideGridException
  {
    double x = lon;
    double y = lat;
    if (_flat)
    {
      RangeBearing rb = GreatCircle.lonLat2RangeBearing(_originLon, _originLat, lon, lat);
      double theta = Math.toRadians(rb.getBearing() - _rotation);
      x = rb.getRange() * Math.sin(theta);
      y = rb.getRange() * Math.cos(theta);
    }
    int ix = (int) Math.floor((x - _minx) / _dx + 0.5);
    int iy = (int) Math.floor((y - _miny) / _dy + 0.5);
    if (ix < 0 || ix >= _nx || iy < 0 || iy >= _ny)
      throw new PointOutsideGridException();
    return new int[] { ix, iy };
  }
}
