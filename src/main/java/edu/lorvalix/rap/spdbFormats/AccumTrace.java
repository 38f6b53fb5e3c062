package edu.lorvalix.rap.spdbFormats;

import java.util.Date;

public
class AccumTrace
{
    private Date _time = null;
    private float _accum = -100;
    private float _rate  = -100;

    public
    AccumTrace(Date time, float accum, float rate)
    {
 	// A time is required. Accum and rate are stored unchecked, so the -100 field defaults are
 	// always replaced.
 	if(time == null) throw new NullPointerException();
 	_time = time;

 	_accum = accum;
 	_rate = rate;
    }
    
    /** Gets the accumulation of the trace */
    public float getAccum() { return _accum; }


    /** Gets the rate of the trace */
    public float getRate() { return _rate; }

    /** Gets the time of the trace */
    public Date getTime() { return _time; }
  
}
