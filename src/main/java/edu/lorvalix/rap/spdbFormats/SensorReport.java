/*
 * Abstract base for a weather station observation: protected fields for identity, time, position
 * and measured quantities, with a getter and setter for each. The no-argument constructor sets
 * every float measurement to the STATION_NAN marker, both times to a zero-millisecond Date, the
 * message id and weather mask to 0 and the label to empty, so an unfilled field can be recognized
 * afterwards. Weather conditions share one int built from the WT_ bit flags. print writes every
 * field as a labeled line with fixed unit text; it reads the fields directly and converts nothing.
 */
package edu.lorvalix.rap.spdbFormats;

import java.io.PrintStream;
import java.util.Date;

/**
 *
 * A class which represents a base station report
 * from any weather station.
 */

public abstract class SensorReport
{

    /**
     * Marker for an absent measurement, not a Java NaN: Float.isNaN is false for it, so test with
     * == STATION_NAN.
     */
    public static final float STATION_NAN = 262144.0F;
    public static final int   STATION_LABEL_LEN = 8;

    /**
     * message types
     */
    public static final int SENSOR_REQUEST_MSG_ID = 17000;
    /**
     * Message ids run consecutively from 17000 to 17004; the constructor's default id of 0 matches
     * none of them.
     */
    public static final int SENSOR_REPORT_MSG_ID = 17001;
    public static final int STATION_REPORT_MSG_ID = 17002;
    public static final int STATION_REPORT_ARRAY_MSG_ID = 17003;
    public static final int METAR_REPORT_MSG_ID = 17004;

    /**
     * weather type bit flags
     */
    public static final int WT_RA      =      (1);
    /**
     * Each flag is a distinct power of two so flags combine in one int: rain plus fog is 1 | 8 =
     * 9, and (9 & WT_FG) != 0 tests for fog.
     */
    public static final int WT_SN      =      (2);
    public static final int WT_UP      =      (4);
    public static final int WT_FG      =      (8);
    public static final int WT_DS      =    (16);
    public static final int WT_FZFG    =    (32);
    public static final int WT_BR      =    (64);
    public static final int WT_HZ      =   (128);
    public static final int WT_SQ      =   (256);
    public static final int WT_FC      =   (512);
    public static final int WT_TS      =  (1024);
    public static final int WT_GR      =  (2048);
    public static final int WT_GS      =  (4096);
    public static final int WT_FZRA    =  (8192);
    public static final int WT_VA      = (16384);
    public static final int WT_CLR     = (32768);
    public static final int WT_SCT     = (65536);
    public static final int WT_BKN     = (131072);
    public static final int WT_OVC     = (262144);
    public static final int WT_VV      = (524288);
    public static final int WT_PE      =  (1048576);
    public static final int WT_BLSN    =  (2097152);
    public static final int WT_FZDZ    =  (4194304);
    public static final int WT_DZ       = (8388608);
    public static final int WT_MRA      = (16777216);
    public static final int WT_PRA      = (33554432);
    public static final int WT_MSN      = (67108864);
    public static final int WT_PSN      = (134217728);
    public static final int WT_PTS      = (268435456);
    public static final int WT_MFZRA    = (536870912);
    public static final int WT_PFZRA    = (1073741824);
    /**
     * WT_SG is bit 31, the int sign bit, so any mask containing it is negative; test flags with &
     * rather than comparing the mask to zero.
     */
    public static final int WT_SG       = (-2147483648); 

    /**
     * message type id
     */
    protected int   _messageId;	      

    /**
     * time this report was taken
     */
    protected Date      _time;

    /**
     * start time for the accumulation
     */
    protected Date      _accumStartTime;

    /**
     * weather conditions present
     */
    protected int   _weatherType;	     

    /**
     * observation latitude degrees
     */
    protected float _latitude;

    /**
     * observation longitude degrees
     */
    protected float _longitude;	      

    /**
     * altitude, meters
     */
    protected float _altitude;

    /**
     * ambient temp
     */
    protected float _temperature;	      

    /**
     * dew point
     */
    protected float _dewPoint;		      

    /**
     * relative humidity
     */
    protected float _relativeHumidity;

    /**
     * wind speed (m/sec)
     */
    protected float _windSpeed;         

    /**
     * wind direction (degrees)
     */
    protected float _windDirection;	      


    /**
     * peak wind gust (m/sec)
     */
    protected float _windGust;

    /**
     * Pressure, accumulation, precip rate and visibility carry their units only in print's labels
     * (mb, mm, mm/hr, km); values are printed unconverted, so they must be stored in those units.
     */
    protected float _pressure;

    protected float _liquidAccum;

    protected float _precipRate;

    protected float _visibility;

    /**
     * runway visual range
     */
    protected float _runwayVisualRange;

    /**
     * cloud ceiling
     */
    protected float _ceiling;		      

    /**
     * station or metar identifier
     */
    protected String _stationLabel;

    /**
     * Constructor with default values for attributes.
     */
    public SensorReport()
    {
       setMessageId (0);
       // Each time gets its own Date at 0 ms, so changing one through its reference does not
       // change the other.
       setTime (new Date(0));
       setAccumStartTime (new Date(0));
       setWeatherType (0);
       // Every measurement starts at STATION_NAN, so a field that is never set prints as 262144.0.
       setLatitude (STATION_NAN);
       setLongitude (STATION_NAN);
       setAltitude (STATION_NAN);
       setTemperature (STATION_NAN);
       setDewPoint (STATION_NAN);
       setRelativeHumidity (STATION_NAN);
       setWindSpeed (STATION_NAN);
       setWindDirection (STATION_NAN);
       setWindGust (STATION_NAN);
       setPressure (STATION_NAN);
       setLiquidAccum (STATION_NAN);
       setPrecipRate (STATION_NAN);
       setVisibility (STATION_NAN);
       setRunwayVisualRange (STATION_NAN);
       setCeiling (STATION_NAN);
       // Empty rather than null, so print shows a blank label instead of the word null.
       setStationLabel ("");
    }

