/*
 * A mutable METAR built on StationReportImpl. Each larger constructor chains to the next smaller
 * one and then adds one more item: first the raw text, then the weather string and METAR type.
 * Temperature, dew point, relative humidity and remarks can only be set through setters, and they
 * stay null until then.
 */
package edu.lorvalix.rap.datatype;

import java.util.Date;

public class MetarImpl extends StationReportImpl implements Metar
{
    private Date _obsTime;
    private String _wxString;
    private MetarType _metarType;
    private String _remarks;
    private Float _temperature;
    private Float _dewPoint;
    private Float _relativeHumidity;

    /**
     * Only the station is passed on here. Observation time and the other fields start as null.
     */
    public MetarImpl( Station station )
    {
        super( station );
    }

    public MetarImpl( Date        obsTime,
            Station     station,
            WeatherConditions wxCond )
    {
        super( station,
                wxCond );

        _obsTime = obsTime;
    }

    public MetarImpl( Date    obsTime,
            Station     station,
            WeatherConditions wxCond,
            String rawText )
    {
        // The chained constructor runs first, so the raw text is stored on an object whose
        // station, conditions and time are already set.
        this( obsTime, station, wxCond );
        setRawText( rawText );
    }

    public MetarImpl( Date obsTime,
            Station     station,
            WeatherConditions   wxCond,
            String              rawText,
            String wxString,
            MetarType metarType )
    {
        this( obsTime,station,wxCond, rawText );
        setWxString( wxString );
        setMetarType( metarType );
    }

    public void setObservationTime( Date obsTime )
    {
        _obsTime = obsTime;
    }

    /** Returns the time that the METAR observation was taken. */
    @Override
    public Date getObservationTime()
    {
        return _obsTime;
    }

    @Override
    public Float getTemperature()
    {
        return _temperature;
    }

    @Override
    public Float getDewPoint()
    {
        return _dewPoint;
    }

    @Override
    public Float getRelativeHumidity()
    {
        return _relativeHumidity;
    }

    @Override
    public String getWxString()
    {
        return _wxString;
    }

    @Override
    public MetarType getMetarType()
    {
        return _metarType;
    }

    /**
     * Remarks are kept only in this class and are not part of the Metar interface.
     */
    public String getRemarks()
    {
        return _remarks;
    }

    /**
     * These setters take a primitive float that is boxed on assignment, so a value that has been
     * set cannot be cleared back to null through them.
     */
    public void setTemperature(float temp)
    {
        _temperature = temp;
    }

    public void setDewPoint(float dewp)
    {
        _dewPoint = dewp;
    }

    public void setRelativeHumidity(float relHumidity)
    {
        _relativeHumidity = relHumidity;
    }

    public void setWxString(String wxString)
    {
        _wxString = wxString;
    }

    public void setMetarType(MetarType metarType)
    {
        _metarType = metarType;
    }

    public void setRemarks(String remarks)
    {
        _remarks = remarks;
    }

}
