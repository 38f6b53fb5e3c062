package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;

/**
 * This class encodes a way point for a vertical cross section.
 *
 * Latitude is the way points North-South coordinate.
 * Longitude is the way points East-West coordinate.
*/


public class VsectWayPt implements CSerializable
{
   /**
    * Two 4-byte floats, latitude then longitude. This must match readCSerial and writeCSerial.
    */
   static final private int NUM_BYTES = 8;
   
   private float _lat;  // latitude
   private float _lon; // longitude
   
  
/**
 * Constructs a waypoint with the lat/lon set in ctor.
 * @param lat the latitude
 * @param lon the longitude
*/

   public VsectWayPt(float lon, float lat)
   {
      setLocation(lon, lat);

   }


/**
 * creates a VsectWayPt object, using package specific data read in from an input stream
 * @param in The input stream used to read the lat lon
 */

   public VsectWayPt(CSerializableInputStream in) throws IOException
   {
      readCSerial(in);

   }

 
/**
 * Reads the VsectWayPt data from the stream
 * @param in  The stream from which data is read.
 */
   public void readCSerial(CSerializableInputStream in) throws IOException
   {

      // Stream order is latitude then longitude. writeCSerial uses the same order, so both must
      // change together.
      setLat(in.readFloat());
      setLon(in.readFloat());

   }



/**
 * Writes the VsectWayPt to the output stream.
*/
   public void writeCSerial(CSerializableOutputStream out) throws IOException
   {

      out.writeFloat(_lat);
      out.writeFloat(_lon);

   }

   public int getStreamBytes()
   {
      return NUM_BYTES;

   }


/**
 * Sets the lat/lon
*/
   public void setLocation(float lon,float lat)
   {
      _lon = lon;
      _lat = lat;
   }

/**
 * set the latitude.
 * @param lat the latitude
*/


   public void setLat(float lat)
   {
      _lat = lat;
   }

/**
 * Returns the latitude.
*/
   public float getLat()
   {
      return _lat;
   }

/**
 * set the longitude.
 * @param lon the longitude
*/


   public void setLon(float lon)
   {
      _lon = lon;
   }

/**
 * Returns the longitude.
*/
   public float getLon()
   {
      return _lon;
   }
}
