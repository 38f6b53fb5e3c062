package edu.lorvalix.rap.jade.model.data;

import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.util.geo.Altitude;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;

/**
 * This is basic POI class derived from the self-explanatory
 * POI interface. In addition it implements an interface
 * called "Altitude" which defines the vertical coordinate
 * of this lat/lon point.
 *
 * All altitudes in POIImpl are an implied unit of the
 * ouput of  Unit (AtomicUnit.METER).
 */

public class POIImpl
   implements POI, Altitude
{
   // Stored altitude
   private double _altitude   = -9999;

   // Stored longitude
   private double _lon   = -9999;
   // Stored latitutde
   private double _lat   = -9999;

   /**
    * One static unit shared by every instance. Altitudes are always in meters.
    */
   private static Unit _altitudeUnit = new Unit(AtomicUnit.METER);

   /**
    * Default no argument constructor.
    */
   public POIImpl()
   {

   }

   /**
    * This constructor constructs a POIImpl with the given
    * coordinates.
    *
    * @param lon the given longitude
    * @param lat the given latitude
    */
   public POIImpl(double lon, double lat)
   {
      // An unset coordinate keeps its -9999 default.
      setLocation(lat, lon);
   }

   /**
    * Returns the first coordinate of the POI, the longitude
    *
    * @return double the longitude
    */
   public double getX()
   {
      return _lon;
   }

   /**
    * Returns the second coordinate of the POI, the latitude
    *
    * @return double the latitude
    */
   public double getY()
   {
      return _lat;
   }

   /**
    * Returns the third coordinate of the POI,
    * the altitude or z.
    *
    * @return double the altitude coordinate
    */
   public double getZ()
   {
      return _altitude;
   }

   /**
    * Sets the first coordinate of the POI, the longitude
    */
   public void setX(double lon)
   {
      _lon = lon;
   }

   /**
    * Sets the Second coordinate of the POI, the latitude
    */
   public void setY(double lat)
   {
      _lat = lat;
   }

   /**
    * Sets the third coordinate of the POI, the altitude
    */
   public void setZ(double altitude)
   {
      _altitude = altitude;
   }


   /**
    * This returns the altitude.
    * @return The altitude as a float in unit getAltitudeUnit();
    */
   public Float getAltitude()
   {
      return (float)_altitude;
   }

   /**
    * This is the unit of the altitude.
    * @return The unit of this altitude.
    */
   public Unit getAltitudeUnit()
   {
      return _altitudeUnit ;
   }
   /**
    * This sets the location of the POI.
    *
    * @param lat  latitude of the origin
    * @param lon  longitude of the origin
    */
   public void setLocation(double lat, double lon)
   {
      _lon = lon;
      _lat = lat;
   }
}
