/*
 * Holds one station's weather report at one time, extending SensorReport with a second liquid
 * accumulation and two spare floats. One constructor decodes a fixed-order binary record through
 * the setters and discards whatever bytes follow the station label. The other constructor marks
 * the added fields as unset. A static helper maps the bitwise weather-type value to a single LWE
 * precipitation category by testing conditions in a fixed priority order. A comparator and a sort
 * helper order reports by distance from a point, with the newest first for the same station.
 */
package edu.lorvalix.rap.spdbFormats;

import edu.lorvalix.rap.datatype.WeatherConditionsBitwiseImpl;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An object instance of this class holds the information about one station
 * at one point in time. This is the single station report message.
 */

@SuppressWarnings({"javadoc"})
public class StationReport extends SensorReport
{
    // Marks the weather type as unset, and convert_to_lwe_type answers LWE_ERROR for it.
    public static final int WX_NAN = -1;

    // Single-category precipitation codes returned by convert_to_lwe_type.
    public static final int LWE_NOPRECIP = 0;
    public static final int LWE_RAIN = 1;
    public static final int LWE_SNOW = 2;
    public static final int LWE_UNKNOWN = 3;
    public static final int LWE_FZRA = 4;
    public static final int LWE_FZDZ = 5;
    public static final int LWE_DRIZZLE = 6;
    public static final int LWE_FROST = 7;
    public static final int LWE_FZ_FOG = 8;
    public static final int LWE_MIST = 9;
    public static final int LWE_FOG = 10;
    public static final int LWE_PELLETS = 11;
    public static final int LWE_ACTIVE_FROST = 12;

    public static final int LWE_ERROR = -1;

    // These hold STATION_NAN when unset, which print shows as (NOT_SET).
    protected float _liquid_accum2;
    protected float _Spare1;
    protected float _Spare2;

    // Sets only the weather type and the three added fields to their unset values.
    public StationReport()
    {
       setWeatherType(WX_NAN);
       setLiquidAccum2(STATION_NAN);
       setSpare1(STATION_NAN);
       setSpare2(STATION_NAN);
    }

    // Reads an int id, two times, the int weather type, 18 floats and a fixed-length label in the
    // record's byte order; reordering these calls assigns every later field the wrong bytes.
    public StationReport(CSerializableInputStream byteControl) throws IOException {
        setMessageId(byteControl.readInt());
       	setTime(byteControl.readUnixDate());
       	setAccumStartTime(byteControl.readUnixDate());
       	setWeatherType(byteControl.readInt());
       	setLatitude(byteControl.readFloat());
       	setLongitude(byteControl.readFloat());
       	setAltitude(byteControl.readFloat());
       	setTemperature(byteControl.readFloat());
       	setDewPoint(byteControl.readFloat());
       	setRelativeHumidity(byteControl.readFloat());
       	setWindSpeed(byteControl.readFloat());
       	setWindDirection(byteControl.readFloat());
       	setWindGust(byteControl.readFloat());
       	setPressure(byteControl.readFloat());
       	setLiquidAccum(byteControl.readFloat());
       	setPrecipRate(byteControl.readFloat());
       	setVisibility(byteControl.readFloat());
       	setRunwayVisualRange(byteControl.readFloat());
       	setCeiling(byteControl.readFloat());
       	setLiquidAccum2(byteControl.readFloat());
       	setSpare1(byteControl.readFloat());
       	setSpare2(byteControl.readFloat());
       	setStationLabel(byteControl.readString(STATION_LABEL_LEN));
        // available() is taken after the label, so whatever bytes remain are read and discarded,
        // and with none left the read length is 0.
        int bytes_left = byteControl.available();
        // Consume the rest of the report
        byteControl.readString(bytes_left);
    }
    // end constructor

    @Override
    public void print(PrintStream out)
    {
        // The base output comes first, then the three added fields and a blank line.
        super.print(out);
        out.println("   liquid_accum2 = " + 
               (_liquid_accum2 == STATION_NAN ? "(NOT_SET)" : _liquid_accum2));
        out.println("   Spare1 = " + 
               (_Spare1 == STATION_NAN ? "(NOT_SET)" : _Spare1));
        out.println("   Spare2 = " + 
               (_Spare2 == STATION_NAN ? "(NOT_SET)" : _Spare2));
        out.println();
    }

    public void setLiquidAccum2(float liquidAccum2)
    {
        _liquid_accum2 = liquidAccum2;
    }
    public float getLiquidAccum2()
    {
        return _liquid_accum2;
    }

