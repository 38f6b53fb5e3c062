package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Vector;

/**
 * This class encodes a path leg in a vertical cross section.
 *
 * The path is represented as a vector of lat/lon pairs.
*/


public class VsectWayPts implements CSerializable
{


   private Vector _path;

/**
 *
 * Constructs an empty path.
*/

   public VsectWayPts() throws IOException
   {

   }

/**
 * Constructs a path from an existing Vector.
*/

   public VsectWayPts(Vector path) throws IOException 
   {
      // The stored path is the caller's Vector itself, so a change made through either reference
      // is seen by both.
      _path = new Vector();
      _path = path;
   }

/**
 * Constructs a path leg using package specific data read in from an input stream
 * @param in the input steam used to read the path.
 */

   public VsectWayPts(CSerializableInputStream in) throws IOException
   {
      _path = new Vector();
      readCSerial(in);
   }

 
/**
 * Reads the leg data from the stream
 * @param in  The stream from which data is read.
 */

 
   public void readCSerial(CSerializableInputStream in) throws IOException
   {
      // Zero gives an empty path. A negative count stops the read before anything else is
      // consumed.
      int numPoints = in.readInt();
      if (numPoints < 0)
      {
         throw new IOException("Invalid number of points: " + numPoints);
      }

      int junk;

      // Three unused ints, one more than VsectSegments skips. They must be read so the points line
      // up.
      junk = in.readInt();
      junk = in.readInt();
      junk = in.readInt();

      // A second read appends to the existing path. Before any read or setPath, getPath returns
      // null.
      if (_path == null)
      {
         _path = new Vector();
      }

      for (int i = 0; i < numPoints; i++)
      {
         float lat = in.readFloat();
         float lon = in.readFloat();

         // Stored with x = longitude and y = latitude, the reverse of the stream order.
         Point2D.Double pt = new Point2D.Double(lon, lat);
         _path.addElement(pt);
      }

   }



/**
 * Writing is not supported; this does nothing.
*/
   public void writeCSerial(CSerializableOutputStream out) throws IOException
   {


   }
   
/**
 * sets the path leg
*/
   public void setPath(Vector path)
   {
      _path = path;
   }

/**
 * Returns a vector which contains the points of the path.
*/
   public Vector getPath()
   {
      return _path;
   }


}
