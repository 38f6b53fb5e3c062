package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelper;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.time.TimeRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class SpdbServerUrlFinderHelper extends DataDescFinderHelper {
  
  /*----------------------- Variables and Constants -----------------------*/

  private static final Logger _log = 
    Logger.getLogger(SpdbServerUrlFinderHelper.class.getName());

  /**
   * These are placeholders until initialize() copies the finder's values.
   */
  private VariableUnitTime _periodBeforeSelectedTime =
    new VariableUnitTime(0L, VariableUnitTime.MS_UNITS);
  private VariableUnitTime _periodAfterSelectedTime =
    new VariableUnitTime(0L, VariableUnitTime.MS_UNITS);
  private TimeController _timeController;
  private List<DsUrl> _urls;

  /*----------------------------- Constructors ----------------------------*/

  public SpdbServerUrlFinderHelper(SpdbServerUrlFinder finder) {

    super(finder);
    setName(finder.getId());
  }

  /*------------------------- Overrides/Implements ------------------------*/

  public void initialize() { 
    
    super.initialize();
    
    SpdbServerUrlFinder finder = (SpdbServerUrlFinder)getFinder();
    _periodBeforeSelectedTime = finder.getPeriodBeforeSelectedTime();
    _periodAfterSelectedTime = finder.getPeriodAfterSelectedTime();
    _timeController = finder.getTimeController();
    _urls = finder.getUrls();
  }
    
  public boolean validate() {
    
    if (!super.validate())
      return(false);
        
    SpdbServerUrlFinder finder = (SpdbServerUrlFinder)getFinder();

    // The before-period, after-period and time controller are compared by identity, so replacing
    // any of these objects on the finder makes this helper invalid.
    return((_periodBeforeSelectedTime == finder.getPeriodBeforeSelectedTime()) &&
           (_periodAfterSelectedTime == finder.getPeriodAfterSelectedTime()) &&
           _timeController == finder.getTimeController() &&
           _urls.equals(finder.getUrls()));

  }

  public List retrieveDataDescs() { 
    
    // Re-reads the finder so the window uses its current periods, controller and URLs.
    initialize();

    // Create a data desc for the finder's urls.
    List dataSets = new ArrayList();
    // The finder's own URL list object is passed on.
    List<DsUrl> urls = _urls;

    // If we don't have a time controller, then don't create a data desc.
    if (null == _timeController)
      return(dataSets);

    // Get the JadeTimeRanges and create the data desc.
    TimeRange tcCurrentTimeRange = _timeController.getCurrentTimeRange();
    // Precondition: the controller's current range is a single instant, the selected time.
    if (tcCurrentTimeRange.getStartTime().getTime() != tcCurrentTimeRange.getEndTime().getTime())
      throw new IllegalStateException("TimeController's start and end time for the current time range must be the same");

    // We don't want to build data descs for data that is yet to exist
    Date now = new Date();

    // Modify this time range based on the available time controller's settings.
    Date startTime = new Date(tcCurrentTimeRange.getTimeCentroid().getTime() -
                              _periodBeforeSelectedTime.getMillisecondsValue());
    // Example: a selected time of 12:00 with 1 h before and 30 min after gives 11:00 to 12:30.
    Date endTime = new Date(tcCurrentTimeRange.getTimeCentroid().getTime() +
                            _periodAfterSelectedTime.getMillisecondsValue());

    Date tcSelectedTime = tcCurrentTimeRange.getTimeCentroid();
    if (tcSelectedTime.after(now)) tcSelectedTime = now;
    // If the selected time is in the future, the start is pulled back to now, so the window still
    // begins no later than the present. The end is not clamped. Example: a selected time of now+2
    // h with 1 h before gives a start of now instead of now+1 h.
    if (startTime.after(tcSelectedTime)) startTime = new Date(tcSelectedTime.getTime());
    JadeTimeRange descCurTimeRange = new JadeTimeRange(startTime, endTime);

    dataSets.add(makeDataDesc(descCurTimeRange, urls));
    return(dataSets);
  }

  /*-------------------------- Protected Methods --------------------------*/

  protected SpdbDataDescImpl makeDataDesc(JadeTimeRange currentTimeRange, List<DsUrl> urls) {
    
    return(new SpdbDataDescImpl(currentTimeRange, urls));
  }
}
