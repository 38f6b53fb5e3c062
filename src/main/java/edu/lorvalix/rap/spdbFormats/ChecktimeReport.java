/*
 * Holds one deicing fluid checktime report for a gauge location: its position, valid time and a
 * list of per-fluid results, each with nine fractional failure times, a final checktime and a
 * status code. The stream constructor decodes the binary record in a fixed order and turns zero
 * timestamps into null, while the setters let a caller build a report by hand. getFluid finds one
 * fluid entry by id and dilution, and print renders the whole report in UTC using getFluidName.
 * getFluidValue and getFluidName convert between display names and integer fluid ids.
 */
package edu.lorvalix.rap.spdbFormats;

import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Checktime data.
 **/

public class ChecktimeReport
{
  // Unknown checktime value
 public static final int CHECKTIME_NAN = 0;  
 
   // Fluid ID-to-index mapping
  public static final int CT_GENERIC_TYPE_I                  = 1;
  /**
   * Fluid ids come in blocks of a hundred whose names share a prefix, with 1 for the generic type;
   * each id has a matching name in both getFluidValue and getFluidName, so a new id needs an entry
   * in both methods to round-trip.
   */
  public static final int CT_CLARIANT_SAFEWING_MP_II_1951    = 100;
  public static final int CT_CLARIANT_SAFEWING_MP_II_2025_ECO= 101;
  public static final int CT_CLARIANT_SAFEWING_MP_II_FLIGHT  = 102;
  public static final int CT_CLARIANT_SAFEWING_MP_IV_2001    = 103;
  public static final int CT_CLARIANT_SAFEWING_MP_IV_2012_PROTECT = 104;
  public static final int CT_CLARIANT_SAFEWING_MP_IV_LAUNCH  = 105;
  public static final int CT_KILFROST_ABC_II_PLUS            = 200;
  public static final int CT_KILFROST_ABC_2000               = 201;
  public static final int CT_KILFROST_ABC_K_PLUS             = 202;
  public static final int CT_KILFROST_ABC_S                  = 203;
  public static final int CT_KILFROST_ABC_S_PLUS             = 204;
  public static final int CT_KILFROST_ABC_4                  = 205;
  public static final int CT_DOW_UCAR_ADF_AAF_ULTRA_PLUS     = 300;
  public static final int CT_DOW_UCAR_ENDURANCE_EG106        = 301;
  public static final int CT_DOW_UCAR_FLIGHTGUARD_AD480      = 302;
  public static final int CT_OCTAGON_MAX_FLIGHT_04           = 400;
  public static final int CT_OCTAGON_E_MAX_II                = 401;
  
// CT Status-to-index mapping
  public static final int CT_CHECKTIME_VALID                 =0;
  /**
   * These four codes and CT_CHECKTIME_VALID (0) are the values stored in ChecktimeFluid.status;
   * print maps each one to a label.
   */
  public static final int CT_UNKNOWN_PRECIP                  =1;
  public static final int CT_MISSING_DATA                    =2;
  public static final int CT_NO_FROZEN_PRECIP                =3;
  public static final int CT_OTHER                           =4;


    /** Represents a fluid checktime, corresponding to 1 fluid type. */
  public class ChecktimeFluid
  {
     /**  Fluid ID associated with this checktime. */
    public int fluid_id;

    /**  Dilution of this fluid ID (i.e., 75). */
    public int fluid_dilution;

     /**
      * The times at which the checktime is interpreted to start failing, at increasing
      * 10% failure levels.  Entry 0 is the 10% failure time, entry 1 is 20% failure time, etc..
     */
    public Date[] fract_failure_time;
    
     //  The status of the Checktime Calculation: CT_CHECKTIME_VALID, CT_UNKNOWN_PRECIP,
     // CT_MISSING_DATA, CT_NO_FROZEN_PRECIP, or CT_OTHER.
     public int status;
    
     /** Checktime fails at this time. */
    
     public Date checktime;  //Checktime based on the reported precipitation.

    /**
     * Creates an entry whose nine failure times are all null, which print shows as N/A; fluid_id,
     * dilution and status start at 0, and 0 equals CT_CHECKTIME_VALID, so an entry built by hand
     * reads as valid until status is set.
     */
    public ChecktimeFluid()
    {
      // Nine slots cover 10% through 90% failure: index j holds the (j+1)*10 percent time, so
      // index 4 is the 50% time.
      fract_failure_time = new Date[9];
      for (int i = 0; i < 9; i++) {
	fract_failure_time[i] = null;
      }
    }

  } // end of inner class ChecktimeFluid.

