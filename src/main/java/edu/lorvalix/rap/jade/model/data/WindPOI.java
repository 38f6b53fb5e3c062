package edu.lorvalix.rap.jade.model.data;

import edu.lorvalix.rap.jade.util.WindUtils;

/**
 * This is a WindPOI that contains not just a normal POIImpl but also
 * stores wind attributes speedAndDirection and u/v components.
 *
 * Depending on how you send the values in, it will calculate
 * either the speedAndDir or the u/v components.
 *
 * Storing both the u/v and speed and direction wind components in
 * the same POI allows both a flag/barb and/or vector/icon
 * to be displayed at the same POI location.
 *
 */
public class WindPOI
   extends POIImpl
{
   // Missing value
   public static final float DEFAULT_VALUE = -999f;

   // Speed, direction, and barb components of the wind
   private float _speed = DEFAULT_VALUE;
   private float _dir   = DEFAULT_VALUE;
   private float _uComp = DEFAULT_VALUE;
   private float _vComp = DEFAULT_VALUE;

   /**
    * Constructs a WindPOI with default values.
    */
   public WindPOI()
   {
   }

   /**
    * Constructs a default WindPOI.  Sets the location of the WindPOI
    * to the latitude and longitude of the WindPOI.
    * @param lat latitude of the WindPOI
    * @param lon longitude of the WindPOI
    * @param speed speed of the WindPOI
    * @param dir  direction of the WindPOI
    * @param u    u component of the WindPOI
    * @param v    v component of the WindPOI
    */
   public WindPOI(double lat, double lon, float speed, float dir, float u, float v)
   {
      setLocation(lat, lon);
      setSpeed(speed);
      setDir(dir);
      setUComp(u);
      setVComp(v);
   }

   /**
    * Returns the direction of the WindPOI.
    * This Defaults to -999 if not available.
    * @return direction of the WindPOI
    */
   public float getDir()
   {
      return _dir;
   }
   /**
    * Returns the speed strength of the WindPOI.
    * This Defaults to -999 if not available.
    * @return speed of the WindPOI
    */
   public float getSpeed()
   {
      return _speed;
   }
   /**
    * Returns the u vector wind component of the WindPOI.
    * This Defaults to -999 if not available.
    * @return u component of the WindPOI
    */
   public float getUComp()
   {
      return _uComp;
   }
   /**
    * Returns the v component of the WindPOI.
    * This Defaults to -999 if not available.
    * @return v component of the WindPOI
    */
   public float getVComp()
   {
      return _vComp;
   }

   /**
    * From the u and v component, we derive the Speed/Dir.
    *
    * @param u u component
    * @param v v component
    */
   protected void deriveSpeedAndDir(double u, double v)
   {
      if (u == DEFAULT_VALUE || v == DEFAULT_VALUE) {
         setSpeed(DEFAULT_VALUE);
         setDir(DEFAULT_VALUE);
      } else {
         float speed = (float)WindUtils.calculateWindSpeed(u, v, DEFAULT_VALUE);
         float dir   = (float)WindUtils.calculateWindDir(u, v, DEFAULT_VALUE);

         if (speed != -9999.0) {
            setSpeed(speed);
         } else {
            setSpeed(DEFAULT_VALUE);
         }

         if (dir != -9999.0) {
            setDir(dir);
         } else {
            setDir(DEFAULT_VALUE);
         }
      }
   }

   /**
    * If we are given a speed and direction, we can derive the u/v.
    *
    * @param speed speed
    * @param dir   direction in degrees.
    */
   protected void deriveUAndV(double speed, double dir)
   {
      // If either input is the -999 missing value, u and v are both set to missing.
      if (speed == DEFAULT_VALUE || dir == DEFAULT_VALUE) {
         setUComp(DEFAULT_VALUE);
         setVComp(DEFAULT_VALUE);
      } else {

         // These are computed from the normalized direction passed in by setSpeedAndDir.
         float vComp = (float)WindUtils.calculateVComponent(speed, dir, DEFAULT_VALUE);
         float uComp = (float)WindUtils.calculateUComponent(speed, dir, DEFAULT_VALUE);

         if (uComp != -9999.0) {
            this.setUComp(uComp);
         } else {
            this.setUComp(DEFAULT_VALUE);
         }

         if (vComp != -9999.0) {
            this.setVComp(vComp);
         } else {
            this.setVComp(DEFAULT_VALUE);
         }

      }
   }

   /**
    * Call this if only the given wind speed and direction you want to use
    * for the current values.
    *
    * @param speed speed
    * @param dir   direction
    */
   public void setSpeedAndDir(float speed, float dir)
   {
      setSpeed(speed);

      // Brings directions in [360, 720) down into [0, 360), for example 450 becomes 90. Values of
      // 720 or more and negative values are left unchanged.
      while (dir >= 360 && dir < 720)
          dir -= 360;
      setDir(dir);

      // Set the u /v values
      deriveUAndV(speed, dir);
   }

   /**
    * Call this if only the given wind u and v you want to use
    * for the current values.
    *
    * @param u u component
    * @param v v component
    */
   public void setUCompAndVComp(float u, float v)
   {
      setUComp(u);
      setVComp(v);

      // Set the speed dir values
      deriveSpeedAndDir(u, v);
   }

   /**
    * Set the direction of the WindPOI
    * @param dir direction of the WindPOI
    */
   protected void setDir(float dir)
   {
      _dir = dir;
   }

   /**
    * Set the speed of the WindPOI
    * @param speed speed of the WindPOI
    */
   protected void setSpeed(float speed)
   {
      _speed = speed;
   }

   /**
    * Sets the u component of the WindPOI.
    * @param u u component
    */
   protected void setUComp(float u)
   {
      _uComp = u;
   }

   /**
    * Sets the v component of the WindPOI.
    * @param v v component
    */
   protected void setVComp(float v)
   {
      _vComp = v;
   }

}
