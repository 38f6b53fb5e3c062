package edu.lorvalix.rap.jade.model.skewT;

import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.UpperAirStabilityIndices;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Holds one vertical profile as five parallel per-level arrays plus a location. Arrays are stored
 * as passed and returned as stored, with no copying, so edits made through either side show in the
 * other.
 */
public class Sounding
{

  /////////////////////////
  //    Static Fields    //
  /////////////////////////

  private static final Logger _log = Logger.getLogger(Sounding.class.getName());

  /////////////////////////
  //    Inner Classes    //
  /////////////////////////

  private static class ValidSoundingIndex
  {
    /**
     * Inclusive bounds of the trimmed range, so its length is last - first + 1.
     */
    private int first = 0, last = 0;

    private ValidSoundingIndex(int first, int last)
    {
      this.first = first;
      this.last = last;
    }
  }

  /////////////////////////
  //       Fields        //
  /////////////////////////

  private double[] _pressures = new double[0], _temperatures = new double[0],
                  _dewpoints = new double[0], _windU = new double[0], _windV = new double[0];
  private NamedLocation _location = new NamedLocation();

  /////////////////////////
  //     Constructors    //
  /////////////////////////

  /**
   * Construct a Sounding with empty pressure, temperature, dewPoint, windU and windV arrays
   */
  public Sounding()
  {
  }

  /**
   * Construct a Sounding from pressure, temperature, dewPoint, windU, windV data points
   */
  public Sounding(NamedLocation location, double[] pressures, double[] temperatures,
                  double[] dewpoints, double[] windU, double[] windV)
  {

    // Every array must be non-null. Indexing during trimming is driven by the temperature length,
    // so the other arrays must be at least that long.
    if ((location == null) || (pressures == null) || (temperatures == null)
        || (dewpoints == null) || (windU == null) || (windV == null))
    {
      throw new NullPointerException("Cannot create Sounding with a null location, pressures, "
                                     + "temperatures, dewpoints or windU or windV in Sounding(). ");
    }

    _pressures = pressures;
    _temperatures = temperatures;
    _dewpoints = dewpoints;
    _windU = windU;
    _windV = windV;

    _location = location;
  }

  /////////////////////////
  //     Accessors       //
  /////////////////////////

  /**
   * Get the pressure values for this Sounding
   */
  public double[] getPressures()
  {
    return _pressures;
  }

  /**
   * Get the temperature values for this Sounding
   */
  public double[] getTemperatures()
  {
    return _temperatures;
  }

  /**
   * Get the dewPoint values for this Sounding
   */
  public double[] getDewpoints()
  {
    return _dewpoints;
  }

  /**
   * Get the windU values for this Sounding
   */
  public double[] getWindU()
  {
    return _windU;
  }

  /**
   * Get the windV values for this Sounding
   */
  public double[] getWindV()
  {
    return _windV;
  }

  /**
   * Set the pressure values for this Sounding (clear if null)
   */
  public void setPressures(double[] pressures)
  {
    // Null becomes an empty array so the getters never return null. Each setter follows this rule.
    if (pressures == null)
      pressures = new double[0];
    _pressures = pressures;
  }

  /**
   * Set the temperature values for this Sounding
   */
  public void setTemperatures(double[] temperatures)
  {
    if (temperatures == null)
      temperatures = new double[0];
    _temperatures = temperatures;
  }

  /**
   * Set the dewPoint values for this Sounding
   */
  public void setDewpoints(double[] dewpoints)
  {
    if (dewpoints == null)
      dewpoints = new double[0];
    _dewpoints = dewpoints;
  }

  /**
   * Set the windU values for this Sounding
   */
  public void setWindU(double[] windu)
  {
    if (windu == null)
      windu = new double[0];
    _windU = windu;
  }

  /**
   * Set the windV values for this Sounding
   */
  public void setWindV(double[] windv)
  {
    if (windv == null)
      windv = new double[0];
    _windV = windv;
  }

  /**
   * Get the location of this Sounding
   */
  public NamedLocation getLocation()
  {
    return _location;
  }

