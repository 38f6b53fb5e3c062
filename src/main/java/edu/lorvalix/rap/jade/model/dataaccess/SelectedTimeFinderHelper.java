package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.time.TimeRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This encapsulates the processing of determining URLs corresponding to the
 * current selected time of a TimeController.
 *
 */
public class SelectedTimeFinderHelper extends DataDescFinderHelper
{
  /**
   * These defaults are replaced by the finder's values in initialize.
   */
  private VariableUnitTime _periodBeforeSelectedTime =
                                      new VariableUnitTime( 0, VariableUnitTime.MS_UNITS );
  private VariableUnitTime _periodAfterSelectedTime =
                                      new VariableUnitTime( 0, VariableUnitTime.MS_UNITS );
  private TimeController   _timeController;
  private String           _url;

  /**
   * Constructor for the SelectedTimeFinderHelper.
   */
  public SelectedTimeFinderHelper( SelectedTimeFinderImpl finder )
  {
    super( finder );
    setName( finder.getId() );
  }

   /**
   * Called at the beginning of this helper's fetch cycle; i.e., just before
   * <code>retrieveDataDescs</code> is called.
   *
   */
  @Override
  public void initialize()
  {
    super.initialize();
    // Takes a snapshot of the finder's settings, so validate can detect changes made during the
    // fetch cycle.
    SelectedTimeFinderImpl finder = (SelectedTimeFinderImpl) getFinder();
    _periodBeforeSelectedTime = finder.getPeriodBeforeSelectedTime();
    _periodAfterSelectedTime = finder.getPeriodAfterSelectedTime();
    _timeController = finder.getTimeController();
    _url = finder.getUrlString();
  }

  /**
   * During the fetching cycle, called just prior to publishing descs; this 
   * allows the implementation to do a final validation to determine if the 
   * current records are ok (e.g. the underlying configuration may have changed.
   *
   * If false is returned, no fetch will occur.
   *
   * @return true if no further processing of DataDescs is necessary.
   */
  @Override
  public boolean validate()
  {
    if ( ! super.validate() )
    {
      return false;
    }
    SelectedTimeFinderImpl finder = (SelectedTimeFinderImpl) getFinder();
    // Periods and controller are compared by reference: a replacement object, even one equal in
    // value, fails validation.
    return _periodBeforeSelectedTime == finder.getPeriodBeforeSelectedTime() &&
           _periodAfterSelectedTime == finder.getPeriodAfterSelectedTime() &&
           _timeController  == finder.getTimeController() &&
           _url.equals( finder.getUrlString());
  }

  /**
   * Populates the <code>DataDesc</code> objects this helper publishes.
   *
   * @return List  A list of DataDesc objects.
   */
  @Override
  public List retrieveDataDescs()
  {
    // Re-running initialize takes the snapshot at retrieval time.
    initialize();
    List dataSets = new ArrayList();

    String url = _url;
    if( _timeController == null )
    {
      // just return the empty collection.
      return dataSets;
    }
    JadeTimeRange dataDescMinMaxTimeRange;
    JadeTimeRange dataDescCurTimeRange;

    // Temp variables
    Date startTime;
    Date endTime;
    Date selectedTime;

    TimeRange tcCurrentTimeRange = _timeController.getCurrentTimeRange();
    _timeController.getMinMaxTimeRange();
    // The selected time must be a single instant; a current range with any width throws.
    if ( tcCurrentTimeRange.getStartTime().getTime() !=
         tcCurrentTimeRange.getEndTime().getTime() )
    {
      throw new IllegalStateException( "TimeController's start and end time " +
               "for the current time range must be the same" );
    }

     
     Date now = JAMLocator.getJAMLocator().getJAM( _timeController.getJAMId()).
       getTimeManager().getDate();
     
    // Example: with a centroid at T, 1000 ms before and 5000 ms after, the range is T-1000 to
    // T+5000.
    startTime = new Date( tcCurrentTimeRange.getTimeCentroid().getTime() - 
                          _periodBeforeSelectedTime.getMillisecondsValue() );

    endTime = new Date( tcCurrentTimeRange.getTimeCentroid().getTime() +
                         _periodAfterSelectedTime.getMillisecondsValue() );

     // selected time cannot be after now, start time cannot be after the selected time
     selectedTime = tcCurrentTimeRange.getTimeCentroid();

     // Only the selected time is clamped to now; endTime can still lie in the future.
     if(selectedTime.after(now))
     { 
        selectedTime = now;
     }
     
     // Example: centroid 2 h past now, period before 1 h: the start is 1 h past now, after the
     // clamped selected time, so it becomes now.
     if(startTime.after(selectedTime))
     {
        startTime = new Date(selectedTime.getTime());
     }
     
     // create a min max time range that goes from 0 to the endTime.
    dataDescMinMaxTimeRange = new JadeTimeRange( new Date( 0 ),
                                                   endTime );
     // Create a current time range that goes from the startTime to the endTime;
    dataDescCurTimeRange = new JadeTimeRange( startTime,
                                                 endTime );

    // Always exactly one DataDesc, starting at epoch 0 for the min-max range.
    dataSets.add(
      makeDataDesc( dataDescMinMaxTimeRange, dataDescCurTimeRange, url ) );

    return dataSets;
  }

  /**
   * Create a DataDesc instance given the input parameters.
   *
   * @return DataDesc
   */
  protected ContinuousUrlDataDesc makeDataDesc( JadeTimeRange minMaxTimeRange,
                                        JadeTimeRange currentTimeRange,
                                        String            url )
  {
    return new ContinuousUrlDataDesc( minMaxTimeRange, currentTimeRange, url );
  }
}
