package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.util.JadeTimeRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/** DataDescGenerator which creates TemporalDataDescs at a specified
    interval spanning a specified time range. */
    
public class TemporalDataDescFinderImplHelper extends TemporalDataDescFinderHelper { 

    private static final Logger _log = Logger.getLogger(TemporalDataDescFinderImplHelper.class.getName());
    private int _intervalInMins = 15;
    private int _numPeriodsPerInterval = 4;
    private boolean _overlappingIntervals = false;
    
    public TemporalDataDescFinderImplHelper(TemporalDataDescFinderImpl finder) {
        super(finder);
        setName(finder.getId());
    }

    /**
     * Snapshots the finder's settings so validate() can detect later changes.
     */
    public void initialize() {
        super.initialize();
        TemporalDataDescFinderImpl finder = (TemporalDataDescFinderImpl) getFinder();
        _intervalInMins = finder.getInterval();
        _numPeriodsPerInterval = finder.getNumPeriodsPerInterval();
        _overlappingIntervals = finder.isOverlappingPeriods();
    }

    public boolean validate() {
        if (!super.validate()) {
            return false;
        }
        TemporalDataDescFinderImpl finder = (TemporalDataDescFinderImpl) getFinder();
        // Returns false once any of the three finder settings differs from the snapshot taken in
        // initialize().
        return (_intervalInMins == finder.getInterval() && 
                _numPeriodsPerInterval == finder.getNumPeriodsPerInterval() &&
                _overlappingIntervals == finder.isOverlappingPeriods());
    }

    /**
     *  Retrieves a List of ALL DataDescImpls that are available for this
     * finder.  This method simply creates a time series of DataDescs at 
     * the time interval specified by this finder over the time range specified
     * by this finder.
     */
    public List retrieveDataDescs() {
        // Re-snapshot first so the generated series reflects the finder's current settings.
        initialize();
        List dataSets = new ArrayList();
        JadeTimeRange tmpTimeRange = _timeRange;
        boolean overlappingIntervals = _overlappingIntervals;
        int numPeriodsPerInterval = _numPeriodsPerInterval;

        // Guards the division at the period length below against zero or negative counts.
        if (numPeriodsPerInterval < 1) numPeriodsPerInterval = 1;
        // ---------------------------------------------------
        // Check for a 0 minute interval, with or without overlapping intervals.  
        // Create a single TemporalDataDescImpl representing the entire _timeRange.  
        // ---------------------------------------------------
        if (_intervalInMins == 0) {
           
            JadeTimeRange curTimeRange =  new JadeTimeRange(tmpTimeRange.getStartTime(), 
                                                            tmpTimeRange.getEndTime());
            TemporalDataDesc curDesc = makeDataDesc(curTimeRange);
            dataSets.add(curDesc);
            return dataSets;
        }

        // Example: a 15 minute interval is 900000 ms.
        long intervalInMs = _intervalInMins*60*1000L;

        long startTime = tmpTimeRange.getStartTime().getTime();
        long endTime = tmpTimeRange.getEndTime().getTime();

        long curStartTime = startTime;
        long curEndTime = curStartTime + intervalInMs;
        int curDataDescNum = 0;
        if (!overlappingIntervals) {
            // An empty or inverted range (start >= end) yields an empty list here. The
            // zero-interval branch above instead returns one DataDesc even for such a range.
            while (curStartTime < endTime) {
                Date currentStartDate = new Date(curStartTime);
                Date currentEndDate = new Date(curEndTime);
                // Only the last interval can overrun the range end. Example: 10:00 to 10:40 at 15
                // minutes gives 10:00-10:15, 10:15-10:30 and 10:30-10:40.
                if (currentEndDate.getTime() > endTime) {
                    // Trim the last interval...
                    long tmpDuration = endTime - curStartTime;
                    currentEndDate = new Date(curStartTime + tmpDuration);
                }
                JadeTimeRange curTimeRange =  new JadeTimeRange(currentStartDate, 
                                                                currentEndDate);

                TemporalDataDesc curDesc = makeDataDesc(curTimeRange);
                dataSets.add(curDesc);
                curStartTime += intervalInMs;
                curEndTime += intervalInMs;
                curDataDescNum++;
            }
        }
        else {
            // Integer division, so the period may be truncated. For example, 600000 ms over 7
            // periods gives 85714 ms.
            long periodLengthInMs = intervalInMs/numPeriodsPerInterval;
            // The first interval starts one full interval before the range start,
            // so the range start is covered by every overlapping interval.
            curStartTime = startTime - intervalInMs;
            curEndTime = curStartTime + intervalInMs;
            // Overlapping intervals are never trimmed. Example: range 10:00 to 11:00, interval 60,
            // 4 periods gives eight DataDescs starting 09:00, 09:15 … 10:45. The last one ends at
            // 11:45, past the range end.
            while (curStartTime < endTime) {
                Date currentStartDate = new Date(curStartTime);
                Date currentEndDate = new Date(curEndTime);
                JadeTimeRange curTimeRange =  new JadeTimeRange(currentStartDate, 
                                                                currentEndDate);

                TemporalDataDesc curDesc = makeDataDesc(curTimeRange);
                dataSets.add(curDesc);
                // Advance each interval by one period.
                curStartTime += periodLengthInMs;
                curEndTime += periodLengthInMs;
            }
        }
        return dataSets;
    }
    
    protected TemporalDataDesc makeDataDesc(JadeTimeRange timeRange) {
        return new TemporalDataDescImpl(timeRange);
    }

}