  /**
   * Position comes from the stream constructor or the setters; station ID and expire time are
   * never read from the stream and change only through their setters.
   */
  private float _gauge_lat;
  private float _gauge_lon;
  private float _gauge_alt;
  private Date _valid_time;
  private Date _expire_time;
  private int   _stationID;
  /** List of ChecktimeFluid instances. */
  private Vector<ChecktimeFluid> _fluids = new Vector<ChecktimeFluid>();
  
  /**
   * Leaves numbers at 0, dates null and the fluid list empty, for callers that fill the report
   * through the setters.
   */
  public ChecktimeReport() {}

 /** Returns the station ID */
  public int getStationID() { return _stationID; }

  /** Returns the valid time */
  public Date getValidTime() { return _valid_time; }

  /** Returns the expire time */
  public Date getExpireTime() { return _expire_time; }

  /** Return Lat */
  public float getLat() { return _gauge_lat; }

  /** Return Lon  */
  public float getLon() { return _gauge_lon; }

  /** Return Alt  */
  public float getAlt() { return _gauge_alt; }

  /** Return fluids  */
  public Vector<ChecktimeFluid> getFluids() { return _fluids; }

  /** Set the station ID */
  public void setStationID(int id) { _stationID = id; }

  /** Set the valid time */
  public void setValidTime(Date valid) { _valid_time = valid; }
  /** Set the expire time */
  public void setExpireTime(Date expire) { _expire_time = expire; }

  /** Set Lat  */
  public void setLat(float lat) { _gauge_lat = lat; }

  /** Set Lon */
  public void setLon(float lon) { _gauge_lon = lon; }

  /** Set Alt */
  public void setAlt(float alt) { _gauge_alt = alt; }

   /** Set Fluids  */
  public void setFluids(Vector<ChecktimeFluid> f) { _fluids = f; }
  

  /**
   * Constructor which parses the data from the input stream and creates a ChecktimeReport from it
   * 
   * @param stream
   *          cserializableinputstream containing the checktime data
   * 
   * @throws IOException
   */
  public ChecktimeReport(CSerializableInputStream stream) throws IOException
  {
     setLat(stream.readFloat());
     setLon(stream.readFloat());
     setAlt(stream.readFloat());
     // Valid time is stored as whole seconds since 1970. Casting to long before multiplying by
     // 1000 keeps large counts from overflowing int, so 2,000,000,000 s becomes 2,000,000,000,000
     // ms.
     setValidTime(new Date(((long) stream.readInt()) * 1000));
     // A count of zero or less makes the fluid loop below run no times, which leaves an empty
     // list.
     int num_fluids = stream.readInt();
     // Skip next 4 ints (spare)

     for (int i=0; i<4; i++) {
       // The four spare ints are read and discarded so that the first fluid starts at the right
       // offset; without this loop every later field would shift.
       stream.readInt();
     }
    _fluids.clear();

    // Read in fluids.

    for (int i=0; i<num_fluids; i++) {
      ChecktimeFluid fluid = new ChecktimeFluid();
       fluid.fluid_id = stream.readInt();
       // The cast to byte keeps only the low 8 bits, so dilution values from 0 to 127 pass through
       // unchanged; getFluid compares against this stored value.
       fluid.fluid_dilution = (byte) stream.readInt();

       // Read in failure times.

      for (int j=0; j< 9; j++) {
	// A zero means no failure time and leaves the slot null; any other value is seconds since 1970
	// and is scaled to milliseconds.
	int time = stream.readInt();
	if (time != 0)
	  fluid.fract_failure_time[j] = new Date(((long) time) * 1000);
      }

      // Checktime
      int time = stream.readInt();
      // Follows the same rule as the failure times: zero leaves checktime null, and print shows
      // that as N/A.
      if (time != 0) {
	fluid.checktime = new Date(((long) time)* 1000);
      }
      // Status is narrowed to a byte like the dilution; codes 0 to 4 pass unchanged and select a
      // label in print.
      fluid.status =  (byte) stream.readInt();
      // add ChecktimeFluid to vector.
      _fluids.add( fluid);
    }
  } // end read
  
