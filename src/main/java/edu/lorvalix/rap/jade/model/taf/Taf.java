package edu.lorvalix.rap.jade.model.taf;

import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.datatype.TafImpl;
import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.jade.model.station.Station;
import edu.lorvalix.rap.jade.model.surfaceobs.InvalidSurfaceObsFieldException;
import edu.lorvalix.rap.jade.model.surfaceobs.SurfaceObs;
import edu.lorvalix.rap.jade.model.surfaceobs.SurfaceObsValue;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * A TAF as a POI and SurfaceObs, carrying raw text and a station. The edu.lorvalix.rap.datatype.Taf
 * time and forecast methods return null or empty results, or throw.
 */
public class Taf
    implements POI, SurfaceObs, GeoLocation,
    edu.lorvalix.rap.datatype.Taf
{
  private static Logger log = Logger.getLogger(Taf.class.getName());

  public static final String X = "X";
  public static final String Y = "Y";
  public static final String Z = "Z";
  public static final String RAW_TEXT = "RawText";
  public static final String STATION = "Station";

  // Cloud coverage data:

  /** Invalid visibility number. Information not available. */
  public static final float INVALID_VISIB = -99;

  private float _visib = INVALID_VISIB;

  public static final float INVALID_CLDBAS = -99;

  public static final String INVALID_CLDCVG = "";

  /**
   * Static and shared by every Taf. getObsValue accepts only ids listed here, and getFieldIds
   * returns this set itself.
   */
  protected static Set<String> FIELD_IDS = new HashSet<String>();
  static
  {
    FIELD_IDS.add(X);
    FIELD_IDS.add(Y);
    FIELD_IDS.add(Z);
    FIELD_IDS.add(RAW_TEXT);
    FIELD_IDS.add(STATION);
  }

  private Station _station = null;
  private String _tafString;


  /** Get the Id's of all the fields that this Taf contains
   * @return A Set containing Strings representing the field Ids.
   */
   public Set getFieldIds()
   {
     return FIELD_IDS;
   }


   /** Get the SurfaceObsValue instance for the given fieldId.
    * @return The SurfaceObsValue instance.
    */
   public SurfaceObsValue getObsValue(String fieldId)
  throws InvalidSurfaceObsFieldException
  {
    // Null or unlisted ids are rejected here. A listed id with no branch below ends in the
    // exception at the null check.
    if (null == fieldId || !FIELD_IDS.contains(fieldId))
     throw new InvalidSurfaceObsFieldException(fieldId);

    SurfaceObsValue ret = null;
    if (fieldId.equals(X))
    {
      ret = new SurfaceObsValue(getX());
    }
    else if (fieldId.equals(Y))
    {
      ret = new SurfaceObsValue(getY());
    }
    else if (fieldId.equals(Z))
    {
      ret = new SurfaceObsValue(getZ());
    }
    else if (fieldId.equals(RAW_TEXT))
    {
      // Raw text and station use the Object constructor, so a null value throws
      // NullPointerException there.
      ret = new SurfaceObsValue(getRawText());
    }
    else if (fieldId.equals(STATION))
    {
      ret = new SurfaceObsValue(getStation());
    }

    if (null == ret)
      throw new InvalidSurfaceObsFieldException(fieldId);

    return ret;
  }

  /**
   * Accesor for 'x' value. This implementation returns the longitude.
   * @return double x
   */
   public double getX()
   {
     return getLongitude();
   }


   /**
    * Accesor for 'y' value. This implementation returns the latitude.
    * @return double y
    */
    public double getY()
    {
      return getLatitude();
    }


   /**
    *  Accesor for 'z' value. This implementation returns the elevation
    *  of the station.
    * @return elevation value.
    */
    public double getZ()
    {
      // Requires setStation to have been called first; otherwise NullPointerException.
      return _station.getElevation();
    }


    public Float getAltitude()
    {
      return _station.getAltitude();
    }


    public float getLatitude()
    {
      return _station.getLatitude();
    }


    public float getLongitude()
    {
      return _station.getLongitude();
    }


    public Unit getAltitudeUnit()
    {
      return _station.getAltitudeUnit();
    }


/**
 * Returns the raw TAC report for this TAF.
 * @return raw TAF
 */
 public String getRawText()
 {
   return _tafString;
 }


 /**
  * Returns the station for this TAF.
  * @return station
  */
 public Station getStation()
 {
   return _station;
 }


 // ##########################################################################
 // IMPLEMENTATION OF edu.lorvalix.rap.datatype.Taf - The following methods have
 // been implemented as empty methods.
 // ##########################################################################

 public void makeContinuous()
 {
   throw new UnsupportedOperationException("Please use " +
                                           TafImpl.class.getName() +
                                           " to create continuous TafForecasts");
 }


 public boolean isContinuous()
 {
   return false;
 }


 /* ---- setter methods ------ */

 public void setRawText(String rawTaf)
 {
   _tafString = rawTaf;
 }


 public void setStation(Station station)
 {
   _station = station;
 }


  public Date getBulletinTime()
  {
    return null;
  }

  public Date getIssueTime()
  {
    return null;
  }


  public Date getReportTime()
  {
    return null;
  }


  /**
   * The valid time range for the forecasts.
   */
   public TimeRange getValidTimeRange()
   {
     return null;
   }


   /**
    * The remarks about the forecasts.
    */
   public String getRemarks()
   {
     return null;
   }


   public List<TafForecast> getForecasts()
   {
     return new ArrayList<TafForecast>();
   }


   public List<TafForecast> getForecasts(TimeRange timeRange)
   {
     throw new UnsupportedOperationException("Please use " +
                                           TafImpl.class.getName() +
                                           " to be able to access individual " +
                                           "TafForecasts");
   }

  // ##########################################################################
  // END OF IMPLEMENTATION OF edu.lorvalix.rap.datatype.Taf
  // ##########################################################################

  /**
   * Value 'invalid' for ceiling.
   */
  private static final float INVALID_CEILING = -99;

  /**
   * Accepted coverage codes. Only CLR, SKC, FEW, SCT, BKN and OVC affect getCeiling.
   */
  public static final String[] CLOUDCVGTYPES =
  {
    "CLR",  "SKC", "CAVOK", "FEW", "SCT", "BKN", "OVC", "OVX",
    "VV",
  };

  private float _ceiling = INVALID_CEILING;
  private boolean _ceilingInvalid = true;
  private boolean _ceilingManuallySet = false;
  private String _cldCvg1;
  private String _cldCvg2;
  private String _cldCvg3;
  private String _cldCvg4;
  private static final float DEFAULT_UNLIMITED_CEILING = 70000;
  private float _cldBas1;
  private float _cldBas2;
  private float _cldBas3;
  private float _cldBas4;
  public String _description;
  public String country_id;

  /** Returns the ceiling, or -99 if ceiling is invalid. The algorithm
   *  for determining the ceiling is as follows:
   *   1. If the first layer indicates 'CLR' or 'SKC', then the ceiling is 70 kft.
   *   2. A 'SCT' or 'FEW' layer makes the ceiling unlimited (70 kft) if no
   *      ceiling has been found yet.
   *   3. The lowest "broken" or "overcast" layer below the current ceiling
   *      becomes the ceiling.
   * @return ceiling
   */
  public float getCeiling()
  {


    // The ceiling is cached and recomputed only after a cloud setter marks it stale. While
    // _ceilingManuallySet is true, the stored value is returned as is.
    if (_ceilingInvalid && (!_ceilingManuallySet))
    {
      String[] currentSkies = new String[]
          {
          _cldCvg1, _cldCvg2, _cldCvg3, _cldCvg4,
          };

      float[] ceilings = new float[]
          {
          _cldBas1, _cldBas2, _cldBas3, _cldBas4,
          };

      _ceiling = INVALID_CEILING; // this member variable is probably not necessary.

      if ("CLR".equals(currentSkies[0]) || "SKC".equals(currentSkies[0]))
        _ceiling = DEFAULT_UNLIMITED_CEILING;

      StringBuffer tempString = new StringBuffer();

      // Example: FEW/2000, BKN/5000, OVC/3000. FEW sets 70000, BKN lowers it to 5000, and OVC
      // lowers it to 3000. Bases never set are 0.0, so a BKN or OVC layer without a base gives a
      // ceiling of 0.
      for (int i = 0; i < currentSkies.length; i++)
      {
        // Rejected coverage is stored as "", which matches no branch and is skipped just like
        // null.
        if (currentSkies[i] == null)
          continue;

        if ((currentSkies[i].equals("SCT") || currentSkies[i].equals("FEW")) &&
            (_ceiling == INVALID_CEILING))
        {
          _ceiling = DEFAULT_UNLIMITED_CEILING;
        }
        else if ((currentSkies[i].equals("BKN") || currentSkies[i].equals("OVC")))
        {
          if ((_ceiling == INVALID_CEILING) || (ceilings[i] < _ceiling))
            _ceiling = ceilings[i];
        }
      }

      _ceilingInvalid = false;
    }
    return _ceiling;
  }

  /* ---- setter methods ------ */

 public void setCldCvg1(String cvg)
 {
   _cldCvg1 = this.validateCloudCoverage(cvg);
   // Every cloud setter marks the ceiling stale so the next getCeiling recomputes it.
   _ceilingInvalid = true;
 }

 public void setCldCvg2(String cvg)
 {
   _cldCvg2 = this.validateCloudCoverage(cvg);
   _ceilingInvalid = true;
 }

 public void setCldCvg3(String cvg)
 {
   _cldCvg3 = this.validateCloudCoverage(cvg);
   _ceilingInvalid = true;
 }

 public void setCldCvg4(String cvg)
 {
   _cldCvg4 = this.validateCloudCoverage(cvg);
   _ceilingInvalid = true;
 }



 public void setCldBas1(float bas)
 {
   // Negative bases are stored as INVALID_CLDBAS (-99). On a BKN or OVC layer that value equals
   // INVALID_CEILING.
   _cldBas1 = (bas < 0)? INVALID_CLDBAS : bas;
   _ceilingInvalid = true;
 }

 public void setCldBas2(float bas)
 {
   _cldBas2 = (bas < 0)? INVALID_CLDBAS : bas;
   _ceilingInvalid = true;
 }

 public void setCldBas3(float bas)
 {
   _cldBas3 = (bas < 0)? INVALID_CLDBAS : bas;
   _ceilingInvalid = true;
 }

 public void setCldBas4(float bas)
 {
   _cldBas4 = (bas < 0)? INVALID_CLDBAS : bas;
   _ceilingInvalid = true;
 }




  private String validateCloudCoverage(String coverage)
  {
    // Input is trimmed and upper-cased, so " bkn " is stored as "BKN". Null or blank input returns
    // "" silently; unknown codes log a warning and return "".
    if (coverage != null && coverage.trim().length() > 0)
      for (int i = 0; i < CLOUDCVGTYPES.length; i++)
      {
        String theString = coverage.trim().toUpperCase();
        if (CLOUDCVGTYPES[i].equals(theString))
        {
          return theString;
        }
      }

    if (coverage != null && coverage.trim().length() > 0)
      log.log(
          RapLogLevel.DVLPR_WARNING,
          "The given cloud coverage type " + coverage +
          " is not valid in Metar.validateCloudCoverage.");

    return INVALID_CLDCVG;
  }
}
