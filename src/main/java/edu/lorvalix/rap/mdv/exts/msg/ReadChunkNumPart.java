package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

//----------------------------------
// This class handles the read chunk
// number part data type.
//----------------------------------
public class ReadChunkNumPart extends DsMsgPart implements Serializable
{
  //------------------------------------------
  // chunk number
  //------------------------------------------
  private int _chunkNum;
  
  //---------------------------
  // total number of data bytes
  //---------------------------
  private static final int NUM_BYTES = 8;

  //-------------
  // Constructor
  //-------------
  public ReadChunkNumPart(int chunk_num)
  {
    // Data type 50130 must stay the same as the value checked in the DsMsgPart constructor below,
    // or a part built here will be rejected when decoded.
    super(MdvMsg.READ_CHUNK_NUM_PART, 0);
    _chunkNum = chunk_num;
    // The length is fixed at 8 bytes: the chunk number plus one int slot that is always written as
    // zero.
    _setLength(NUM_BYTES);
  }

  public ReadChunkNumPart(DsMsgPart msg_part)
    throws IllegalArgumentException
  {
    super(msg_part);
    
    if (msg_part.getDataType() != MdvMsg.READ_CHUNK_NUM_PART)
    {
      throw new IllegalArgumentException("msg_part must have " +
					 "data type 50130");
    }
    
    // _buf is the buffer taken over by super(msg_part), and reading starts at its first byte.
    CSerializableInputStream stream =
    new CSerializableInputStream(new ByteArrayInputStream(_buf));
    
   try
   {
     readBytes(stream);
   }
   catch (IOException exc)
   {
     // A read failure is only printed, not thrown, so the chunk number then keeps its default of
     // 0.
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
    // The read order must match loadBuffer: chunk number first, then the unused int.
    setChunkNum(stream.readInt());
    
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
    stream.println("Read chunk number part:");
    stream.println("=======================");
    stream.println("   chunk number = " + _chunkNum);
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
      // Each int takes 4 bytes, so 4 + 4 = 8, which matches NUM_BYTES.
      stream.writeInt(_chunkNum);
      
      // unused
      stream.writeInt(0);  
    }
    catch (IOException exc)
    {
      exc.printStackTrace();
    }

    // _buf is replaced with whatever bytes were written before any failure.
    _buf = b_stream.toByteArray();
  }

  //---------------------------
  // This method sets the
  // chunk number.
  //---------------------------
  public void setChunkNum(final int chunk_num)
  {
    _chunkNum = chunk_num;
  }
  
  //---------------------------
  // This method returns the
  // chunk number.
  //---------------------------
  public int getChunkNum()
  {
    return _chunkNum;
  }
   
}