  /**
   * Set the location for this Sounding (refuse if null)
   */
  public void setLocation(NamedLocation loc)
  {
    // A null location is logged and ignored, and the previous location is kept.
    if (loc == null)
    {
      _log.log(RapLogLevel.DVLPR_WARNING, "Cannot Sounding" + ".setLocation() with a null location! ");
      return;
    }

    _location = loc;
  }

  /**
   * Calculates the stability indices from the valid range of the pressure, temperature,
   * dewPoint, windU, and windV data sets at the time the method is called.
   */
  public List getStabilityIndices()
  {
    double[] pressures = getPressures();
    double[] temperatures = getTemperatures();
    double[] dewPoints = getDewpoints();
    double[] uWind = getWindU();
    double[] vWind = getWindV();

    // If any series is empty, an empty list is returned and the calculator is never called.
    if ((pressures == null) || (temperatures == null) || (dewPoints == null) || (uWind == null)
        || (vWind == null) || (pressures.length == 0) || (temperatures.length == 0)
        || (dewPoints.length == 0) || (uWind.length == 0) || (vWind.length == 0))
    {
      return new ArrayList();
    }

    // Only leading and trailing levels with missing values are dropped. Gaps in the interior are
    // kept. For example, with 6 levels where only levels 0 and 5 have a missing value, first=1 and
    // last=4, so 4 values are copied from each series.
    ValidSoundingIndex index =
        findValidSoundingData(temperatures, pressures, dewPoints, uWind, vWind);
    double[] temperaturesClean = new double[index.last - index.first + 1];
    double[] pressuresClean = new double[index.last - index.first + 1];
    double[] dewPointsClean = new double[index.last - index.first + 1];
    double[] uWindClean = new double[index.last - index.first + 1];
    double[] vWindClean = new double[index.last - index.first + 1];

    System
        .arraycopy(temperatures, index.first, temperaturesClean, 0, index.last - index.first + 1);
    System.arraycopy(pressures, index.first, pressuresClean, 0, index.last - index.first + 1);
    System.arraycopy(dewPoints, index.first, dewPointsClean, 0, index.last - index.first + 1);
    System.arraycopy(uWind, index.first, uWindClean, 0, index.last - index.first + 1);
    System.arraycopy(vWind, index.first, vWindClean, 0, index.last - index.first + 1);

    return UpperAirStabilityIndices.calculateIndices(temperaturesClean, pressuresClean,
                                                    dewPointsClean, uWindClean, vWindClean);
  }

  /**
   * Find the first and last levels at which every value is present (neither -9999 nor NaN).
   */
  private ValidSoundingIndex findValidSoundingData(double[] temperatures, double[] pressures,
                                                   double[] dewPoints, double[] uWind,
                                                   double[] vWind)
  {
    // These defaults are overwritten only when a complete level is found.
    int first = 0, last = temperatures.length - 1;
    for (int i = 0; i < temperatures.length; i++)
    {
      // A level counts only if all five values are present. NaN is tested separately because NaN
      // != -9999.0 is always true.
      if ((temperatures[i] != -9999.0)
          && (pressures[i] != -9999.0)
          && (dewPoints[i] != -9999.0)
          && (uWind[i] != -9999.0)
          && (vWind[i] != -9999.0)
          && (!Double.isNaN(temperatures[i])) && (!Double.isNaN(pressures[i])) && (!Double
              .isNaN(dewPoints[i])) && (!Double.isNaN(uWind[i])) && (!Double.isNaN(vWind[i])))
      {
        first = i;
        break;
      }
    }
    // This scans from the top down for the last complete level.
    for (int i = temperatures.length - 1; i >= 0; i--)
    {
      if ((temperatures[i] != -9999.0)
          && (pressures[i] != -9999.0)
          && (dewPoints[i] != -9999.0)
          && (uWind[i] != -9999.0)
          && (vWind[i] != -9999.0)
          && (!Double.isNaN(temperatures[i])) && (!Double.isNaN(pressures[i])) && (!Double
              .isNaN(dewPoints[i])) && (!Double.isNaN(uWind[i])) && (!Double.isNaN(vWind[i])))
      {
        last = i;
        break;
      }
    }
    return new ValidSoundingIndex(first, last);
  }

}
