package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.time.TimeRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * The min/max span covers the outer bounds of its TimeControllerTimeRange list, and the frames are
 * the union of each range's intervals.
 */
public class MultiRangeTimeController extends TimeController {
    private static final Logger _log = Logger.getLogger(MultiRangeTimeController.class.getName());
    private List<TimeControllerTimeRange> _ranges = new ArrayList<>();
    // Time of the previous realtime range update
    private Date _lastRealtimeUpdate = null;

    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        List<Element> rangeElements = JadeXMLUtils.getReqdChildrenElements(element, "TimeControllerTimeRange");
        if (null != rangeElements) {
            for (Element rangeElement : rangeElements) {
                String id = rangeElement.getAttributeValue("id");
                // Ids that are missing or map to another type are skipped.
                Object obj = bucket.get(id);
                if (null != obj) {
                    if (obj instanceof TimeControllerTimeRange) {
                        _ranges.add((TimeControllerTimeRange) obj);
                    }
                }
            }
        }
        // Syncing after the superclass load lets the ranges' outer bounds override the loaded
        // min/max. Skipping it when empty avoids null bounds.
        super.resolveXMLObjectRefs(element, bucket);
        if (!_ranges.isEmpty()) {
            syncMinMaxWithRanges();
        }
    }

    // ------------------------------------------------------------------------
    // --- Public Methods -----------------------------------------------------
    // ------------------------------------------------------------------------

    // --- General ------------------------------------------------------------
    @Override
    public List getIntervals() {
        // Sorted ascending, with overlapping ranges contributing a shared frame only once.
        SortedSet<Date> animFrames = new TreeSet<>();
        if (null != _ranges) {
            for (TimeControllerTimeRange range : _ranges) {
                List<Date> intervals = range.getIntervals(null, false);
                if ((null != intervals) && (!intervals.isEmpty())) {
                    animFrames.addAll(intervals);
                }
            }
        }
        return new ArrayList(animFrames);
    }

    // --- Ranges -------------------------------------------------------------
    // internal
    private TimeControllerTimeRange getRange(String id) {
        for (TimeControllerTimeRange range : _ranges) {
            // The first range with a matching id wins, and ids must be non-null.
            if (range.getId().equals(id)) {
                return range;
            }
        }
        return null;
    }

    // internal
    private List<TimeControllerTimeRange> getRanges() {
        return _ranges;
    }

    public void setRangeTime(String id, TimeRange.Boundary boundary, Date time, boolean keepDuration) {
        TimeControllerTimeRange range = getRange(id);
        // An unknown id is ignored without error.
        if (null == range) {
            return;
        }

        if (boundary == TimeRange.Boundary.START) {
            if (keepDuration) {
                // End moves first while getDuration still reports the old length. For example, a 1
                // h range with start set to 10:00 gets end 11:00.
                range.setEndTime(new Date(time.getTime() + range.getDuration()));
            }
            range.setStartTime(time);
        } else if (boundary == TimeRange.Boundary.END) {
            if (keepDuration) {
                range.setStartTime(new Date(time.getTime() - range.getDuration()));
            }
            range.setEndTime(time);
        } else {
            // Any other boundary, including null, is rejected.
            throw new IllegalArgumentException("MultiRangeTimeController.setRangeTime() boundary argument must be one of TimeRange.START or TimeRange.END");
        }

        // Sync start/end time with TimeController start/end
        syncMinMaxWithRanges();
    }

    /**
     * @param intervalLength interval length expected to be in same units as
     * this time controller, i.e. milliseconds
     */
    public List<Date> getRangeIntervals(String id, Long intervalLength, Boolean autoAdjustAllowed) {
        TimeControllerTimeRange range = getRange(id);
        if (null == range) {
            // Returns null for an unknown id, unlike the all-ranges overload, which returns a
            // list.
            return null;
        }
        return range.getIntervals(intervalLength, autoAdjustAllowed);
    }

    /**
     * Calculate the intervals for all ranges that compose this
     * MultiRangeTimeController
     *
     * @param intervalLength interval length expected to be in same unit as the
     * time controller, i.e. milliseconds.
     * @param autoAdjustAllowed For each time range, whether the interval
     * length may be adjusted.
     * @return all intervals for the controller, across all the ranges
     */
    public List<Date> getRangeIntervals(Long intervalLength, Boolean autoAdjustAllowed) {
        ArrayList<Date> intervals = new ArrayList<>();
        for (TimeControllerTimeRange range : getRanges()) {
            // Concatenated in range order, without sorting or removing duplicates, unlike
            // getIntervals.
            intervals.addAll(range.getIntervals(intervalLength, autoAdjustAllowed));
        }
        return intervals;
    }

    /**
     * Set the MinMaxRange for this controller based on the outside bounds of
     * ranges.
     */
    private void syncMinMaxWithRanges() {
        Date[] minMaxRange = getMinMaxRange();
        setMinMaxRange(new JadeTimeRange(minMaxRange[0], minMaxRange[1]));
    }

    /**
     * Returns the earliest start and latest end, so gaps are spanned; 10-11 and 13-14 give 10-14.
     * With no ranges both bounds are null.
     */
    private Date[] getMinMaxRange() {
        Date rangeMinDate = null;
        Date rangeMaxDate = null;

        for (TimeControllerTimeRange range : _ranges) {
            // start
            if ((null == rangeMinDate) || (rangeMinDate.after(range.getStartTime()))) {
                rangeMinDate = range.getStartTime();
            }
            // end
            if ((null == rangeMaxDate) || (rangeMaxDate.before(range.getEndTime()))) {
                rangeMaxDate = range.getEndTime();
            }

        }
        return new Date[]{rangeMinDate, rangeMaxDate};
    }

    @Override
    public void setMinMaxRange(JadeTimeRange range) {
        if (null != _ranges) {
            // With exactly one range, that range mirrors the controller's min/max; with several
            // ranges, each is left unchanged.
            if (_ranges.size() == 1) {
                TimeRange timeRange = _ranges.get(0);
                timeRange.setStartTime(range.getStartTime());
                timeRange.setEndTime(range.getEndTime());
            }
        }
        super.setMinMaxRange(range);
    }

    @Override
    public void updateRealtime() {
        if (!isRealTimeMode()) {
            return;
        }

        fireRealTimeUpdateEvent(new ControllerEvent(this), true);

        Date now = JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeManager().getDate();
        long delta = 0;

        if (!isUpdateStartTimeFixed()) {
            // The delta moves the controller end to now plus the update offset. For example, end
            // 12:00, now 12:05 and offset 0 give +5 min. It reads the end before
            // super.updateRealtime moves it.
            delta = now.getTime() + getUpdateAfterNow().getMillisecondsValue() - getMinMaxTimeRange().getEndTime().getTime();
        } else {
            // NOTE: when start is fixed, the end is the fixed start plus the max date range.
            delta = getFixedStartTime().getTime() + getMaxDateRange().getMillisecondsValue() - getMinMaxTimeRange().getEndTime().getTime();
        }

        // Update the ranges appropriately
        for (TimeControllerTimeRange range : _ranges) {
            if (!range.isEndFixed()) {
                // Add the delta to the range end time
                range.setEndTime(new Date(range.getEndTime().getTime() + delta));
            }

            if (!range.isStartFixed()) {
                // Add the delta to the range start time
                // make sure start is not after end -- if so, set to end time
                Date preferredStartTime = new Date(range.getStartTime().getTime() + delta);
                // The end has already moved, so the clamp uses the new end. A fixed end that is
                // overtaken collapses the range to zero length.
                if (preferredStartTime.before(range.getEndTime())) {
                    range.setStartTime(preferredStartTime);
                } else {
                    range.setStartTime(range.getEndTime());
                }
            }

        }

        super.updateRealtime();

        // The controller range only grows here, so fixed range boundaries outside the window stay
        // covered.
        Date[] minMaxRange = getMinMaxRange();
        expandMinMaxTimeRangeToInclude(minMaxRange[0]);
        expandMinMaxTimeRangeToInclude(minMaxRange[1]);
    }

    /**
     * Same as updateRealtime(), but with special logic to deal with
     * MultiRangeTimeControllers.
     */
    public void updateRealtimeTimeRanges() {

        // We need to recalc the appropriate delta.  For this,
        // we grab the time of the last update and subtract it from current time
        if (_lastRealtimeUpdate == null) {
            // if last update is not set, lets set the "last" to current
            _lastRealtimeUpdate = JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeManager().getDate();
        } else {
            //fire event to let others know we are doing this
            fireRealTimeUpdateEvent(new ControllerEvent(this), true);
            Date now = JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeManager().getDate();
            // work out the delta
            long delta = now.getTime() - _lastRealtimeUpdate.getTime();
            // Stored before shifting so the next delta is measured from this call.
            _lastRealtimeUpdate = now;
            // Update the ranges appropriately
            Date rangeMinDate = null;
            Date rangeMaxDate = null;
            boolean somethingChanged = false;
            for (TimeControllerTimeRange range : _ranges) {
                // if the end is not fixed, shift it by the delta
                if (!range.isEndFixed()) {
                    range.setEndTime(new Date(range.getEndTime().getTime() + delta));
                    somethingChanged = true;
                }
                // if the start is not fixed
                if (!range.isStartFixed()) {
                    // make sure start is not after end -- if so, set to end time
                    Date preferredStartTime = new Date(range.getStartTime().getTime() + delta);
                    if (preferredStartTime.before(range.getEndTime())) {
                        range.setStartTime(preferredStartTime);
                    } else {
                        range.setStartTime(range.getEndTime());
                    }
                    somethingChanged = true;
                }
                // min / max
                if ((null == rangeMinDate) || (rangeMinDate.after(range.getStartTime()))) {
                    rangeMinDate = range.getStartTime();
                }
                if ((null == rangeMaxDate) || (rangeMaxDate.before(range.getEndTime()))) {
                    rangeMaxDate = range.getEndTime();
                }
            }
            // NOTE: Below is a hack to force full redisplay if there was a change
            //       but the new min/max is the same as the old min/max.
            if (isRealTimeMode()) {
                super.updateRealtime();
            } else if (!_ranges.isEmpty()) {
                JadeTimeRange currentRange = getMinMaxTimeRange();
                JadeTimeRange newRange = new JadeTimeRange(rangeMinDate, rangeMaxDate);
                if (somethingChanged && newRange.equals(currentRange)) {
                    // need to force a refresh
                    getMinMaxTimeRange().setStartTime(new Date(rangeMinDate.getTime() - 1));
                    setMinMaxRange(newRange);
                    visitTargets();
                } else {
                    setMinMaxRange(newRange);
                }
            }
        }
    }

    @Override
    protected boolean setCurrentTimeRangeSnapping(JadeTimeRange range) {
        // Snap the current (MultiRange) selected time to the closest interval
        long desiredTime = range.getTimeCentroid().getTime();
        List<Date> intervals = getIntervals();

        TimeRange currentTimeRange = getCurrentTimeRange();
        TimeRange minMaxRange = getMinMaxTimeRange();
        if (intervals.size() == 0) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Cannot TimeController.setCurrentTimeRangeSnapping because there are no intervals to snap to.  Setting time to min/max startTime.");
            range.setTimeCentroid(minMaxRange.getStartTime());
            if (EqualsUtil.nullEquals(currentTimeRange, range)) {
                return false;
            }
            _currentTimeRange = range;
            return true;
        } else if (intervals.size() == 1) {
            range.setTimeCentroid(intervals.get(0));
            if (EqualsUtil.nullEquals(_currentTimeRange, range)) {
                return false;
            }
            _currentTimeRange = range;
            return true;
        }

        Date firstInterval = intervals.get(0);
        Date lastInterval = intervals.get(intervals.size() - 1);

        if (desiredTime <= firstInterval.getTime()) {
            range.setTimeCentroid(firstInterval);
            if (EqualsUtil.nullEquals(_currentTimeRange, range)) {
                return false;
            }
            _currentTimeRange = range;
            return true;

        } else if (desiredTime >= lastInterval.getTime()) {
            range.setTimeCentroid(lastInterval);
            if (EqualsUtil.nullEquals(_currentTimeRange, range)) {
                return false;
            }
            _currentTimeRange = range;
            return true;
        }

        for (int i = 0; i < intervals.size() - 1; i++) {
            long prevTime = intervals.get(i).getTime();
            long nextTime = intervals.get(i + 1).getTime();

            // Advances to the first pair whose later interval is at or after the desired time.
            if (desiredTime > nextTime) {
                continue;
            } else {

                long distToPrev = desiredTime - prevTime;
                long distToNext = nextTime - desiredTime;

                // Ties go to the later interval. For example, with 10:00 and 10:10, a desired time
                // of 10:05 snaps to 10:10.
                if (distToPrev < distToNext) {
                    range.setTimeCentroid(prevTime);
                    if (EqualsUtil.nullEquals(_currentTimeRange, range)) {
                        return false;
                    }
                    _currentTimeRange = range;
                    return true;
                } else {
                    range.setTimeCentroid(nextTime);
                    if (EqualsUtil.nullEquals(_currentTimeRange, range)) {
                        return false;
                    }
                    _currentTimeRange = range;
                    return true;
                }
            }
        }
        // Never reached: the sorted intervals have the desired time strictly inside them, so some
        // pair brackets it.
        return false;
    }

}