    public void setSpare1(float Spare1)
    {
        _Spare1 = Spare1;
    }
    public float getSpare1()
    {
        return _Spare1;
    }

    public void setSpare2(float Spare2)
    {
        _Spare2 = Spare2;
    }
    public float getSpare2()
    {
        return _Spare2;
    }

    // Decodes the bitmask once and returns the category of the first test that matches, so earlier
    // tests take priority. A value flagging both light snow and light rain gives LWE_SNOW, and one
    // flagging freezing rain and rain gives LWE_FZRA.
    public static int convert_to_lwe_type(int wx_type) {
       if (wx_type == WX_NAN)
           return LWE_ERROR;

       WeatherConditionsBitwiseImpl wc = new WeatherConditionsBitwiseImpl(wx_type);

       //
       // Order is important
       //
       if (wc.isFrozenPrecipitation() || wc.isHeavySnow() || wc.isLightSnow())
           return LWE_SNOW;
       if (wc.isFreezingRain() || wc.isLightFreezingRain() || wc.isHeavyFreezingRain())
           return LWE_FZRA;
       if (wc.isFreezingDrizzle() || wc.isLightFreezingDrizzle() || wc.isHeavyFreezingDrizzle())
           return LWE_FZDZ;

       if (wc.isIcePellets())
           return LWE_PELLETS;
       if (wc.isFreezingFog())
           return LWE_FZ_FOG;

       // Frost is tested before rain, so a value flagging both returns LWE_FROST.
       if (wc.isFrost())
           return LWE_FROST;
       if (wc.isLightRain() || wc.isLiquidPrecipitation() || wc.isHeavyRain())
           return LWE_RAIN;
       if (wc.isDrizzle())
           return LWE_DRIZZLE;
       if (wc.isMist())
           return LWE_MIST;
       if (wc.isFog())
           return LWE_FOG;
       if (wc.isUnknownPrecipitation())
           return LWE_UNKNOWN;
       // Reached only when none of the tests above matched.
       return LWE_NOPRECIP;
    }

    // Orders reports of the same station at the same position newest first. Other reports are ordered nearest first by
    // straight-line distance in degrees, with no latitude scaling. From (40, -105), a report at
    // (41, -105) has distance 1 and sorts before one at (40, -103), which has distance 2.
    public static class StationReportComparator implements Comparator<StationReport>
    {
        // Class to represent a comparator for use in sorting StationReports by distance
        // to a specified lat/lon location.
        //
        private float _lat; // center location for distance comparisons
        private float _lon;

        public StationReportComparator ( float lat, float lon )
        {
            _lat = lat;
            _lon = lon;
        }

        @Override
        public int compare (  StationReport r1, StationReport r2 )
        {
            // Same station means an equal label and exactly equal float coordinates. Newer times
            // sort first because r2's time is compared with r1's.
            if ( r1.getStationLabel().equals( r2.getStationLabel() )
                    && r1.getLatitude() == r2.getLatitude() && r1.getLongitude() == r2.getLongitude() ) {

                // Same station, sort by time, most recent first.
                return Long.compare(r2.getTime().getTime(), r1.getTime().getTime());
            }
            else {
                //
                // Not the same station, sort by distance from base location.

                float lat_diff1 = r1.getLatitude() - _lat;
                float lon_diff1 = r1.getLongitude() - _lon;
                float dist1 = (float) Math.sqrt(lat_diff1 * lat_diff1 + lon_diff1 * lon_diff1);

                float lat_diff2 = r2.getLatitude() - _lat;
                float lon_diff2 = r2.getLongitude() - _lon;
                float dist2 = (float) Math.sqrt(lat_diff2 * lat_diff2 + lon_diff2 * lon_diff2);

                if ( dist1 < dist2 )
                    return -1;
                else if ( dist1 > dist2 )
                    return 1;
                else {
                    // Same distance from the reference point, sort by time again,
                    // most recent first

                    return Long.compare(r2.getTime().getTime(), r1.getTime().getTime());
                }
            }
        }
    }

    // Sorts the caller's list in place. Collections.sort is stable, so reports that compare equal,
    // such as two at the same distance with equal times, keep their input order.
    public static void sort_stations_by_distance(List<StationReport> station_list, float latitude, float longitude)
    {
       Comparator<StationReport> station_comparator = new StationReportComparator(latitude, longitude);
       Collections.sort(station_list, station_comparator);
    }
}
