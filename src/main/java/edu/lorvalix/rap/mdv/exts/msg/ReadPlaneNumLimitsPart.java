package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

//--------------------------------
// This class handles a read plane number
// limits part data type.
//--------------------------------
public class ReadPlaneNumLimitsPart extends DsMsgPart implements Serializable
{
  //--------------------------------
  // the minimum and maximum plane numbers.
  //--------------------------------
  private int _minPlaneNum;
  private int _maxPlaneNum;
  
  //---------------------------
  // total number of data bytes
  //---------------------------
  private static final int NUM_BYTES = 16;

  //-------------
  // Constructor
  //-------------
  public ReadPlaneNumLimitsPart(int min_plane_num, int max_plane_num)
  {
    // Data type 50160 must stay the same as the value checked in the DsMsgPart constructor below.
    super(MdvMsg.READ_PLANE_NUM_LIMITS_PART,0);
    // The limits are stored as given, with no check that min is not greater than max.
    setLimits(min_plane_num, max_plane_num);
    // 16 bytes: the min and max plane numbers plus two int slots that are always written as zero.
    _setLength(NUM_BYTES);
  }

    public ReadPlaneNumLimitsPart(DsMsgPart msg_part)
    throws IllegalArgumentException
  {
    super(msg_part);
    
    if (msg_part.getDataType() != MdvMsg.READ_PLANE_NUM_LIMITS_PART)
    {
      // A part of any other type throws here, before any bytes are read.
      throw new IllegalArgumentException("msg_part must have " +
					 "data type 50160");
    }
    
    CSerializableInputStream stream =
    new CSerializableInputStream(new ByteArrayInputStream(_buf));
    
   try
   {
     readBytes(stream);
   }
   catch (IOException exc)
   {
     // A read failure is only printed; a limit not yet read stays 0.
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
    // The read order is min, then max, then two unused ints, mirroring loadBuffer.
    setMinPlaneNum(stream.readInt());
    setMaxPlaneNum(stream.readInt());
    // These padding ints are read and discarded, so all 16 written bytes are consumed.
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
       stream.writeInt(_minPlaneNum);
       stream.writeInt(_maxPlaneNum);
       // These zero slots pad the part from 8 to 16 bytes.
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
  public void setLimits(int min_plane_num, int max_plane_num)
  {
    // There is no check that the minimum is not greater than the maximum.
    _minPlaneNum = min_plane_num;
    _maxPlaneNum = max_plane_num;
  }

  //---------------------------
  // This method sets the
  // minimum plane number
  //---------------------------
  public void setMinPlaneNum(final int min_plane_num)
  {
    _minPlaneNum = min_plane_num;
  }
  
  //---------------------------
  // This method returns the
  // minimum plane number.
  //---------------------------
  public int getMinPlaneNum()
  {
    return _minPlaneNum;
  }

  
    //---------------------------
  // This method sets the
  // maximum plane number
  //---------------------------
  public void setMaxPlaneNum(final int max_plane_num)
  {
    _maxPlaneNum = max_plane_num;
  }
  
  //---------------------------
  // This method returns the
  // maximum plane number.
  //---------------------------
  public int getMaxPlaneNum()
  {
    return _maxPlaneNum;
  }

}
