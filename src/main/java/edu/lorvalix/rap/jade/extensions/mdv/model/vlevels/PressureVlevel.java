package edu.lorvalix.rap.jade.extensions.mdv.model.vlevels;

import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.logging.Logger;

/**
 * A base class which supports working with a table of pressure levels.
 */
public class PressureVlevel extends Vlevel
{
  private static Logger log = Logger.getLogger(PressureVlevel.class.getName());
  
  /// Number of pressure levels in the table
  protected int _numPressureLevels;
  
  /// Pressure levels in the table
  protected int[] _pressureLevels;

  /// Pressure level at the first plane.
  protected float _firstPlanePressure;
  
  /// Pressure level difference between each plane.
  protected float _deltaPlanePressure;
  
  /**
   * Default private constructor.
   */
  private PressureVlevel() {}
  
  /**
   * Constructs a pressure vlevel with the number of planes set by the 
   * integer array length.
   * 
   * @param levels The array of pressure levels.
   * 
   */
  public PressureVlevel(int[] levels)
  {
    // The array is kept as given, not copied, and must have at least one entry for
    // getFirstAltitude. Lookups expect pressures to decrease with index.
    _pressureLevels = levels;
    _numPressureLevels = _pressureLevels.length;
    _numPlanes = _numPressureLevels;
  }
  
  @Override
  public float getFirstAltitude()
  {
    return _pressureLevels[0];
  }

  @Override
  public int getPlaneIndexForAltitude(float pressure)
  {
    return (int) getPlanePositionForAltitude(pressure);
  }

  @Override
  public float getPlanePositionForAltitude(float pressure)
  {
    // -1 is the result whenever no plane matches.
    float result = -1;
    
    // With one level only an exact match maps to plane 0.
    if(_numPressureLevels == 1)
    {
      if(pressure == _pressureLevels[0])
        return 0;
      else
        log.log(RapLogLevel.DVLPR_WARNING,
            "Pressure: " + pressure + " does not match single vlevel pressure: "
            + _pressureLevels[0]);
        return result;
    }

    for (int i = 0; i < _numPressureLevels - 1; i++)
    {
      if (pressure >= _pressureLevels[i + 1] && pressure <= _pressureLevels[i])
      {
        // Linear interpolation inside [levels[i+1], levels[i]]. Example: levels {1000, 900} and
        // pressure 950 give 0 + 50 / 100 = 0.5.
        result = i + (_pressureLevels[i] - pressure) /
                 (_pressureLevels[i] - _pressureLevels[i + 1]);
      }        
    }
    
    if(result < 0)
      log.log(RapLogLevel.DVLPR_WARNING,
          "Could not find plane position corresponding to given pressure level:"
          + pressure);

    return result;
  }

  @Override
  public float getAltitudeForPlanePosition(float position)
  {
    // The cast truncates, so base is the plane below and diff the fraction toward the next.
    int base = (int) position;
    float diff = position - base;
    float result = -1;

    if(_numPressureLevels == 1)
    {
      if(position == 0)
        return _pressureLevels[0];
      else
        log.log(RapLogLevel.DVLPR_WARNING,
            "Position: " + position + " doesn't match single vlevel: 0 ");
        return result;
    }

    if (base < _numPressureLevels - 1)
    {
      // Example: levels {1000, 900} and position 0.5 give 1000 - 0.5 * 100 = 950.
      result = _pressureLevels[base] - 
        (diff * (_pressureLevels[base] - _pressureLevels[base + 1])); 
    }
    else if (base == _numPressureLevels - 1)
      result = _pressureLevels[base];
    return result;
  }

}
