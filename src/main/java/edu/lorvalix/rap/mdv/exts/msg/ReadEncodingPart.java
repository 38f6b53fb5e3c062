package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

//--------------------------------------
// This class handles a read encoding
// part data type.
//--------------------------------------
public class ReadEncodingPart extends DsMsgPart implements Serializable
{
  //---------------------------
  // total number of data bytes
  //---------------------------
  private static final int NUM_BYTES = 24;

  //------------
  // Encodings
  //------------
  public static final int ENCODING_ASIS    = 0; // NONE
  public static final int ENCODING_INT8    = 1;
  public static final int ENCODING_INT16   = 2;
  /**
   * The encoding codes are not contiguous, and none of the setters checks that a value is one of
   * these constants.
   */
  public static final int ENCODING_FLOAT32 = 5;
  public static final int ENCODING_RGBA32  = 7;
  public static final int PLANE_RLE8 = 10;
  
  //----------------
  // Compressions
  //----------------
  public static final int COMPRESSION_ASIS = -1; // i.e, same as encoding
  /**
   * COMPRESSION_ASIS (-1) and COMPRESSION_NONE (0) are distinct codes, and any other int is stored
   * without a check.
   */
  public static final int COMPRESSION_NONE =  0;
  public static final int COMPRESSION_RLE  =  1;
  public static final int COMPRESSION_LZO  =  2;
  public static final int COMPRESSION_ZLIB =  3;
  public static final int COMPRESSION_BZIP =  4;
  public static final int COMPRESSION_GZIP =  5;
  public static final int COMPRESSION_GZIP_VOL =  6;


  //-------------
  // Scaling types
  //-------------
  public static final int SCALING_ROUNDED   = 1;
  /**
   * Scaling codes start at 1, so the field default of 0 matches none of them.
   */
  public static final int SCALING_INTEGRAL  = 2; // force integral range
  public static final int SCALING_DYNAMIC   = 3; // scale/bias set dynamically
  public static final int SCALING_SPECIFIED = 4; // specified values used
  

  //--------
  // Fields
  //-------------------
  // encoding type
  //-------------------
  private int _encodingType;
  
  //-------------------
  // compression type
  //-------------------
  private int _compressionType;

  //-------------------
  // scaling type
  //-------------------
  private int _scalingType;
  
  //------------------
  // scale
  //------------------
  private float _scale;
  
  //------------------
  // bias
  //------------------
  private float _bias;
  
  //----------
  // Constructor
  //----------
  public ReadEncodingPart(int encoding_type, int compression_type,
			  int scaling_type, float scale,
			  float bias)
  {
    // Data type 50180 must stay the same as the value checked in the DsMsgPart constructor below.
    super(MdvMsg.READ_ENCODING_PART, 0);
    setEncodingType(encoding_type);
    setCompressionType(compression_type);
    setScalingType(scaling_type);
    setScaleBias(scale, bias);
    
    // 24 bytes: three ints, two floats and one unused int, six 4-byte values in all.
    _setLength(NUM_BYTES);
  }
  
  public ReadEncodingPart(DsMsgPart msg_part) throws IllegalArgumentException
  {
    super(msg_part);
    
    // A part of any other type throws here, before any bytes are read.
    if (msg_part.getDataType() != MdvMsg.READ_ENCODING_PART)
    {
      throw new IllegalArgumentException("msg_part must have " +
					 "data type 50180");
    }

     CSerializableInputStream stream =
       new CSerializableInputStream(new ByteArrayInputStream(_buf));

   try
   {
     readBytes(stream);
   }
   catch (IOException exc)
   {
     // A read failure is only printed; fields read before the failure keep their new values and
     // the rest stay 0.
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
    // The read order must mirror loadBuffer exactly: encoding, compression, scaling, scale, bias,
    // then the unused int.
    setEncodingType(stream.readInt());
    setCompressionType(stream.readInt());
    setScalingType(stream.readInt());
    setScale(stream.readFloat());
    setBias(stream.readFloat());
    
    // unused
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
    // Writes six 4-byte values, 24 bytes in total, matching NUM_BYTES.
    ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
    CSerializableOutputStream stream = new CSerializableOutputStream(b_stream);
    
    try
    {
      stream.writeInt(_encodingType);
      stream.writeInt(_compressionType);
      stream.writeInt(_scalingType);
      stream.writeFloat(_scale);
      stream.writeFloat(_bias);
      // This zero slot keeps the part at 24 bytes, and readBytes reads and discards it.
      stream.writeInt(0);  // unused
    }
    catch (IOException exc)
    {
      exc.printStackTrace();
    }
    
    _buf = b_stream.toByteArray();
  }
  
  //---------------------------
  // This method sets the
  // encoding type.
  //---------------------------
  public void setEncodingType(int encoding_type) 
  {
    _encodingType = encoding_type;
  }
  
  public int getEncodingType() {
    return _encodingType;
  }
  
  //---------------------------
  // This method sets the
  // compression type.
  //---------------------------
  public void setCompressionType(int compression_type) 
  {
    _compressionType = compression_type;
  }
  
  public int getCompressionType()
  {
    return _compressionType;
  }

    //---------------------------
  // This method sets the
  // scaling type.
  //---------------------------
  public void setScalingType(int scaling_type) 
  {
    _scalingType = scaling_type;
  }
  
  public int getScalingType()
  {
    return _scalingType;
  }

  
  //------------------
  // This method sets both scale and bias
  //------------------
  public void setScaleBias(float scale, float bias)
  {
    // The constructor sets both values together, while readBytes sets them one at a time through
    // setScale and setBias.
    _scale = scale;
    _bias = bias;
  }
  
  
  //---------------------------
  // This method sets the
  // scale
  //---------------------------
  public void setScale(float scale)
  {
    _scale = scale;
  }
  
  public float getScale()
  {
    return _scale;
  }
  
  //---------------------------
  // This method sets the
  // bias
  //---------------------------
  public void setBias(float bias)
  {
    _bias = bias;
  }
  
  public float getBias()
  {
    return _bias;
  }
}
