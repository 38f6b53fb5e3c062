/*
 * Converts between altitude, fractional plane position and pressure for a fixed table in which
 * entry i is the pressure at altitude i*1000, plus a separate linear plane grid that starts at
 * 1000 and steps by -25 per plane. getPlanePositionForAltitude interpolates the table to a
 * pressure and then places that pressure on the grid, while getAltitudeForPlanePosition runs the
 * same steps in reverse. The table and grid settings are static, so every instance shares them.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model.vlevels;

public class RUCPressureVlevel extends Vlevel
{
   protected static int _numPressureLevels = 52;

   protected static int[] _pressureLevels = { 1000, 977, 942, 908, 875,
                                              843, 812, 781, 752, 724,
                                              696, 670, 644, 619, 595,
                                              571, 549, 527, 505, 485,
                                              465, 446, 427, 409, 392,
                                              375, 359, 344, 329, 314,
                                              300, 287, 274, 261, 249,
                                              238, 227, 216, 206, 196,
                                              186, 177, 168, 160, 152,
                                              144, 137, 130, 123, 116,
                                              110, 104 };

   protected static float _firstPlanePressure = 1000;

   protected static float _deltaPlanePressure = -25;

   /**
    * Constructs a RUC pressure vlevel with the number of
    * planes set to 37.
    */
   public RUCPressureVlevel()
   {
      // Only 37 of the grid's planes are used, so the last plane, index 36, sits at 1000 + 36 *
      // -25 = 100.
      _numPlanes = 37;
   }

   public float getFirstAltitude()
   {
      return 0;
   }

   public int getPlaneIndexForAltitude(float altitude)
   {
      return (int)getPlanePositionForAltitude(altitude);
   }

   public float getPlanePositionForAltitude(float altitude)
   {
      // Example: altitude 1500 gives altIndex 1 and ratio 0.5, so the pressure is 977 - 0.5 * 35 =
      // 959.5; loIdx is (959.5 - 1000) / -25 = 1.62, truncated to 1; loDif is 975 - 959.5 = 15.5,
      // giving a position of 1.62.
      int altIndex = (int)(altitude / 1000);
      // Altitudes at or above 51000 return _numPlanes, one past the last plane index.
      if (altIndex >= (_numPressureLevels - 1))
         return _numPlanes;

      float altRatio = (altitude - (altIndex * 1000)) / 1000;
      int nextAltIndex = altIndex + 1;

      float hiPres = _pressureLevels[altIndex];
      float loPres = _pressureLevels[nextAltIndex];

      float presRange = hiPres - loPres;
      float presInterp = hiPres - (altRatio * presRange);

      int loIdx = (int)((presInterp - _firstPlanePressure) / _deltaPlanePressure);
      if (loIdx >= _numPlanes - 1)
         return _numPlanes;

      float loDif =
        (_firstPlanePressure + (loIdx * _deltaPlanePressure)) - presInterp;
      float presRatio = loDif / (-_deltaPlanePressure);

      float returnVal = loIdx + presRatio;
      // Altitudes below zero, for example -500, interpolate to a pressure above 1000 and a
      // negative position, which is clamped here to 0.
      if (returnVal < 0)
         returnVal = 0;

      return returnVal;
   }

   public int getPressureForPlaneIndex(int index)
   {
      // Indices outside 0 to _numPlanes - 1 return -1; otherwise the result is read off the linear
      // grid, so index 4 gives 900.
      if (index < 0 || index >= _numPlanes)
         return -1;
      else
         return (int)(_firstPlanePressure + (index * _deltaPlanePressure));
   }

   public int getPressureForFlightLevel(int fl)
   {
      // Example: flight level 55 gives table index 5 and so pressure 843.
      int index = fl / 10;
      if (index < 0 || index >= _numPressureLevels)
         return -1;
      else
         return _pressureLevels[index];
   }

   public float getAltitudeForPlanePosition(float position)
   {
      // Example: position 1 gives pLevel 975, and the search stops at i = 2 (942), so the result
      // is 2000 - (33 / 35) * 1000, about 1057.1.
      float pLevel = _firstPlanePressure + (position * _deltaPlanePressure);

      int i;
      for (i = 1; i < _pressureLevels.length - 1; i++)
         if (_pressureLevels[i] <= pLevel)
            break;

      float lowerAlt         = (i - 1) * 1000;
      float lowerAltPLevel   = _pressureLevels[i - 1];
      float upperAlt         = (i) * 1000;
      float upperAltPLevel   = _pressureLevels[i];

      return (getFirstAltitude() + (float) (i) * 1000) -
            (((pLevel - upperAltPLevel) / (lowerAltPLevel - upperAltPLevel)) * 1000);
   }

   public float getAltitudeForPressure (float pressure)
   {
     float minPressureForBin = 0.0f;
     float maxPressureForBin = 0.0f;
     int level = 0;

     // Pressures beyond either end of the table are clamped to altitude 0 or 51000.
     if (pressure >= _pressureLevels[0]) {
        return 0.0f;
     }

     if (pressure <= _pressureLevels[_pressureLevels.length-1]) {
        return (_pressureLevels.length - 1)*1000.0f;
     }

     for (level = 0; level < _pressureLevels.length - 1; level++) {
        if ((pressure <= _pressureLevels[level])
         && (pressure >= _pressureLevels[level+1])) {
           maxPressureForBin = _pressureLevels[level];
           minPressureForBin = _pressureLevels[level+1];

           // Returning here avoids a division by zero when two neighbouring entries are equal.
           if (maxPressureForBin == minPressureForBin) {
              return level*1000.0f;
           }

           break;
        }
     }

     // Example: pressure 925 falls in bin 2 (942 to 908), giving 2000 + 17 * 1000 / 34 = 2500.
     return ((level * 1000.0f) +
             (((maxPressureForBin - pressure)*1000.0f) /
              (maxPressureForBin - minPressureForBin)));
   }

   public float getPressureForAltitude(float altitude)
   {
      int altIndex = (int)(altitude / 1000);
      // Because the cast truncates toward zero, only altitudes at or below -1000 reach this
      // branch; -500 instead extrapolates to 1011.5.
      if (altIndex < 0)
         return _pressureLevels[0];

      if (altIndex >= (_pressureLevels.length - 1)) {
         return _pressureLevels[_pressureLevels.length - 1];
      }

      float altRatio = (altitude - (altIndex * 1000)) / 1000;

      // pressure decreases with altitude
      return (_pressureLevels[altIndex] - (altRatio *
             (_pressureLevels[altIndex] - _pressureLevels[altIndex+1])));
   }
}
