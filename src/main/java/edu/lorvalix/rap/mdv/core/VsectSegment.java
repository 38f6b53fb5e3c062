package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;

/**
 * This class encodes a segment of a vertical cross section path.
 *
 * Length is the length of the segment.
 * azimuth is the heading of the segment.
*/


public class VsectSegment implements CSerializable
{


   /**
    * Two 4-byte floats, length then azimuth. This must stay equal to what readCSerial and
    * writeCSerial move.
    */
   static final private int NUM_BYTES = 8;

   private float _length;
   private float _azimuth;



/**
 *
 * creates a segment with the given length and azimuth.
 */
 
   public VsectSegment(float length, float azimuth)

   {
      setLength(length);
      setAzimuth(azimuth);
   }
   
/**
 * creates a VsectSegment object, using package specific data read in from an input stream
 * @param in The input stream used to read the length and azimuth
 */

   public VsectSegment(CSerializableInputStream in) throws IOException
   {
      readCSerial(in);
   }


/**
 * Reads the VsectSegment data from the stream
 * @param in  The stream from which data is read.
 */
   public void readCSerial(CSerializableInputStream in) throws IOException
   {
      // Stream order is length then azimuth. writeCSerial uses the same order, so both must change
      // together.
      setLength(in.readFloat());
      setAzimuth(in.readFloat());
   }


/**
 * Writes the VsectSegment to the output stream.
*/
   public void writeCSerial(CSerializableOutputStream out) throws IOException
   {
      out.writeFloat(_length);
      out.writeFloat(_azimuth);
   }

   /**
    * Fixed size, whatever the float values are.
    */
   public int getStreamBytes()
   {
      return NUM_BYTES;
      
   }

/**
 *  Sets the length value for the segment
*/
 
   public void setLength(float length)
   {
      _length = length;
   }
   
   /**
 *  returns the length value for the segment
*/

   public float getLength()
   {
      return _length;
   }
   
/**
 *  Sets the azimuth value for the segment
*/

   public void setAzimuth(float azimuth)
   {
      _azimuth = azimuth;
   }

/**
 *  returns the azimuth for the segment
*/   
  
   public float getAzimuth()
   {
      return _azimuth;
   }
   
}
