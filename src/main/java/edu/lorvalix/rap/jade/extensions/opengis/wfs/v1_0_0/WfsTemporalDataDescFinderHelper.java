/*
 * Builds the single WfsTemporalDataDesc for a WfsTemporalDataDescFinder from a snapshot of the
 * finder's settings. initialize copies those settings from the finder, and validate compares the
 * snapshot with the finder again. retrieveDataDescs refreshes the snapshot, then widens the
 * controller's current range by the before and after periods to form the query window.
 */
package edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0;

import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class WfsTemporalDataDescFinderHelper extends WfsDataDescFinderHelper {

	private static final Logger _log = Logger
			.getLogger(WfsTemporalDataDescFinderHelper.class.getName());

	private JadeTimeRange _timeRange;
	private String _startTimeFilterPropertyName;
	private String _endTimeFilterPropertyName;
	private boolean _isUsingMostRecent = false;
	private VariableUnitTime _periodBeforeSelectedTime = 
		new VariableUnitTime(0, VariableUnitTime.MS_UNITS);

	private VariableUnitTime _periodAfterSelectedTime =  
		new VariableUnitTime(0, VariableUnitTime.MS_UNITS);

	private TimeController _timeController;

	public WfsTemporalDataDescFinderHelper(final WfsTemporalDataDescFinder finder) {
		super (finder);
	}

	public void initialize() {
		super.initialize();
		WfsTemporalDataDescFinder finder = (WfsTemporalDataDescFinder) getFinder();
		// The range is taken through clone when present, so a null range on the finder stays null
		// here.
		_timeRange =		finder.getTimeRange() == null ? null : (JadeTimeRange)finder.getTimeRange().clone();
		_endTimeFilterPropertyName = finder.getEndTimeFilterPropertyName();
		_startTimeFilterPropertyName = finder.getStartTimeFilterPropertyName(); 
		_timeController =	finder.getTimeController();
		_periodBeforeSelectedTime =	finder.getPeriodBeforeSelectedTime();
		_periodAfterSelectedTime=finder.getPeriodAfterSelectedTime();
		_isUsingMostRecent = finder.isUsingMostRecent();
	}

	public boolean validate() {
		if (!super.validate()) {
			return false;
		}
		WfsTemporalDataDescFinder finder = (WfsTemporalDataDescFinder) getFinder();
		// The period and the controller are compared by reference, so a new VariableUnitTime with
		// the same value still counts as a change; the service URL is compared with equals.
		if (_periodBeforeSelectedTime == finder.getPeriodBeforeSelectedTime() &&
				_timeController == finder.getTimeController() && _serviceUrl.equals(finder.getServiceUrl()))
			return true;
		return false;
	}

	public List retrieveDataDescs() {

		// Refreshing first means each retrieval uses the finder's current settings and not the
		// values from an earlier call.
		initialize();

		List dataDescs = new ArrayList();

        // With no controller there is no current range to work from, so an empty list is returned.
        if (_timeController == null)
          return dataDescs;

		// Example: current range 12:00–12:10, period before 30 minutes, period after 5 minutes,
		// gives a window of 11:30–12:15. A null period adds nothing.
		Date startTime = new Date(_timeController.getCurrentTimeRange().getStartTime().getTime() - 
				(_periodBeforeSelectedTime == null ? 0 : _periodBeforeSelectedTime.getMillisecondsValue()));
		Date endTime = new Date(_timeController.getCurrentTimeRange().getEndTime().getTime() + (_periodAfterSelectedTime == null ? 0 : _periodAfterSelectedTime.getMillisecondsValue()));
        // The selected time is the centre of the current range, but never later than now; the
        // start is then moved back so it is not after that selected time.
        Date selectedTime =_timeController.getCurrentTimeRange().getTimeCentroid();
        Date now = new Date();
        if (selectedTime.after(now))
                selectedTime = now;
        if (startTime.after(selectedTime))
           startTime = new Date(selectedTime.getTime());
		// The overall range runs from the epoch to the window's end, so it has no lower limit in
		// practice.
		JadeTimeRange minMaxTimeRange = new JadeTimeRange(new Date(0), endTime);


		WfsTemporalDataDesc dataDesc = new WfsTemporalDataDesc(getName(), _serviceUrl);
		dataDesc.setTimeRange(minMaxTimeRange);
		dataDesc.setCurrentTimeRange(new JadeTimeRange(startTime, endTime));
		dataDesc.setFeatureType(getFeatureType());
		dataDesc.setFormat(getFormat());
		dataDesc.setUsername(getUsername());
		dataDesc.setPassword(getPassword());
		dataDesc.setIsUsingAuthentication(isUsingAuthentication());
		dataDesc.setIsUsingMostRecent(isUsingMostRecent());
		dataDesc.setStartTimeFilterPropertyName(getStartTimeFilterPropertyName());
		dataDesc.setEndTimeFilterPropertyName(getEndTimeFilterPropertyName());
		dataDesc.setLocationFilterPropertyName(getFilterLocationPropertyName());
     	dataDesc.setTimeController(this.getTimeController());
		dataDescs.add(dataDesc); 

		return dataDescs;
	}
	
	protected JadeTimeRange getTimeRange() {
		return _timeRange;
	}

	protected String getEndTimeFilterPropertyName() {
		return _endTimeFilterPropertyName;
	}

	protected String getStartTimeFilterPropertyName() {
		return _startTimeFilterPropertyName;
	}

	protected boolean isUsingMostRecent() {
		return _isUsingMostRecent;
	}

	public TimeController getTimeController(){
		return _timeController;
	}

	public void setTimeController(TimeController controller) {
		_timeController = controller;
	}

	public VariableUnitTime getPeriodBeforeSelectedTime() {
		return _periodBeforeSelectedTime;
	}
    
	public VariableUnitTime getPeriodAfterSelectedTime() {
		return _periodAfterSelectedTime;
	}

}
