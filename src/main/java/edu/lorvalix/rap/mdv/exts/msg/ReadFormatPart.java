package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Carries one requested data format string, and only the three FORMAT_ constants are accepted.
 */
public class ReadFormatPart extends DsMsgPart implements Serializable
{
  //----------------------------
  // The singular requested data
  // format for this object.
  //----------------------------
  private String format = "FORMAT_MDV"; 
  
  //---------------------------
  // number of format characters read
  //---------------------------
  private static final int NUM_CHARS = 10;
  
  public static final String FORMAT_MDV = "FORMAT_MDV";
  public static final String FORMAT_XML = "FORMAT_XML";
  public static final String FORMAT_NCF = "FORMAT_NCF";
  
  //----------
  // Constructor
  //----------
  public ReadFormatPart(String format)
  {
    // The length is not fixed here; setFormat sets it from the format string.
    super(MdvMsg.READ_FORMAT_PART,0);
    setFormat(format);
  }
  
  //--------------------------
  // This method reinitialises 
  // this object with a new 
  // message buffer 
  //--------------------------
  public ReadFormatPart(DsMsgPart msg_part)
  throws IllegalArgumentException
  {
    super(msg_part);
    
    // A part of any other type throws here, before any bytes are read.
    if (msg_part.getDataType() != MdvMsg.READ_FORMAT_PART)
      throw new IllegalArgumentException("msg_part must have data type 50106");
    
     CSerializableInputStream stream =
       new CSerializableInputStream(new ByteArrayInputStream(_buf));

     try
     {
      // An unknown format read from the buffer makes setFormat throw a RuntimeException, which
      // this IOException catch does not stop.
      readBytes(stream);
     }
     catch (IOException exc)
     {
      exc.printStackTrace();
     } 
  }
  
  //--------------------------
  // This method populates this
  // object's instance variables
  // with serialized data from
  // the input stream parameter.
  //--------------------------
  protected void readBytes(CSerializableInputStream stream)
  throws IOException
  {
    // Reads a fixed 10 characters, the length of each FORMAT_ constant, not the part length; the
    // extra byte written by loadBuffer is left unread.
    String formatString = stream.readString(NUM_CHARS);
    setFormat(formatString);
  }
   
  
  //------------------------
  // This method loads the
  // buffer with serialized
  // data that this object
  // represents.
  //------------------------
  protected void loadBuffer() 
  {
    ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
    CSerializableOutputStream stream = new CSerializableOutputStream(b_stream);

    try
    {
      // Writes getLength() bytes, which is 11 for any accepted format.
      stream.writeString(format,getLength());
    }
    catch (IOException exc)
    {
      exc.printStackTrace();
    }
    
    _buf = b_stream.toByteArray();
  }
  
  
  //---------------------------------------
  // This method sets the requested
  // format, which must be one of the
  // known formats
  //---------------------------------------
  public void setFormat(String format)
  {
    // Null, empty and unknown strings throw, so format only ever holds one of the three constants.
    if (format == null || format.isEmpty()
      || !(format.equals(FORMAT_MDV) || format.equals(FORMAT_NCF) || format.equals(FORMAT_XML))
      )
      throw new RuntimeException(getClass().getName() +
        ": setFormat() received an unknown format \"" +
        format + "\".");
    this.format = format;
    // For example, "FORMAT_XML" has 10 characters, giving a length of 11.
    _setLength(this.format.length()+1);
  }

  public String getFormat()
  {
    return format;
  }
}
