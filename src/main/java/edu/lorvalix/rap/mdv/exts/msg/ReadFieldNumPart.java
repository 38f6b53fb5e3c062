package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

//---------------------------------
// This class handles the read fieldnum
// part, which controls a reading of 
// data on the basis of it's field number. 
//---------------------------------
public class ReadFieldNumPart extends DsMsgPart implements Serializable
{
  //------------------
  // field number
  //------------------
  private int _fieldNum;
  
  //---------------------------
  // total number of data bytes
  //---------------------------
  private static final int NUM_BYTES = 4;

  //-------------
  // Constructor
  //-------------
  public ReadFieldNumPart(int field_num)
  {
    // Data type 50110 must stay the same as the value checked in the DsMsgPart constructor below.
    super(MdvMsg.READ_FIELD_NUM_PART, 0);
    _fieldNum = field_num;
    // 4 bytes: the field number alone, with no padding slot, unlike the other read parts here.
    _setLength(NUM_BYTES);
  }

  public ReadFieldNumPart(DsMsgPart msg_part)
    throws IllegalArgumentException
  {
    super(msg_part);
    
    // A part of any other type throws here, before any bytes are read.
    if (msg_part.getDataType() != MdvMsg.READ_FIELD_NUM_PART)
    {
      throw new IllegalArgumentException("msg_part must have " +
					 "data type 50110");
    }
    
    CSerializableInputStream stream =
    new CSerializableInputStream(new ByteArrayInputStream(_buf));
    
   try
   {
     readBytes(stream);
   }
   catch (IOException exc)
   {
     // A read failure is only printed, so the field number then keeps its default of 0.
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
    // Reads a single int; any further bytes in _buf are not read.
    setFieldNum(stream.readInt());    
  }
  
  //--------------------------
  // This method prints the
  // content of this object to
  // the output stream parm.
  //--------------------------
  public void print(PrintStream stream)
  {
    super.print(stream);
    stream.println("Read field number part:");
    stream.println("=======================");
    stream.println("   field number = " + _fieldNum);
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
      // Writes exactly 4 bytes, matching NUM_BYTES.
      stream.writeInt(_fieldNum);
    }
    catch (IOException exc)
    {
      exc.printStackTrace();
    }

    _buf = b_stream.toByteArray();
  }

  //---------------------------
  // This method sets the
  // field number.
  //---------------------------
  public void setFieldNum(final int field_num)
  {
    _fieldNum = field_num;
  }
  
  //---------------------------
  // This method returns the
  // field number.
  //---------------------------
  public int getFieldNum()
  {
    return _fieldNum;
  }
}
