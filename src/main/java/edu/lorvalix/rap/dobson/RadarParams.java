package edu.lorvalix.rap.dobson;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.PrintStream;

/**
 * The radar parameters of a Dobson volume. On the stream: int32 radar id, number of gates,
 * samples per beam; float32 altitude (km), latitude, longitude (deg), gate spacing, start range
 * (km), beam width (deg), pulse width (us), PRF (/s), wavelength (cm); then a 32-byte name.
 */
public class RadarParams
{
  private static final int NAME_LEN = 32;

  private int _radarId, _nGates, _samplesPerBeam;
  private float _altitude, _latitude, _longitude, _gateSpacing, _startRange;
  private float _beamWidth, _pulseWidth, _prf, _wavelength;
  private String _name;

  public RadarParams(CSerializableInputStream stream) throws IOException
  {
    _radarId = stream.readInt();
    _nGates = stream.readInt();
    _samplesPerBeam = stream.readInt();
    _altitude = stream.readFloat();
    _latitude = stream.readFloat();
    _longitude = stream.readFloat();
    _gateSpacing = stream.readFloat();
    _startRange = stream.readFloat();
    _beamWidth = stream.readFloat();
    _pulseWidth = stream.readFloat();
    _prf = stream.readFloat();
    _wavelength = stream.readFloat();
    _name = stream.readString(NAME_LEN);
  }

  public void printFull(PrintStream stream)
  {
    stream.println("  Radar params");
    stream.println("    radar id:           " + _radarId);
    stream.println("    name:               " + _name);
    stream.println("    altitude (km):      " + _altitude);
    stream.println("    latitude:           " + _latitude);
    stream.println("    longitude:          " + _longitude);
    stream.println("    ngates:             " + _nGates);
    stream.println("    gate spacing (km):  " + _gateSpacing);
    stream.println("    start range (km):   " + _startRange);
    stream.println("    beam width (deg):   " + _beamWidth);
    stream.println("    samples per beam:   " + _samplesPerBeam);
    stream.println("    pulse width (us):   " + _pulseWidth);
    stream.println("    prf (/s):           " + _prf);
    stream.println("    wavelength (cm):    " + _wavelength);
  }
}