    /**
    *
    * Look for checktime report for specified fluid id & dilution.
    *
    * Returns null if no data for specified fluid id and dilution.
    *
    */
  public  ChecktimeFluid getFluid(int fluid_id, int fluid_dilution)
  {
    // Scans the list in order and returns the first entry that matches, so when two entries share
    // an id and dilution the first one wins. Both values must match exactly, so a dilution of 75
    // does not match 100.
    for (int i = 0; i < _fluids.size(); i++) {
      ChecktimeFluid f = _fluids.get(i);
      if (f.fluid_id == fluid_id && f.fluid_dilution == fluid_dilution) { 
	return f;
      }
    }
    // Null means no entry matched, which includes the case of an empty list.
    return null;
  }

  public void print(PrintStream stream)
  {
    // All times print in UTC whatever the default time zone; a valid time of 0 s, for example,
    // prints as 01/01/70 00:00:00 UTC.
    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss zzz");
    df.setTimeZone(TimeZone.getTimeZone("UTC"));

    stream.print("  ===============================\n");
    stream.print("  Deicing Fluid Checktimes\n");
    stream.print("   Calculated for time " + df.format( getValidTime()) + "\n");
    stream.print("   Lat:" + getLat() + "\n");
    stream.print("   Lon:" + getLon() + "\n");
    stream.print("   Alt:" + getAlt() + "\n");
    stream.print("   Num fluids: " + getFluids().size() + "\n");
    stream.print("  ===============================\n");

    for (int i = 0; i < getFluids().size(); i++) {
      ChecktimeFluid fluid = getFluids().get(i);
      // An unknown fluid id prints with an empty name, because getFluidName returns an empty
      // string for it.
      stream.print("    Fluid: " + getFluidName(fluid.fluid_id) +
		   " " + fluid.fluid_dilution +
		   "% dilution\n");
       stream.print("    --------------------------------\n");
      for (int j = 0; j < 9; j++) {
	// The percent in each label comes from the slot index: j=0 prints 10% and j=8 prints 90%.
	stream.print("       " + (j+1)*10 + "% failure time: ");
	if (fluid.fract_failure_time[j] == null) {
	  stream.print(" N/A\n"); 
	} else {
	  stream.print(df.format( fluid.fract_failure_time[j]) + "\n"); 
	}
      } // for j
   
      stream.print("      Checktime: ");
      if (fluid.checktime == null) {
	stream.print("N/A\n");
      } else {
	stream.print(df.format( fluid.checktime) + "\n");
      }
      // Status of checktime calculation
         stream.print("     Status of Checktime Calculation: ");
         // A status outside the five codes matches no case, so only the prefix prints before the
         // blank lines.
         switch(fluid.status)
	   {
	     case (CT_CHECKTIME_VALID): stream.print("CHECKTIME VALID");
	                 break;
	    case (CT_UNKNOWN_PRECIP):   stream.print("TOO MANY UNKNOWN PRECIP REPORTS");
	                 break;
	    case (CT_MISSING_DATA): stream.print("TOO MUCH MISSING DATA");
	                 break;
	    case (CT_NO_FROZEN_PRECIP): stream.print("NO FROZEN PRECIP REPORTED");
	                 break;
	    case (CT_OTHER):   stream.print("OTHER");
	                 break;
	                 }
       
         stream.print("\n\n");
    } // for i
   
  } // print

