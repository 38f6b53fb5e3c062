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
// This class handles the read fieldname
// part, which controls a reading of 
// data by field name. 
//---------------------------------
public class ReadFieldNamePart extends DsMsgPart implements Serializable
{
  //------------------
  // field name
  //------------------
  private String _fieldName;
  
  //----------
  // Constructor
  //----------
  public ReadFieldNamePart(String field_name)
  {
    // There is no fixed length: setFieldName derives it from the name, and a null name throws
    // NullPointerException there.
    super(MdvMsg.READ_FIELD_NAME_PART, 0);
    setFieldName(field_name);
  }
  
  public ReadFieldNamePart(DsMsgPart msg_part) 
             throws IllegalArgumentException
  {
    super(msg_part);
    
    if (msg_part.getDataType() != MdvMsg.READ_FIELD_NAME_PART)
    {
      // A part of any other type throws here, before any bytes are read.
      throw new IllegalArgumentException("msg_part must have " +
					 "data type 50120");
    }    
    CSerializableInputStream stream =
      new CSerializableInputStream(new ByteArrayInputStream(_buf));
    
    try
    {
      readBytes(stream);
    }
    catch (IOException exc)
    {
      exc.printStackTrace();
    }
  }
    
  //----------------------------------
  // Buffer loading and reading
  //----------------------------------
  
  //--------------------------
  // This method populates this
  // object's instance variables
  // with serialized data from
  // the input stream parameter.
  //--------------------------
  protected void readBytes(CSerializableInputStream stream)
     throws IOException
  {
    // Reads getLength() bytes, the length carried by the part; setFieldName then recomputes the
    // length from the string returned.
    setFieldName(stream.readString(getLength()));
  }
   
  //--------------------------
  // This method prints the
  // content of this object to
  // the output stream parm.
  //--------------------------
  public void print(PrintStream stream)
  {
    // Unlike the other parts, the heading is printed before the base part's output.
    stream.println("Read field name part:");
    stream.println("=====================");
    super.print(stream);
    stream.println("   field name = " + _fieldName);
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
      // Writes exactly getLength() bytes: the name plus one extra byte, so "DBZ" writes 4.
      stream.writeString(_fieldName, getLength());
    }
    catch (IOException exc)
    {
      exc.printStackTrace();
    }
    
    _buf = b_stream.toByteArray();
  }
  
  //---------------------------------------
  // This method sets the field name
  // for this data field
  //---------------------------------------

  public void setFieldName(String field_name)
  {
    _fieldName = field_name;
    // One byte more than the character count, so "DBZ" gives a length of 4.
    _setLength(_fieldName.length() + 1);
  }

  //---------------------
  // This method gets the field
  // name for the data field.
  //---------------------
  public String getFieldName()
  {
    return _fieldName;
  }

}