    /**
     * Print.
     *
     * @param   out   PrintStream
     */
    public void print(PrintStream out)
    {
	out.println();
	out.println("SensorReport information:");
	out.println("   station label = " + _stationLabel);
	out.println("   message id = " + _messageId);
	// Both times must be non-null here; after setTime(null) or setAccumStartTime(null), print
	// throws NullPointerException on these lines.
	out.println("   time = " + _time.toGMTString());
	out.println("   accum start time = " + _accumStartTime.toGMTString());
	// The mask prints as a plain decimal int, so rain plus snow shows as 3 and a mask holding
	// WT_SG shows as negative.
	out.println("   weather type mask = " + _weatherType);
	out.println("   latitude = " + _latitude + " degrees");
	out.println("   longitude = " + _longitude + " degrees");
	out.println("   altitude = " + _altitude + " meters");
	out.println("   temperature = " + _temperature + " degrees C");
	out.println("   dew point = " + _dewPoint + " degrees C");
	out.println("   relative humidity = " + _relativeHumidity);
	out.println("   wind speed = " + _windSpeed + " m/sec");
	out.println("   wind direction = " + _windDirection + " degrees");
	out.println("   max wind gust = " + _windGust + " m/sec");
	out.println("   barometric pressure = " + _pressure + " mb");
	out.println("   liquid accum = " + _liquidAccum + " mm");
	out.println("   precip rate = " + _precipRate + " mm/hr");
	out.println("   visibility = " + _visibility + " km");
	out.println("   runway visual range = " + _runwayVisualRange + " km");
	out.println("   ceiling = " + _ceiling + " km");
    }

    //------------------------------------------------------------------
    // Get/Set methods

    public void setMessageId (int msg_id)
    {
       // Setters store values unchecked; none of them reject STATION_NAN or out-of-range input.
       _messageId = msg_id;
    }

    public int getMessageId ()
    {
       return _messageId;
    }

    public void setTime (Date time)
    {
       // Keeps the caller's Date reference, so later changes to that object show up in this report
       // and in print.
       _time = time;
    }

    public Date getTime ()
    {
       return _time;
    }

    public void setAccumStartTime (Date accum_start_time)
    {
       _accumStartTime = accum_start_time;
    }

    public Date getAccumStartTime ()
    {
       return _accumStartTime;
    }

    public void setWeatherType (int weather_type)
    {
       // Replaces the whole mask; to add one condition, pass getWeatherType() | WT_RA or a similar
       // combination.
       _weatherType = weather_type;
    }

    public int getWeatherType ()
    {
       return _weatherType;
    }

    public void setLatitude (float lat)
    {
       // Degrees per the field comment; there is no range check, so values beyond ±90 are stored
       // as given.
       _latitude = lat;
    }

    public float getLatitude ()
    {
       return _latitude;
    }

    public void setLongitude (float lon)
    {
       _longitude = lon;
    }

    public float getLongitude ()
    {
       return _longitude;
    }

    public void setAltitude (float alt)
    {
       _altitude = alt;
    }

    public float getAltitude ()
    {
       return _altitude;
    }

    public void setTemperature (float temp)
    {
       _temperature = temp;
    }

    public float getTemperature ()
    {
       return _temperature;
    }

    public void setDewPoint (float dew_point)
    {
       _dewPoint = dew_point;
    }

    public float getDewPoint ()
    {
       return _dewPoint;
    }

    public void setRelativeHumidity (float rel_humid)
    {
       _relativeHumidity = rel_humid;
    }

    public float getRelativeHumidity ()
    {
       return _relativeHumidity;
    }

    /**
     * Per the field comment, speed is in m/sec and direction in degrees, matching print's labels;
     * nothing converts other units.
     */
    public void setWindSpeed (float wind_speed)
    {
       _windSpeed = wind_speed;
    }

    public float getWindSpeed ()
    {
       return _windSpeed;
    }

    public void setWindDirection (float wind_dir)
    {
       _windDirection = wind_dir;
    }

    public float getWindDirection ()
    {
       return _windDirection;
    }

    public void setWindGust (float gust)
    {
       _windGust = gust;
    }

    public float getWindGust ()
    {
       return _windGust;
    }

    public void setPressure (float pressure)
    {
       _pressure = pressure;
    }

    public float getPressure ()
    {
       return _pressure;
    }

    public void setLiquidAccum (float liquid_accum)
    {
       _liquidAccum = liquid_accum;
    }

    public float getLiquidAccum ()
    {
       return _liquidAccum;
    }

    public void setPrecipRate (float precip_rate)
    {
       _precipRate = precip_rate;
    }

    public float getPrecipRate ()
    {
       return _precipRate;
    }

    public void setVisibility (float vis)
    {
       _visibility = vis;
    }

    public float getVisibility()
    {
       return _visibility;
    }

    public void setRunwayVisualRange (float rvr)
    {
       _runwayVisualRange = rvr;
    }

    public float getRunwayVisualRange ()
    {
       return _runwayVisualRange;
    }

    public void setCeiling (float ceiling)
    {
       _ceiling = ceiling;
    }

    public float getCeiling ()
    {
       return _ceiling;
    }

    public void setStationLabel (String label)
    {
       // Stores the label as given, with no check against STATION_LABEL_LEN and null allowed; a
       // null label prints as null.
       _stationLabel = label;
    }

    public String getStationLabel ()
    {
       return _stationLabel;
    }
}