    /**
     * Every comparison runs even after a match, but the names are distinct, so at most one of them
     * sets the value. Matching is exact and case-sensitive. A name that matches nothing returns
     * -1; this includes null, because equals is called on the literal.
     */
    public static int getFluidValue(String fluid_name) {
     int fluid_value=-1;
     if("Generic Type I".equals(fluid_name))       fluid_value = CT_GENERIC_TYPE_I;
     if("Clariant Safewing MP II 1951".equals(fluid_name))  fluid_value = CT_CLARIANT_SAFEWING_MP_II_1951;
     if("Clariant Safewing MP II 2025 ECO".equals(fluid_name))     fluid_value = CT_CLARIANT_SAFEWING_MP_II_2025_ECO;
     if("Clariant Safewing MP II Flight".equals(fluid_name)) fluid_value = CT_CLARIANT_SAFEWING_MP_II_FLIGHT;
     if("Clariant Safewing MP IV 2001".equals(fluid_name))  fluid_value = CT_CLARIANT_SAFEWING_MP_IV_2001;
     if("Clariant Safewing MP IV 2012 Protect".equals(fluid_name))   fluid_value = CT_CLARIANT_SAFEWING_MP_IV_2012_PROTECT;
     if("Clariant Safewing MP IV Launch".equals(fluid_name))   fluid_value = CT_CLARIANT_SAFEWING_MP_IV_LAUNCH;
     if("Kilfrost ABC II PLUS".equals(fluid_name))   fluid_value = CT_KILFROST_ABC_II_PLUS;
     if("Kilfrost ABC-2000".equals(fluid_name))  fluid_value = CT_KILFROST_ABC_2000;
     if("Kilfrost ABC-K PLUS".equals(fluid_name))  fluid_value = CT_KILFROST_ABC_K_PLUS;
     if("Kilfrost ABC-S".equals(fluid_name))  fluid_value = CT_KILFROST_ABC_S;
     if("Kilfrost ABC-S PLUS".equals(fluid_name))  fluid_value = CT_KILFROST_ABC_S_PLUS;
     if("Kilfrost ABC-4".equals(fluid_name))   fluid_value = CT_KILFROST_ABC_4;
     if("Dow UCAR ADF/AAF ULTRA+".equals(fluid_name))  fluid_value = CT_DOW_UCAR_ADF_AAF_ULTRA_PLUS;
     if("Dow UCAR Endurance EG106".equals(fluid_name))  fluid_value = CT_DOW_UCAR_ENDURANCE_EG106;
     if("Dow UCAR FlightGuard AD-480".equals(fluid_name))  fluid_value = CT_DOW_UCAR_FLIGHTGUARD_AD480;
     if("Octagon Max-Flight 04".equals(fluid_name))       fluid_value = CT_OCTAGON_MAX_FLIGHT_04;
     if("Octagon E Max II".equals(fluid_name))   fluid_value= CT_OCTAGON_E_MAX_II;
    
     return fluid_value;
  }

   /**
    * Reverses getFluidValue for the known ids, so getFluidName(getFluidValue(n)) gives back n for
    * each listed name; any other id, including -1, returns the empty string.
    */
   public static String getFluidName(int fluid_value) {
     String fluid_name = "";
     switch(fluid_value)
     {
       case (CT_GENERIC_TYPE_I):  fluid_name = "Generic Type I";
                    break;
       case (CT_CLARIANT_SAFEWING_MP_II_1951):  fluid_name = "Clariant Safewing MP II 1951";
                    break;
       case (CT_CLARIANT_SAFEWING_MP_II_2025_ECO): fluid_name = "Clariant Safewing MP II 2025 ECO";
                    break;
       case (CT_CLARIANT_SAFEWING_MP_II_FLIGHT): fluid_name = "Clariant Safewing MP II Flight";
                    break;
       case (CT_CLARIANT_SAFEWING_MP_IV_2001): fluid_name = "Clariant Safewing MP IV 2001";
                    break;
       case (CT_CLARIANT_SAFEWING_MP_IV_2012_PROTECT): fluid_name = "Clariant Safewing MP IV 2012 Protect";
                    break;
       case (CT_CLARIANT_SAFEWING_MP_IV_LAUNCH):  fluid_name = "Clariant Safewing MP IV Launch";
                    break;
       case (CT_KILFROST_ABC_II_PLUS):  fluid_name = "Kilfrost ABC II PLUS";
                    break;
       case (CT_KILFROST_ABC_2000):  fluid_name = "Kilfrost ABC-2000";
                    break;
       case (CT_KILFROST_ABC_K_PLUS): fluid_name = "Kilfrost ABC-K PLUS";
                    break;
       case (CT_KILFROST_ABC_S): fluid_name = "Kilfrost ABC-S";
                    break;
       case (CT_KILFROST_ABC_S_PLUS):  fluid_name = "Kilfrost ABC-S PLUS";
                    break;
       case (CT_KILFROST_ABC_4):  fluid_name = "Kilfrost ABC-4";
                    break;
       case (CT_DOW_UCAR_ADF_AAF_ULTRA_PLUS): fluid_name = "Dow UCAR ADF/AAF ULTRA+";
                    break;
       case (CT_DOW_UCAR_ENDURANCE_EG106):  fluid_name = "Dow UCAR Endurance EG106";
                    break;
       case (CT_DOW_UCAR_FLIGHTGUARD_AD480): fluid_name = "Dow UCAR FlightGuard AD-480";
                    break;
       case (CT_OCTAGON_MAX_FLIGHT_04): fluid_name = "Octagon Max-Flight 04";
                    break;
       case (CT_OCTAGON_E_MAX_II):  fluid_name = "Octagon E Max II";
                    break;
     }
     return fluid_name;
   }

}
