package edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0;

import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.Date;

/**
 * Temporal DataDesc for a WFS data source.
 */
public class WfsTemporalDataDesc extends WfsDataDesc implements
	TemporalDataDesc
{
    /**
     * Equals the default format that WfsDataDesc starts with.
     */
    public static final String GZIP_FORMAT = "GML2-GZIP";

    /** time valid for the datadesc. */
    private Date _validTime = null;

    /** The currently selected time range of interest. */
    private JadeTimeRange _currentTimeRange;

    /** The time range that best represents an binned instant / collection. */
    private JadeTimeRange _timeRange;

    /** The current filter property that represents the end time of the feature. */
    private String _endTimeFilterPropertyName;

    /**
     * The current filter property that represents the starting time of the
     * feature.
     */
    private String _startTimeFilterPropertyName;

    /**
     * Get the data most recent to the start of the currently selected time
     * range.
     */
    private boolean _isUsingMostRecent = false;

    /** The Controller who will tell us the current time. */
    private TimeController _timeController;

    /** empty c'tor */
    public WfsTemporalDataDesc() {
	// With no arguments the display name is "WFS 1.0".
	super( "WFS 1.0" );
    }

    /** c'tor with params */
    public WfsTemporalDataDesc(String displayName) {
	super( displayName );
    }

    /** c'tor with params, default input for remaining */
    public WfsTemporalDataDesc(String displayName, String urlString) {
	super( displayName, urlString );
    }

    /** full c'tor */
    public WfsTemporalDataDesc(String id, String displayName, String urlString) {
	super( id, displayName, urlString );
    }

    /** full c'tor with timeCentroid */
    public WfsTemporalDataDesc(String id, String displayName, String urlString,
                Date validTime)
    {
	super( id, displayName, urlString );
	// This is the only constructor that sets the valid time. All the others leave it null.
	_validTime = validTime;
    }

    /** Copy c'tor */
    protected WfsTemporalDataDesc(WfsTemporalDataDesc copy) {
	// Uses the same id scheme as WfsDataDesc, so "radar" with count 2 becomes "radar.copy2". The
	// source's counter is then raised.
	this( copy.getId() + ".copy" + copy._cloneCount, copy.getDisplayDesc(),
		copy.getUrlString());
	copy._cloneCount++;
	_validTime = copy.getTimeCentroid();

	_featureType = copy.getFeatureType();
	_username = copy.getUsername();
	_password = copy.getPassword();
	_format = copy.getFormat();
	_isUsingAuthentication = copy.isUsingAuthentication();
	_isUsingMostRecent = copy.isUsingMostRecent();
	// getTimeRange builds a fresh zero-length range at the source's valid time, so that is what
	// lands in the copy's field.
	_timeRange = copy.getTimeRange();
	_currentTimeRange = copy.getCurrentTimeRange();
	_startTimeFilterPropertyName = copy.getStartTimeFilterPropertyName();
	_endTimeFilterPropertyName = copy.getEndTimeFilterPropertyName();
	_locationFilterPropertyName = copy.getLocationFilterPropertyName();
	_timeController = copy.getTimeController();
    }

    /**
     * Clone Method.
     * 
     * @return Object Object
     */
    @Override
    public Object clone()
    {
        return new WfsTemporalDataDesc( this );
    }

    /**
     * equals. Compares valid time and feature type.
     * 
     * @param o
     *            Object
     * @return true if match
     */
    @Override
    public boolean equals(Object o)
    {
	if ( !(o instanceof WfsDataDesc) ) {
	    return false;
	}

	// Query on the class attributes
	if ( !super.equals( o) ) {
	    return false;
	}

	WfsTemporalDataDesc otherDesc = (WfsTemporalDataDesc) o;

	// Beyond the base class's check, two descs match only when their valid times and feature types
	// agree.
	return ( EqualsUtil.nullEquals( _validTime, otherDesc.getTimeCentroid())
                && EqualsUtil.nullEquals( _featureType,
                otherDesc.getFeatureType()));
    }

    /**
     * Hash code
     * 
     * @return hash code
     */
    @Override
    public int hashCode()
    {
	// Mixes the URL, valid time and feature type with 17 and 37. Null parts count as 0, so with
	// all three null the result is 17 × 37³ = 861101.
	int result = 17;
	result = 37 * result + (getUrlString() == null ? 0
                : getUrlString().hashCode());
	result = 37 * result + (getTimeCentroid() == null ? 0
                : getTimeCentroid().hashCode());
	result = 37 * result + (getFeatureType() == null ? 0
                : getFeatureType().hashCode());

	return result;
    }

    /**
     * Does the passed time equal the time centroid of this Desc?
     * 
     * @param t
     *            Date queried time to match
     * @return true if contained
     * 
     */
    @Override
    public boolean isTimeContained(Date t)
    {
	// Only an exact Date match to the millisecond counts. A null argument or an unset valid time
	// gives false.
	return ( t != null
                && getTimeCentroid() != null
                && getTimeCentroid().equals( t));
    }

    /**
     * Return the end of the valid time range.
     * 
     * @return Date end of the time range
     */
    @Override
    public Date getEndTime()
    {
	// Start, end and centroid all return the valid time, so this desc covers a single instant.
	return _validTime;
    }

    /**
     * Return the beginning of the valid time range.
     * 
     * @return Date beginning of the time range
     */
    @Override
    public Date getStartTime()
    {
	return _validTime;
    }

    /**
     * Return the centroid time for the datadesc.
     * 
     * @return the time as a Date object
     */
    @Override
    public Date getTimeCentroid()
    {
	return _validTime;
    }

    /**
     * Get a reference to the time controller.
     * 
     * @return the time controller
     */
    public TimeController getTimeController()
    {
	return _timeController;
    }

    /**
     * Return the valid time centroid or null if not set / available.
     * 
     * @return Date returns the valid time
     */
    @Override
    public Date getValidTimeCentroid()
    {
	return _validTime;
    }

    /**
     * Get the property used for the end time.
     * 
     * @return String
     */
    public String getEndTimeFilterPropertyName()
    {
	return _endTimeFilterPropertyName;
    }

    /**
     * Get the property used for the start time.
     * 
     * @return String
     */
    public String getStartTimeFilterPropertyName()
    {
	return _startTimeFilterPropertyName;
    }

    /**
     * Get the currently selected time range.
     * 
     * @return JadeTimeRange
     */
    public JadeTimeRange getCurrentTimeRange()
    {
	return _currentTimeRange;
    }

    /**
     * Are we getting the most recent update for a time range based off the
     * start time?
     * 
     * @return boolean
     */
    public boolean isUsingMostRecent()
    {
	return _isUsingMostRecent;
    }

    /**
     * Sets the currently selected time range.
     * 
     * @param range
     */
    public void setCurrentTimeRange(JadeTimeRange range)
    {
	this._currentTimeRange = range;
    }

    /**
     * Sets the name of the property that will be used in representing the end
     * time for the feature.
     * 
     * @param name
     *            String
     */
    public void setEndTimeFilterPropertyName(String name)
    {
	_endTimeFilterPropertyName = name;
    }

    /**
     * Sets the name of the property that will be used in representing the start
     * time for the feature.
     * 
     * @param name
     *            String
     */
    public void setStartTimeFilterPropertyName(String name)
    {
	_startTimeFilterPropertyName = name;
    }

    /**
     * Turns on or off the use of the most recent data.
     * 
     * @param isUsing
     *            boolean
     */
    public void setIsUsingMostRecent(boolean isUsing)
    {
	this._isUsingMostRecent = isUsing;
    }

    /**
     * Set a reference to the time controller.
     * 
     * @param controller
     *            the time controller
     */
    public void setTimeController(TimeController controller)
    {
	this._timeController = controller;
    }

    /**
     * Sets the valid time to the centroid of the given time range.
     * 
     * @param timeRange
     *            the time range for the data
     */
    @Override
    public void setTimeRange(JadeTimeRange timeRange)
    {
	if ( timeRange == null ) {
	    throw new NullPointerException(
                    getClass().getName() + ": setTimeRange( "
		    + "range ) received a null timeRange." );
	}

	// Only the centroid is kept and the range's endpoints are dropped. A null range throws before
	// the valid time changes.
	_validTime = timeRange.getTimeCentroid();
    }

    /**
     * Returns a zero-length time range at the valid time.
     * 
     * @return the time range for the data
     */
    @Override
    public JadeTimeRange getTimeRange()
    {
	// Returns a new object on every call, so changing it does not affect this desc. With no valid
	// time, both ends are null.
	return new JadeTimeRange( _validTime, _validTime );
    }

    /**
     * Ignored.
     * 
     * @param date
     */
    @Override
    public void setFcstGenTime(Date date)
    {
    }

    /**
     * @return null
     */
    @Override
    public Date getFcstGenTime()
    {
	return null;
    }

    /**
     * Ignored.
     * 
     * @param date
     */
    @Override
    public void setValidTime(Date date)
    {
    }

    /**
     * @return null
     */
    @Override
    public Date getValidTime()
    {
	return null;
    }
}
