package edu.lorvalix.rap.dobson;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * The Cartesian grid of a Dobson volume. On the stream: int32 nx, ny, nz; float32 origin
 * latitude, longitude, rotation (deg), minx, miny, minz, dx, dy, dz (km).
 */
public class CartParams
{
  private int _nx, _ny, _nz;
  private float _latitude, _longitude, _rotation;
  private float _minx, _miny, _minz, _dx, _dy, _dz;

  public CartParams(CSerializableInputStream stream) throws IOException
  {
    _nx = stream.readInt();
    _ny = stream.readInt();
    _nz = stream.readInt();
    _latitude = stream.readFloat();
    _longitude = stream.readFloat();
    _rotation = stream.readFloat();
    _minx = stream.readFloat();
    _miny = stream.readFloat();
    _minz = stream.readFloat();
    _dx = stream.readFloat();
    _dy = stream.readFloat();
    _dz = stream.readFloat();
  }

  public void printFull(PrintStream stream)
  {
    stream.println("  Cart params");
    stream.println("    nx, ny, nz:         " + _nx + ", " + _ny + ", " + _nz);
    stream.println("    latitude:           " + _latitude);
    stream.println("    longitude:          " + _longitude);
    stream.println("    rotation:           " + _rotation);
    stream.println("    minx, miny, minz:   " + _minx + ", " + _miny + ", " + _minz);
    stream.println("    dx, dy, dz:         " + _dx + ", " + _dy + ", " + _dz);
  }
}
