package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Vector;

/**
 * This class encodes the segments of a vertical cross section path.
 *
 * The segments are represented as a vector of length/azimuth pairs.
*/


public class VsectSegments implements CSerializable
{
   private float _totalLength;
   private Vector _segments;

/**
 *
 * Constructs an empty set of segments.
*/

   public VsectSegments() throws IOException
   {

   }

/**
 * Constructs the segments using package specific data read in from an input stream
 * @param in the input steam used to read the segments.
 */

   public VsectSegments(CSerializableInputStream in) throws IOException
   {
      readCSerial(in);
   }


/**
 * Reads the segment data from the stream
 * @param in  The stream from which data is read.
 */


   public void readCSerial(CSerializableInputStream in) throws IOException
   {
      // Zero gives an empty vector. A negative count stops the read before anything else is
      // consumed.
      int numPoints = in.readInt();
      if (numPoints < 0)
      {
         throw new IOException("Invalid number of segments: " + numPoints);
      }
      _totalLength = in.readFloat();

      int junk;

      // These two ints are not used but must still be read so the segment pairs that follow line
      // up.
      junk = in.readInt();
      junk = in.readInt();

      // A second read appends to the existing vector rather than replacing it. Before any read,
      // getSegments returns null.
      if (_segments == null)
      {
         _segments = new Vector();
      }

      for (int i = 0; i < numPoints; i++)
      {
         float len = in.readFloat();
         float azimuth = in.readFloat();

         // Each segment is kept as a Point2D with x = length and y = azimuth, not as a
         // VsectSegment.
         Point2D.Double pt = new Point2D.Double(len, azimuth);
         _segments.addElement(pt);
      }

   }

/**
 * Writing is not supported; this does nothing.
*/
   public void writeCSerial(CSerializableOutputStream out) throws IOException
   {


   }

/**
 * Returns a vector of segments
*/
   public Vector getSegments()
   {
      return _segments;
   }

   
/**
 * Returns the total length of the path 
*/

   public float getTotalLength()
   {
      return _totalLength;
   }

}
