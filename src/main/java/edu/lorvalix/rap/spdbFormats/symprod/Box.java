/*
 * Holds a lat/lon bounding box that is read from and written to a C-serialized stream as min lat,
 * min lon, max lat, max lon; readCSerial and writeCSerial must keep that same order.
 */
package edu.lorvalix.rap.spdbFormats.symprod;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;

/**
 * A lat/lon bounding box: four floats, min lat, min lon, max lat, max lon.
 */
public class Box implements CSerializable {
  protected float _minLat;
  protected float _minLon;
  protected float _maxLat;
  protected float _maxLon;
  
  /**
   * All four bounds stay 0 until readCSerial fills them.
   */
  public Box() {
  }
  
  public Box(CSerializableInputStream stream) throws IOException {
    // Reads all four floats, leaving the stream just past the box.
    readCSerial(stream);
  }
  
  /**
   * Copies the four values, so a later read into either box leaves the other unchanged.
   */
  public Box(Box box) {
    _minLat = box._minLat;
    _minLon = box._minLon;
    _maxLat = box._maxLat;
    _maxLon = box._maxLon;
  }
  
  public void readCSerial(CSerializableInputStream stream) throws IOException {
    _minLat = stream.readFloat();
    _minLon = stream.readFloat();
    _maxLat = stream.readFloat();
    _maxLon = stream.readFloat();
  }
  
  public void writeCSerial(CSerializableOutputStream stream) throws IOException {
    stream.writeFloat(_minLat);
    stream.writeFloat(_minLon);
    stream.writeFloat(_maxLat);
    stream.writeFloat(_maxLon);
  }
  
  public float getMinLat() {
    return(_minLat);
  }
  
  public float getMinLon() {
    return(_minLon);
  }
  
  public String toString() {
    return "Box: lat " + _minLat + " to " + _maxLat + ", lon " + _minLon + " to " + _maxLon;
  }
}
