package edu.lorvalix.rap.dobson;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;
import java.util.Date;

/**
 * A time in a Dobson radar volume: 7 int32, year, month, day, hour, minute, second (UTC) and the
 * same time in unix seconds.
 */
public class RadarTime implements CSerializable
{
  private int _year, _month, _day, _hour, _min, _sec;
  private int _unixTime;

  public void readCSerial(CSerializableInputStream stream) throws IOException
  {
    _year = stream.readInt();
    _month = stream.readInt();
    _day = stream.readInt();
    _hour = stream.readInt();
    _min = stream.readInt();
    _sec = stream.readInt();
    _unixTime = stream.readInt();
  }

  public void writeCSerial(CSerializableOutputStream stream) throws IOException
  {
    stream.writeInt(_year);
    stream.writeInt(_month);
    stream.writeInt(_day);
    stream.writeInt(_hour);
    stream.writeInt(_min);
    stream.writeInt(_sec);
    stream.writeInt(_unixTime);
  }

  public Date toDate()
  {
    return new Date(_unixTime * 1000L);
  }
}
