package edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess;

import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Turns the time controller's min/max range into one temporal desc per interval step, each
 * spanning the current range plus a margin.
 */
public class WfsTemporalDataDescFinderHelper extends WfsDataDescFinderHelper
{
    private final static Logger _log
                                = Logger.getLogger(
                                WfsTemporalDataDescFinderHelper.class.
                                getName());
    /** The currently selected time range. */
    private JadeTimeRange _timeRange;
    private String _startTimeFilterPropertyName;
    private String _endTimeFilterPropertyName;

    /** How far in the past to go in search of weather data */
    private VariableUnitTime _periodBeforeSelectedTime = new VariableUnitTime(0L,
	    VariableUnitTime.MS_UNITS);

    /** How far in the future to go in search of weather data */
    private VariableUnitTime _periodAfterSelectedTime = new VariableUnitTime(0L,
	    VariableUnitTime.MS_UNITS);

    /** The Controller who will tell us the current time. */
    private TimeController _timeController;

    public WfsTemporalDataDescFinderHelper(WfsTemporalDataDescFinder finder)
    {
	super( finder );
    }

    /**
     * Copies the state of the enclosing finder.
     */
    @Override
    public void initialize()
    {
	super.initialize();

	WfsTemporalDataDescFinder finder
                = (WfsTemporalDataDescFinder) getFinder();

	// Holds a clone of the finder's range instead of the finder's own object, so later changes on
	// the finder don't reach this snapshot. A null range stays null.
	_timeRange = (JadeTimeRange) ((finder.getTimeRange() == null)
                                      ? null
                                      : finder.getTimeRange().clone());

	_endTimeFilterPropertyName = finder.getEndTimeFilterPropertyName();
	_startTimeFilterPropertyName = finder.getStartTimeFilterPropertyName();
	_timeController = finder.getTimeController();
	_periodBeforeSelectedTime = finder.getPeriodBeforeSelectedTime();
	_periodAfterSelectedTime = finder.getPeriodAfterSelectedTime();
    }

    /**
     * Should our cache of dataDescs still be usable for a given run?
     * 
     * @return true is still valid
     */
    @Override
    public boolean validate()
    {
	if ( !super.validate() )
	    return false;

	WfsTemporalDataDescFinder finder
                = (WfsTemporalDataDescFinder) getFinder();

	// The periods and the controller are compared by reference. Handing the finder a new object
	// with the same value still counts as a change and drops the cache.
	return _periodBeforeSelectedTime == finder.getPeriodBeforeSelectedTime()
                && _periodAfterSelectedTime == finder.
                getPeriodAfterSelectedTime()
                && _timeController == finder.getTimeController()
                && _serviceUrl.equals(finder.getServiceUrl());
    }

    /**
     * Create descriptors for the data source.
     * <p>
     * Creates one for each interval of the time controller's min/max time
     * range.
     * 
     * @return a List of DataDesc
     */
    @Override
    public List retrieveDataDescs()
    {
	// Re-reads the finder first, so the descs reflect its current settings rather than an earlier
	// snapshot.
	initialize();

	// we'll return one of these for each interval
	List dataDescs = new ArrayList();

	// With no controller there is no range to split, so the result is an empty list.
	if ( _timeController == null ) {
	    // There's nothing for us to do here
	    return dataDescs;
	}
	long timeRangeLen = _timeController.getCurrentTimeRange().getDuration();
	long dataDescRangeLength;
	// With both periods set, a 1 h current range plus 30 min before and 30 min after gives 2 h per
	// desc. Otherwise the margin is one interval length, so 1 h plus a 15 min interval gives 75
	// min.
	if ( _periodBeforeSelectedTime != null
		&& _periodAfterSelectedTime != null ) {
	    /*
             * Each dataDesc spans the current time range widened by the
             * periods before and after the selected time.
	     */
	    dataDescRangeLength = timeRangeLen
		    + _periodBeforeSelectedTime.getMillisecondsValue()
		    + _periodAfterSelectedTime.getMillisecondsValue();
	} else {
	    dataDescRangeLength = timeRangeLen
		    + _timeController.getIntervalLengthMillis();
	}

	long minTimeRangeStart = _timeController.getMinMaxTimeRange().
                getStartTime().getTime();
	long maxTimeRangeEnd = _timeController.getMinMaxTimeRange().getEndTime().
                getTime();
	// Starts step forward by one interval from the minimum start, for as long as they fall before
	// the maximum end. With min 00:00, max 03:00 and a 1 h interval, descs start at 00:00, 01:00
	// and 02:00. The interval length must be positive for the loop to end.
	for ( long timeRange = minTimeRangeStart;
		timeRange < maxTimeRangeEnd;
		timeRange += _timeController.getIntervalLengthMillis() ) {

	    WfsTemporalDataDesc dataDesc = new WfsTemporalDataDesc( getName(),
                    _serviceUrl);
	    // The end is the start plus the full span, so it can pass the maximum end. Windows overlap
	    // whenever the span exceeds the interval.
	    dataDesc.setValidTimeRange( new JadeTimeRange( new Date(
                    timeRange),
		    new Date( timeRange + dataDescRangeLength)));
	    dataDesc.setFeatureType( getFeatureType());
            dataDesc.setFeatureName(getFeatureName());
	    dataDesc.setFormat( getFormat());
	    dataDesc.setUsername( getUsername());
	    dataDesc.setPassword( getPassword());
	    dataDesc.setIsUsingAuthentication( isUsingAuthentication());
	    dataDesc.setLocationFilterPropertyName(
                    getFilterLocationPropertyName());
	    dataDescs.add( dataDesc);
	}

	return dataDescs;

    }

    protected JadeTimeRange getTimeRange()
    {
	return _timeRange;
    }

    protected String getEndTimeFilterPropertyName()
    {
	return _endTimeFilterPropertyName;
    }

    protected String getStartTimeFilterPropertyName()
    {
	return _startTimeFilterPropertyName;
    }

    /**
     * @param controller
     *            new value for _timeController
     */
    public void setTimeController(TimeController controller)
    {
	this._timeController = controller;
    }

    /**
     * @return value of _timeController
     */
    public TimeController getTimeController()
    {
	return this._timeController;
    }

    /**
     * Return how far before the selected time to search.
     * 
     * @return VariableUnitTime period before the selected time
     */
    public VariableUnitTime getPeriodBeforeSelectedTime()
    {
	return _periodBeforeSelectedTime;
    }

    /**
     * Return how far after the selected time to search.
     * 
     * @return VariableUnitTime period after the selected time
     */
    public VariableUnitTime getPeriodAfterSelectedTime()
    {
	return _periodAfterSelectedTime;
    }
}
