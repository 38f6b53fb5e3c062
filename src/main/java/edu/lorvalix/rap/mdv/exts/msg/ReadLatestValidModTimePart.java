package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Date;

//--------------------------------
// This class handles a read latest 
// valid mod time part data type
//--------------------------------
public class ReadLatestValidModTimePart extends DsMsgPart implements Serializable
{
  
  //-----------------------------------------------------
  // latest data time found for the parameters requested
  //-----------------------------------------------------
  private Date _latestTime;
    
  //---------------------------
  // total number of data bytes
  //---------------------------
  private static final int NUM_BYTES = 4;

    //-------------
  // Constructor
  //-------------
  public ReadLatestValidModTimePart(Date latest_time)
  {
    // Data type 50960 must stay the same as the value checked in the DsMsgPart constructor below.
    super(MdvMsg.READ_LATEST_VALID_MOD_TIME_PART, 0);
    // A null date is accepted here and only fails later, when loadBuffer calls getTime().
    _latestTime = latest_time;
    // 4 bytes: one int holding whole seconds.
    _setLength(NUM_BYTES);
  }

    public ReadLatestValidModTimePart(DsMsgPart msg_part)
    throws IllegalArgumentException
  {
    super(msg_part);
    
    if (msg_part.getDataType() != MdvMsg.READ_LATEST_VALID_MOD_TIME_PART)
    {
      // A part of any other type throws here, before any bytes are read.
      throw new IllegalArgumentException("msg_part must have " +
					 "data type 50960");
    }
    
    CSerializableInputStream stream =
    new CSerializableInputStream(new ByteArrayInputStream(_buf));
    
   try
   {
     readBytes(stream);
   }
   catch (IOException exc)
   {
     // A read failure is only printed, and the latest time then stays null.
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
    // stored as seconds, converted to milliseconds
    long seconds = ((long)stream.readInt()) * 1000L;
    // The cast to long comes before the multiply, so 2,000,000,000 s gives 2,000,000,000,000 ms
    // rather than overflowing an int.
    setLatestTime(new Date(seconds));
  }
  
  //--------------------------
  // This method prints the
  // content of this object to
  // the output stream parm.
  //--------------------------
  public void print(PrintStream stream)
  {
    super.print(stream);
    stream.println("Read latest time part:");
    stream.println("=======================");
    stream.println("   latest time = " + _latestTime);
    stream.println();   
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
      // Integer division drops the milliseconds, so 1,500,999 ms is written as 1500 s; the int
      // cast keeps only the low 32 bits of larger values.
      stream.writeInt((int)(_latestTime.getTime()/1000L));
    }
    catch (IOException exc)
    {
      exc.printStackTrace();
    }

    _buf = b_stream.toByteArray();
  }

  //---------------------------
  // This method sets the
  // latest time.
  //---------------------------
  public void setLatestTime(Date latest_time)
  {
    _latestTime = latest_time;
  }
  
  //---------------------------
  // This method returns the
  // latest time
  //---------------------------
  public Date getLatestTime()
  {
    return _latestTime;
  }

   
}
