/*
 * A mutable pilot report that holds position, altitude, temperature, wind, visibility, a weather
 * string, the aircraft and the report type. An instance starts empty, and its fields are filled in
 * through setters. The sky, icing and turbulence lists are created empty and returned live, so
 * callers add conditions by changing the returned lists. The display header formats the
 * observation time in UTC.
 */
package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.unit.AffineConversion;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PirepImpl implements Pirep
{
    public static final String[] FORECAST_INDICATORS = { "TEMPO", "BECMG", "FM", "PROB" };

    private String _rawText;
    private Float _altitude;
    /**
     * This one unit is shared by every instance. It is built from meters with a scale of
     * 3.280839895013123, the number of feet in a meter, and zero offset.
     */
    private static Unit _altitudeUnit = new Unit( AtomicUnit.METER, new AffineConversion( 3.280839895013123, 0.0 ) );
    private String _aircraft;
    private String _wxString;
    private Float _temp;
    private Float _lon;
    private Float _lat;
    private Integer _visibility;
    private Integer _windDir;
    private Integer _windSpeed;
    private PirepType _type;
    private Date _obsTime;
    private Integer _fltLevelBottom;
    private Integer _fltLevelTop;

    private List<PirepSkyCondition> _skyConditions = new ArrayList<PirepSkyCondition>();
    private List<IcingCondition> _icingConditions = new ArrayList<IcingCondition>();
    private List<TurbulenceCondition> _turbConditions = new ArrayList<TurbulenceCondition>();

    public PirepImpl()
    {
    }

    public PirepImpl( TimeRange  validTimeRange,
            String     rawText )
    {
        setRawText( rawText );
    }

    public String getDisplayHeader()
    {
        // Produces "PIREP " followed by the hour and minute, a literal Z, then month/day/two-digit
        // year, all in UTC with US locale.
        String stime = Formatter.toString( _obsTime, "UTC", Locale.US, "HH:mm'Z' MM/dd/yy" );
        return "PIREP "+ stime;
    }

    public String getRawText()
    {
        return _rawText;
    }

    public List<PirepSkyCondition> getPirepSkyConditions()
    {
        // Returns the stored list itself and not a copy. The same holds for the turbulence and
        // icing lists.
        return _skyConditions;
    }

    public List<TurbulenceCondition> getTurbulenceConditions()
    {
        return _turbConditions;
    }

    public List<IcingCondition> getIcingConditions()
    {
        return _icingConditions;
    }

    public Float getAltitude()
    {
        // Altitude is a nullable Float, paired with the shared unit returned by getAltitudeUnit.
        return _altitude;
    }

    public Unit getAltitudeUnit()
    {
        return _altitudeUnit;
    }

    public PirepType getType()
    {
        return _type;
    }

    public String getAircraft()
    {
        return _aircraft;
    }

    public String getWxString()
    {
        return _wxString;
    }

    public Integer getFlightLevBottom()
    {
        return _fltLevelBottom;
    }

    public Integer getFlightLevTop()
    {
        return _fltLevelTop;
    }

    public Date getObsTime()
    {
        return _obsTime;
    }

    public void setRawText( String rawText )
    {
        _rawText = rawText;
    }

    public String toString()
    {
        // Returns the raw text, which is null until it is set.
        return _rawText;
    }

    public void setAltitude( Float altitude )
    {
        _altitude = altitude;
    }

    public void setType( PirepType type )
    {
        _type = type;
    }

    public Integer getVisibility()
    {
        return _visibility;
    }

    public float getLatitude()
    {
        // The stored Float is unboxed here, so setLat must be called first or this throws
        // NullPointerException. getLongitude and setLon work the same way.
        return _lat;
    }

    public float getLongitude()
    {
        return _lon;
    }

    public Float getTemp()
    {
        return _temp;
    }

    public Integer getWindSpeed()
    {
        return _windSpeed;
    }

    public Integer getWindDir()
    {
        return _windDir;
    }

    public void setLon( Float lon )
    {
        _lon = lon;
    }

    public void setLat( Float lat )
    {
        _lat = lat;
    }

    public void setTemp( Float temp )
    {
        _temp = temp;
    }

    public void setWindDir( Integer windDir )
    {
        _windDir = windDir;
    }

    public void setWindSpeed( Integer windSpeed )
    {
        _windSpeed = windSpeed;
    }

    public void setVisibility( Integer visibility )
    {
        _visibility = visibility;
    }

    public void setWxString(String wxString)
    {
        _wxString = wxString;
    }

    public void setObsTime( Date obsTime )
    {
        _obsTime = obsTime;
    }

    public void setAircraft( String aircraft )
    {
        _aircraft = aircraft;
    }
}
