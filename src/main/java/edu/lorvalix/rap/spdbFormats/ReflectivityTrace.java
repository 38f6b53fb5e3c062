/*
 * Holds one reflectivity reading: its time, a dbz value and a forecast flag, all set once by the
 * constructor and exposed only through getters.
 */
package edu.lorvalix.rap.spdbFormats;

import java.util.Date;

/**
 *
 * A class to represent an individual reflectivity trace.
 */
public class ReflectivityTrace {							
    //
    // Attributes
    //
    private Date  _time = null;
    private float _dbz = -100;
    private boolean _isForecast = false;

    public ReflectivityTrace(Date time, float dbz, boolean isForecast)
    {
	// A null time is rejected at construction, so getTime never returns null.
	if (time == null) {
	    throw new NullPointerException();
	}

	_time = time;
	_dbz = dbz;
	_isForecast = isForecast;
    }

    //------------------------------------------------------------------
    // Get methods
    //

    public float getDbz() {
	return _dbz;
    }

    public Date getTime() {
	return _time;
    }

    public boolean isForecast() {
	return _isForecast;
    }

}
