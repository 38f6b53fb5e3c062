package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

//--------------------------------
// This class handles a read composite 
// part data type.
//--------------------------------
public class ReadCompositePart extends DsMsgPart implements Serializable
{
  //--------------------
  // The composite type
  //--------------------
  private int _compositeType;
   
  //---------------------------
  // total number of data bytes
  //---------------------------
  private static final int NUM_BYTES = 8;
      
  //------------------------------------------
  // composite types:
  //   -1: no compositing 
  //    1: max
  //------------------------------------------
  public static final int COMPOSITE_NONE    = -1;
  /**
   * Other values are not rejected: both setCompositeType and readBytes store any int.
   */
  public static final int COMPOSITE_MAX     =  1;

  //-------------
  // Constructor
  //-------------
  public ReadCompositePart(int composite_type)
  {
    // Data type 50170 must stay the same as the value checked in the DsMsgPart constructor below.
    super(MdvMsg.READ_COMPOSITE_PART, 0);
    _compositeType = composite_type;
    // The length is fixed at 8 bytes: the composite type plus one int slot that is always written
    // as zero.
    _setLength(NUM_BYTES);
  }

  public ReadCompositePart(DsMsgPart msg_part)
    throws IllegalArgumentException
  {
    super(msg_part);
    
    // A part of any other type throws here, before any bytes are read.
    if (msg_part.getDataType() != MdvMsg.READ_COMPOSITE_PART)
    {
      throw new IllegalArgumentException("msg_part must have " +
					 "data type 50170");
    }
    
    CSerializableInputStream stream =
    new CSerializableInputStream(new ByteArrayInputStream(_buf));
    
   try
   {
     readBytes(stream);
   }
   catch (IOException exc)
   {
     // A read failure is only printed, so the composite type stays 0, which is neither
     // COMPOSITE_NONE nor COMPOSITE_MAX.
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
    // Reads in the same order that loadBuffer writes: the type first, then the unused int.
    setCompositeType(stream.readInt());
    
    // unused
    stream.readInt();
  }
  
  //--------------------------
  // This method prints the
  // content of this object to
  // the output stream parm.
  //--------------------------
  public void print(PrintStream stream)
  {
    super.print(stream);
    stream.println("Read composite part:");
    stream.println("====================");
    stream.println("   composite type = " + _compositeType);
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
      // Writes 4 bytes for the type and 4 for padding, 8 in all, as set in the constructor.
      stream.writeInt(_compositeType);
      
      // unused
      stream.writeInt(0);  
    }
    catch (IOException exc)
    {
      exc.printStackTrace();
    }

    _buf = b_stream.toByteArray();
  }

  //---------------------------
  // This method sets the
  // composite type.
  //---------------------------
  public void setCompositeType(int composite_type)
  {
    _compositeType = composite_type;
  }
  
  //---------------------------
  // This method returns the
  // composite type.
  //---------------------------
  public int getCompositeType()
  {
    return _compositeType;
  }
}
