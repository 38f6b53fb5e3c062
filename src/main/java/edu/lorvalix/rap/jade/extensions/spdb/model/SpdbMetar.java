package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.datatype.MetarImpl;
import edu.lorvalix.rap.datatype.Station;

import java.util.Date;

/**
 * METAR with SPDB-specific fields. Floats start at -99.0 and the Boolean flags at null, so an
 * unset value can be told from a read one.
 */
public class SpdbMetar extends MetarImpl
{
    public static final float INVALID_PRECIP_RATE   = -99.0f;
    public static final float INVALID_PRESSURE 	    = -99.0f;
    public static final float INVALID_VISUAL_RANGE	 = -99.0f;
	/**
	 * All four invalid markers share -99.0, so the value alone does not say which field was left
	 * unset.
	 */
	public static final float INVALID_PRECIP_ACCUM = -99.0f;

    private Date _precipStartTime 	       = null;
    private float _precipRate             = INVALID_PRECIP_RATE;
    private float _precipAccum             = INVALID_PRECIP_ACCUM;
    private float _pressure                = INVALID_PRESSURE;
	/**
	 * null means never set. SpdbMetarRetriever only ever sets these flags to true, so false never
	 * comes from it.
	 */
	private Boolean _isInsignificantCeiling = null;
	private Boolean _isInsignificantVisibility = null;

    /**
     * Stays 0 until setMessageId is called.
     */
    private int _messageId;
    private boolean _variableWindDirection = false;
    
    public SpdbMetar(Station station)
    {
        super(station);
    }

    public float getPrecipRate()
    {
        return _precipRate;
    }

    public float getPrecipAccum()
    {
        return _precipAccum;
    }
    
    public Date getPrecipStartTime()
    {
        return _precipStartTime;
    }

    public float getPressure()
    {
        return _pressure;
    }

    /**
     * Does not call super, so whatever MetarImpl keeps for the rate is left unchanged.
     */
    @Override
    public void setPrecipRate(float rate)
    {
        _precipRate = rate;
    }

    public void setPrecipAccum(float accum)
    {
        _precipAccum = accum;
    }

    public void setPrecipStartTime(Date time)
    {
        _precipStartTime = time;
    }

    public void setPressure(float pressure)
    {
        _pressure = pressure;
    }
    
    public int getMessageId()
    {
        return _messageId;
    }
    
    public void setMessageId(int msgId)
    {
        _messageId = msgId;
    }

    public void setVariableWindDirection(boolean wdirVariable)
    {
        _variableWindDirection = wdirVariable;
    }
    
    /**
     * If this metars wind direction is variable, returns true.  
     * Otherwise, false.
     * 
     * @return flag indicating if the METAR wind direction is variable
     */
    public boolean isVariableWindDirection()
    {
        return _variableWindDirection;
    }
    
	public Boolean isInsignificantCeiling()
	{
		return _isInsignificantCeiling;
	}

	public void setIsInsignificantCeiling(Boolean minimumCeiling)
	{
		_isInsignificantCeiling = minimumCeiling;
	}

	/**
	 * Indicates whether the visibility value is significant, for the local area, or  
	 * whether it is below minimum
	 * 
	 * @return a Boolean indicating whether the visibility value is significant, or whether
	 * it is below minimum.  True, if the visibility is below minimum.  False
	 * if the visibility value is significant.  If this attribute is newly 
	 * implemented, you may get a null value.
	 */
	public Boolean isInsignificantVisibility()
	{
		return _isInsignificantVisibility;
	}

	/**
	 * Receives a boolean value indicating whether the visibility for this METAR
	 * is significant or whether it is below the minimum for the local area.
	 * 
	 * @param minimumVisibility indicates whether the visibility for this METAR is 
	 * significant or if it is below the minimum level.
	 */
	public void setIsInsignificantVisibility(Boolean minimumVisibility)
	{
		_isInsignificantVisibility = minimumVisibility;
	}
}
