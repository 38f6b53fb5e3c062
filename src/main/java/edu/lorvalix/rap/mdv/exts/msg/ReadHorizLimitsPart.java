package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

//--------------------------------
// This class handles a read horizontal
// limits part data type.
//--------------------------------
public class ReadHorizLimitsPart extends DsMsgPart implements Serializable
{
  //--------------------------------
  // the minimum lat, lon, and
  // maximum lat, lon values
  //--------------------------------
  private float _minLat;
  private float _minLon;
  private float _maxLat;
  private float _maxLon;
  
  //---------------------------
  // total number of data bytes
  //---------------------------
  private static final int NUM_BYTES = 24;

    //-------------
  // Constructor
  //-------------
  public ReadHorizLimitsPart(float min_lat, float min_lon, float max_lat, float max_lon)
  {
    // Data type 50140 must stay the same as the value checked in the DsMsgPart constructor below.
    super(MdvMsg.READ_HORIZ_LIMITS_PART, 0);
    // The limits are stored as given, with no check that each minimum is below its maximum.
    setLimits(min_lat, min_lon, max_lat, max_lon);
    // 24 bytes: four floats plus two int slots that are always written as zero.
    _setLength(NUM_BYTES);
  }

    public ReadHorizLimitsPart(DsMsgPart msg_part)
    throws IllegalArgumentException
  {
    super(msg_part);
    
    // A part of any other type throws here, before any bytes are read.
    if (msg_part.getDataType() != MdvMsg.READ_HORIZ_LIMITS_PART)
    {
      throw new IllegalArgumentException("msg_part must have " +
					 "data type 50140");
    }
    
    CSerializableInputStream stream =
    new CSerializableInputStream(new ByteArrayInputStream(_buf));
    
   try
   {
     readBytes(stream);
   }
   catch (IOException exc)
   {
     // A read failure is only printed; limits read before the failure keep their values and the
     // rest stay 0.
     exc.printStackTrace();
   }
  }
    //---------------------------------------
  // This method populates this object's
  // instance variables with serialized
  // data from the input stream parameter.
  //---------------------------------------
  protected void readBytes(CSerializableInputStream stream)
    throws IOException
  {
    // The read order is min lat, min lon, max lat, max lon, matching the write order in
    // loadBuffer.
    setMinLat(stream.readFloat());
    setMinLon(stream.readFloat());
    setMaxLat(stream.readFloat());
    setMaxLon(stream.readFloat());
    // The two trailing ints are read and discarded, so all 24 written bytes are consumed.
    stream.readInt();
    stream.readInt();    
  }
  
  //------------------------
  // This method loads the
  // buffer with serialized
  // data that this object
  // represents.
  //------------------------
  protected void loadBuffer() 
  {
     ByteArrayOutputStream b_stream =
       new ByteArrayOutputStream();

     CSerializableOutputStream stream =
       new CSerializableOutputStream(b_stream);


     try
     {
       stream.writeFloat(_minLat);
       stream.writeFloat(_minLon);
       stream.writeFloat(_maxLat);
       stream.writeFloat(_maxLon);
       // These two zero ints pad the part from 16 to 24 bytes.
       stream.writeInt(0);
       stream.writeInt(0);      
     }
     catch (IOException exc)
     {
       exc.printStackTrace();
     }

     _buf = b_stream.toByteArray();
  }
  
  //---------------------------
  // This method sets the limits.
  //---------------------------
  public void setLimits(float min_lat, float min_lon, float max_lat, float max_lon)
  {
    // There is no ordering check, so a minimum above its maximum is kept as given.
    _minLat = min_lat;
    _minLon = min_lon;
    _maxLat = max_lat;
    _maxLon = max_lon;
  }

  //---------------------------
  // This method sets the
  // minimum latitude.
  //---------------------------
  public void setMinLat(final float min_lat)
  {
    _minLat = min_lat;
  }
  
  //---------------------------
  // This method returns the
  // minimum latitude.
  //---------------------------
  public float getMinLat()
  {
    return _minLat;
  }

  
    //---------------------------
  // This method sets the
  // minimum longitude.
  //---------------------------
  public void setMinLon(final float min_lon)
  {
    _minLon = min_lon;
  }
  
  //---------------------------
  // This method returns the
  // minimum longitude.
  //---------------------------
  public float getMinLon()
  {
    return _minLon;
  }

    //---------------------------
  // This method sets the
  // maximum latitude.
  //---------------------------
  public void setMaxLat(final float max_lat)
  {
    _maxLat = max_lat;
  }
  
  //---------------------------
  // This method returns the
  // maximum latitude.
  //---------------------------
  public float getMaxLat()
  {
    return _maxLat;
  }

    //---------------------------
  // This method sets the
  // maximum longitude.
  //---------------------------
  public void setMaxLon(final float max_lon)
  {
    _maxLon = max_lon;
  }
  
  //---------------------------
  // This method returns the
  // maximum longitude.
  //---------------------------
  public float getMaxLon()
  {
    return _maxLon;
  }


}
