package edu.lorvalix.rap.jadeite.extensions.handlers;

import java.util.Date;

/**
 * Represents an image time for JadeiteImage.  This simple class represents
 * the gen-time and lead-time of an image.  Used by the JadeiteImage class.
 * For observation type products no LeadSecs is specified and the gen-time
 * represents the image's valid time
 */
public class JadeiteTime {
	private Date _time;
	private Long _leadSecs;

	public Date getDate() { return _time; }
	public Long getLeadSecs() { return _leadSecs; }
	public void setDate(Date date) { _time = date; }
	public void setLeadSecs(long leadSecs) { _leadSecs = leadSecs; }

	public JadeiteTime(Date gentime,long leadSecs) {
		_time = gentime; 
		_leadSecs = leadSecs;
	}

	// for observed data with a valid time
	public JadeiteTime(Date validtime) {
		_time = validtime;
		_leadSecs = null;
	}

	/**
	 * True only when a lead time was given by the constructor or setLeadSecs. Once set, it can't
	 * be cleared back to null.
	 */
	public boolean isForecast() {
		if (_leadSecs == null) {
			return false;
		}
		else {
			return true;
		}
	}
}
