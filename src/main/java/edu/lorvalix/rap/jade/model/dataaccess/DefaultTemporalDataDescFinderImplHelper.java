package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.util.JadeTimeRange;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Helper needed for the DefaultTemporalDataDescFinderImpl class.
 */
public class DefaultTemporalDataDescFinderImplHelper extends TemporalDataDescFinderHelper {

   private static final Logger _log =
         Logger.getLogger(DefaultTemporalDataDescFinderImplHelper.class.getName());

   private int _intervalInMins = 15;
   private int _timePeriodLengthInMins = 60;

   // The following fields are copied from the finder during initialize().
   private String _generationMode;
   private int _nowGenModeMinsBefore = 0;
   private Date _specifiedGenTime = null;

   
   /**
    * Constructs this helper based on the given finder.
    */
   public DefaultTemporalDataDescFinderImplHelper(DefaultTemporalDataDescFinderImpl finder) {
      super(finder);
      setName(finder.getId());
   }
   

   /**
    * Initializes all of our cached state from the cached DataFinder given at
    * construction.
    */
   public void initialize() {
      super.initialize();

      DefaultTemporalDataDescFinderImpl finder =
         (DefaultTemporalDataDescFinderImpl)getFinder();
      _intervalInMins = finder.getIntervalInMins();
      _timePeriodLengthInMins = finder.getTimePeriodLengthInMins();
      _generationMode = finder.getGenerationMode();
      _nowGenModeMinsBefore = finder.getNowGenerationModeMinutesBeforeNow();
      _specifiedGenTime = finder.getSpecifiedGenerationTime();
   }

   /**
    * Checks that the cached interval and time period length still match
    * those of the finder.
    * 
    * @return whether the data descs this helper provides are still valid.
    */
   public boolean validate() {
      if (!super.validate()) {
         return false;
      }

      DefaultTemporalDataDescFinderImpl finder =
         (DefaultTemporalDataDescFinderImpl)getFinder();
      return _intervalInMins == finder.getIntervalInMins() &&
         _timePeriodLengthInMins == finder.getTimePeriodLengthInMins();
   }

   /**
    * Generates the data descs covering the requested time range, stepping by
    * the configured interval with periods of the configured length.
    */
   public List retrieveDataDescs() {
      // Cached finder state is re-read on every call, so changes made to the finder since the last
      // call take effect here.
      initialize();
      List dataSets = new LinkedList();
      JadeTimeRange timeRange = _timeRange;
      Date now = JAMLocator.getJAMLocator().getJAM(_timeRange.getJAMId()).
         getTimeManager().getDate();

      // An interval of zero yields one desc spanning the whole requested range. It returns early
      // because a zero step would never advance the loops below.
      if (_intervalInMins == 0) {
         JadeTimeRange curTimeRange = new JadeTimeRange(timeRange.getStartTime(), 
                                                        timeRange.getEndTime());
         TemporalDataDesc curDesc = makeDataDesc(curTimeRange);
         dataSets.add(curDesc);
         return dataSets;
      }

      // Minutes become milliseconds, so 15 minutes gives 900,000 ms and 60 minutes gives 3,600,000
      // ms.
      long intervalInMs       = _intervalInMins        *60*1000L;
      long timePeriodLengthMs = _timePeriodLengthInMins*60*1000L;
      int nowGenModeMinsBefore = _nowGenModeMinsBefore;
      // By default the generation time is now minus the configured offset, so 12:00 with an offset
      // of 30 gives 11:30. "Specified" mode replaces it with the fixed time from the finder.
      Date generationTime = new Date(now.getTime() - _nowGenModeMinsBefore*60*1000L);
      if (_generationMode.equals("Specified")) {
         generationTime = _specifiedGenTime;
      }

      // See if we have a generation time which is within the
      // range of our acceptable times.
      if (generationTime.before(timeRange.getStartTime()) ||
          generationTime.after(now)) {
         // A generation time outside [range start, now] is an error rather than an empty result.
         throw new IllegalStateException("DefaultTemporalDataDescFinderImplHelper: cannot generate data descs " +
            "for a generation time before "+timeRange.getStartTime() + " or " +
            "after "+now+".  Generation time based on current attributes is "+
            generationTime);
      }

      // First, step back from the generation time by the interval until we
      // fall outside of the requested time period, to find the first start.
      long startTime = timeRange.getStartTime().getTime();
      long endTime   = generationTime.getTime();
      long curTimePeriodStartTime = endTime - timePeriodLengthMs;
      long curTimePeriodEndTime   = curTimePeriodStartTime + intervalInMs;

      Date startDate = timeRange.getStartTime();
      // This steps back while a period starting at the current start would still end at or after
      // the range start. With generation 12:00, length 60, interval 15 and range start 10:00, the
      // first start is 11:00 and the loop ends with startDate at 9:00, whose period 9:00-10:00
      // just reaches the range start.
      while (curTimePeriodStartTime+timePeriodLengthMs >= startTime) {
         startDate = new Date(curTimePeriodStartTime);
         curTimePeriodStartTime -= intervalInMs;
         curTimePeriodEndTime   -= intervalInMs;
      }

      // Second, construct data descs using the interval, starting at the
      // start found above.
      startTime = startDate.getTime();
      endTime   = now.getTime();
      curTimePeriodStartTime = startTime;
      curTimePeriodEndTime = curTimePeriodStartTime + intervalInMs;
      // Slots advance one interval at a time until the midpoint of an interval-wide slot reaches
      // now.
      while ((curTimePeriodStartTime + curTimePeriodEndTime)/2 <
             now.getTime()) {
         startDate = new Date(curTimePeriodStartTime);
         Date endDate = new Date(curTimePeriodStartTime + timePeriodLengthMs);

         JadeTimeRange curTimeRange = new JadeTimeRange(startDate, endDate);
         // The check uses the centroid of the full period, not the interval slot. With length 60
         // and now 12:00, a period starting at 11:45 has its centroid at 12:15 and is left out.
         if (!curTimeRange.getTimeCentroid().after(now)) {
            TemporalDataDesc curDesc = makeDataDesc(curTimeRange);
            dataSets.add(curDesc);
         }

         curTimePeriodStartTime += intervalInMs;
         curTimePeriodEndTime   += intervalInMs;
      }

      return dataSets;
   }

   /**
    * Create the appropriate type of TemporalDataDesc with the given time range.
    * Subclasses should override this method to return a subclassed desc.
    * 
    * @param timeRange the time range of the desc
    */
   protected TemporalDataDesc makeDataDesc(JadeTimeRange timeRange) {
      // This is the single point where descs are built, so subclasses change the desc type by
      // overriding it.
      return new TemporalDataDescImpl(timeRange);
   }

   /**
    * Debug routine.
    */
   public static void main(String[] args) {
   }

}
