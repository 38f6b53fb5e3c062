/*
 * Keeps a time window that ends at a minute boundary in UTC and spans a whole number of intervals
 * of the controller's interval length, and builds its raw interval list backwards from that end.
 * setMinMaxRange turns a requested range into such a window, and recalcIntervals fills the list
 * for it. In realtime mode updateRealtime rebuilds the window from the JAM time manager's date
 * plus the update-after-now offset, then moves the current range with it. setCurrentTimeRange
 * switches realtime mode on when the requested centroid is within half an interval of now.
 * Animation callbacks and XML loading set flags that change how setCurrentTimeRange acts.
 */
package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationEvent;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class NowBasedTimeController extends TimeController implements AnimationControllerListener {
    public static final Logger _log = Logger.getLogger(NowBasedTimeController.class.getName());

    /**
     * Interval count of the window. -1 means not configured, which setMinMaxRange and toXML both
     * test for.
     */
    private int _numIntervals = -1;
    private static final String NUM_INTERVALS_ATTR = "numIntervals";
    private static final String ROUNDED_MIN_ATTR = "roundedMinuteInterval";
    /**
     * True only while resolveXMLObjectRefs runs, so setCurrentTimeRange stores incoming ranges
     * unchanged during a load.
     */
    private boolean _loadingFromXML = false;
    /**
     * Set between animationStarted and animationStopping. While true, setCurrentTimeRange leaves
     * the realtime flag alone.
     */
    private boolean _animating = false;
    /**
     * Minute step that window ends are rounded up to. Values below 1 turn rounding off in both
     * round helpers.
     */
    private int _roundedMinuteInterval = 5;

    public NowBasedTimeController() {
        super();
    }

    public NowBasedTimeController(NowBasedTimeController orig) {
        super(orig);
    }

    @Override
    public void setAllAttributes(TimeController orig) {
        super.setAllAttributes(orig);
        // _numIntervals and the rounding interval are copied beyond the superclass.
        if (orig instanceof NowBasedTimeController) {
            _numIntervals = ((NowBasedTimeController) orig)._numIntervals;
            _roundedMinuteInterval = ((NowBasedTimeController) orig)._roundedMinuteInterval;
        }
    }

    protected JadeTimeRange deriveMinMaxTimeRange(JadeTimeRange minMaxRange) {
        // Float division then Math.round: a 3,750,000 ms range with 300,000 ms intervals gives
        // 12.5, which rounds to 13. When called from setMinMaxRange the count was already set to
        // this value, so setNumIntervals returns at once.
        int expectedNumIntervals = Math.round((float) minMaxRange.getDuration() / getIntervalLengthMillis());
        setNumIntervals(expectedNumIntervals);
        return calculateMinMaxTimeWindow(getIntervalLengthMillis(), _numIntervals, minMaxRange.getEndTime(), _roundedMinuteInterval);
    }

    public static JadeTimeRange calculateMinMaxTimeWindow(final long intervalLengthMs, final int numIntervals,
            Date endTime, int roundedMinuteInterval) {
        // numIntervals is widened to long before multiplying, so the product cannot overflow int.
        // Example: 12 × 300,000 = 3,600,000 ms; an end of 12:07:45 rounds to 12:10:00, so the
        // window starts at 11:10:00.
        long timeWindowLengthMs = numIntervals * intervalLengthMs; //MS
        endTime = roundUpToNearestMinute(endTime, roundedMinuteInterval);
        return new JadeTimeRange(new Date(endTime.getTime() - timeWindowLengthMs), endTime);
    }

    /**
     * Works on minute-of-hour in UTC, so with 7, minute 58 drops to 56. Seconds and milliseconds
     * are always zeroed, even when the minute already fits.
     */
    protected static Date roundDownToNearestMinute(Date time, int minuteInterval) {
        if (minuteInterval < 1) {
            return time;
        }

        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.setTime(time);
        int minute = cal.get(Calendar.MINUTE);

        int remainder = minute % minuteInterval;
        cal.set(Calendar.MINUTE, minute - remainder);

        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    /**
     * Advances to the next boundary unless already on one: with 5, 12:05:00 stays and 12:07:45
     * becomes 12:10:00. The minute value is lenient, so 55 + 5 rolls into the next hour. With 7,
     * minute 58 becomes 56 + 7, which is 13:03.
     */
    protected static Date roundUpToNearestMinute(Date time, int minuteInterval) {
        if (minuteInterval < 1) {
            return time;
        }

        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.setTime(time);
        int minute = cal.get(Calendar.MINUTE);

        int remainder = minute % minuteInterval;
        // Already on a boundary with zero seconds and milliseconds, so the caller's own Date
        // object comes back unchanged.
        if (remainder == 0 && cal.get(Calendar.SECOND) == 0 && cal.get(Calendar.MILLISECOND) == 0) {
            return time;
        }
        cal.set(Calendar.MINUTE, (minute - remainder) + minuteInterval);

        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }

    @Override
    public void setMinMaxRange(JadeTimeRange range) {
        // No return follows, so an unconfigured controller passes the raw range to super first and
        // the derived window to it afterwards.
        if (_numIntervals < 1) {
            super.setMinMaxRange(range);
        }

        // NOTE: numIntervals is recomputed from the requested range before
        // the new min/max range is derived.
        _numIntervals = Math.round((float) range.getDuration() / getIntervalLengthMillis());

        JadeTimeRange newMinMaxRange = deriveMinMaxTimeRange(range);

        super.setMinMaxRange(newMinMaxRange);
    }

    @Override
    public void setCurrentTimeRange(JadeTimeRange timeRange) {
        if (_loadingFromXML) {
            // When loading from XML, always use what comes in.
            super.setCurrentTimeRange(timeRange);
            return;
        }
        
        JadeTimeRange newTimeRange = new JadeTimeRange();
        Date now = JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeManager().getDate();
        
        // Check to see if requested time range is now, in which case,
        // turn realtime mode "on", turn it off otherwise.
        long differenceBetweenNowAndEndTime = timeRange.getTimeCentroid().getTime() - now.getTime();
        // Example: with 300,000 ms intervals the tolerance is 150,000 ms. A centroid 120,000 ms
        // before now counts as now, and both ends move forward by 120,000 ms.
        float halfAnInterval = getIntervalLengthMillis() / 2f;
        
        if (Math.abs(differenceBetweenNowAndEndTime) < halfAnInterval) {
            // "close enough"; set the realtime mode, and adjust
            // the requested time range to be exactly now, i.e. current time
            // (if it isn't already).
            newTimeRange.setEndTime(new Date(timeRange.getEndTime().getTime() - differenceBetweenNowAndEndTime));
            newTimeRange.setStartTime(new Date(timeRange.getStartTime().getTime() - differenceBetweenNowAndEndTime));            
            // During animation the realtime flag keeps whatever value it had, though the range is
            // still snapped to now.
            if (!_animating) {
                setRealtimeMode(true);
            }
            
        }else{
            newTimeRange = timeRange;                
            if (!_animating) {
                setRealtimeMode(false);
            }

        }
        
        // Now pass the time range through.
        super.setCurrentTimeRange(newTimeRange);
    }

    @Override
    public VariableUnitTime recalcIntervals(List intervals, VariableUnitTime intervalLength, boolean autoAdjustAllowed) {
        // Only the controller's own raw list is rebuilt here. Any other list goes to the
        // superclass logic.
        if (intervals != getRawIntervals()) {
            return super.recalcIntervals(intervals, intervalLength, autoAdjustAllowed);
        }

        // Holds the list's monitor while it is cleared and refilled.
        synchronized (intervals) {
            intervals.clear();
            JadeTimeRange minMaxTimeRange = getMinMaxTimeRange();
            Date minMaxStartTime = minMaxTimeRange.getStartTime();
            Date minMaxEndTime = minMaxTimeRange.getEndTime();
            // NOTE: This calcs intervals going backwards from the latest time
            //       so the end time is always one of the intervals.
            for (long curTime = minMaxEndTime.getTime(); curTime >= minMaxStartTime.getTime(); curTime -= getIntervalLengthMillis()) {
                intervals.add(new Date(curTime));
            }
            // Dates minus one is the number of gaps, so the 13-date example stores 12.
            _numIntervals = intervals.size() - 1;
            // NOTE: Now reverse order so the intervals are ascending.
            Collections.reverse(intervals);
        }
        // Returns the length it was given unchanged, not a recomputed one.
        return intervalLength;
    }

    public void setNumIntervals(int numIntervals) {
        if (_numIntervals == numIntervals) {
            return;
        }

        // Order matters: store the count, rebuild intervals, maybe change the length, re-apply the
        // current range, then fire the length event.
        _numIntervals = numIntervals;
        long minorTickIntervalLength = recalcIntervals(getRawIntervals(),
                getIntervalLengthMillis(),
                false);
        if (minorTickIntervalLength != getIntervalLengthMillis()) {
            setIntervalLength(minorTickIntervalLength);
        }
        // Goes through this class's setCurrentTimeRange, so it may also turn realtime mode on or
        // off unless an XML load is in progress.
        setCurrentTimeRange(getCurrentTimeRange()); // exercise bounds of new start,end
        fireIntervalLengthChangedEvent(new ControllerEvent(this));
    }

    @Override
    public void setIntervalLength(VariableUnitTime interval) {
        super.setIntervalLength(interval);
        // Rebuilds the raw intervals after super has stored the new length, so they use the new
        // step.
        recalcIntervals(getRawIntervals(),
                getIntervalLengthMillis(),
                false);
    }

    /**
     * @return the number of intervals, or a value below 1 if this controller
     * hasn't been configured yet with this info.
     */
    public int getNumIntervals() {
        return _numIntervals;
    }

    /*
     * For this class MajorTick intervals are same as intervals themselves.
     */
    @Override
    public List getMajorTickIntervals() {
        return getIntervals();
    }

    @Override
    public boolean isMajorTick(Date date) {
        // List.contains uses Date.equals, so only a date matching an interval to the millisecond
        // counts as a major tick.
        return getMajorTickIntervals().contains(date);
    }

    @Override
    public Object copy(CopySettings settings) throws Exception {
        // The settings are not used; the copy constructor does the whole copy.
        return new NowBasedTimeController(this);
    }

    /**
     * No range check. A value below 1 disables end rounding.
     */
    public void setRoundedMinuteInterval(int minuteInterval) {
        _roundedMinuteInterval = minuteInterval;
    }

    public int getRoundedMinuteInterval() {
        return _roundedMinuteInterval;
    }

    @Override
    public void updateRealtime() {

        if (!isRealTimeMode()) {
            // Returns before either realtime update event is fired.
            _log.info("NowBasedTimeController.updateRealtime: TC '" + getId() + "' is not in realtime mode");
            return;
        }

        try {

            fireRealTimeUpdateEvent(new ControllerEvent(this), true);
            Date now = JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeManager().getDate();
            Date endTime = new Date(now.getTime() + getUpdateAfterNow().getMillisecondsValue());

            JadeTimeRange newMinMaxTimeRange;
            // Uses the stored interval count as it is, so the window length stays fixed and only
            // its end moves.
            newMinMaxTimeRange = calculateMinMaxTimeWindow(getIntervalLengthMillis(), _numIntervals, endTime, _roundedMinuteInterval);

            // The rebuilt window takes the id of the window it replaces.
            if (null != getMinMaxTimeRange()) {
                newMinMaxTimeRange.setId(getMinMaxTimeRange().getId());
            }
            // setMinMaxRange is called only when the rebuilt window differs from the current one.
            if (!newMinMaxTimeRange.equals(getMinMaxTimeRange())) {
                setMinMaxRange(newMinMaxTimeRange);
            }

            // Fix the current time range so that it travels with the now/update time
            // unless it would not be visible anymore
            JadeTimeRange currentRange = getCurrentTimeRange();
            String selectedTimeMode = getSelectedTimeMode();
            long currentTimeOffset = 0;

            // Example: centroid 12:00, now 12:03, offset mode with −600,000 ms gives a shift of
            // 180,000 − 600,000 = −420,000 ms, so the centroid lands at 11:53. In "fixed" mode
            // both terms are zero and the range stays put.
            if (selectedTimeMode.equals("offset")) {
                currentTimeOffset = getSelectedTimeOffset().getMillisecondsValue();
            }

            long timeMoved = 0;
            if (!selectedTimeMode.equals("fixed")) {
                timeMoved = now.getTime() - currentRange.getTimeCentroid().getTime();
            }

            Date newStartTime = new Date(currentRange.getStartTime().getTime() + timeMoved + currentTimeOffset);
            Date newEndTime = new Date(currentRange.getEndTime().getTime() + timeMoved + currentTimeOffset);

            JadeTimeRange newCurrentRange = new JadeTimeRange(newStartTime, newEndTime);

            long windowMs = 20000;
            // 20,000 ms is passed to contains together with the shifted range.
            if (!newMinMaxTimeRange.contains(newCurrentRange, windowMs)) {
                Date newCurrentDate = newMinMaxTimeRange.getEndTime();
                // A range that fails the check collapses to a zero-length range at the window end,
                // or at the window start if it began before the window.
                if (newCurrentRange.getStartTime().getTime() < newMinMaxTimeRange.getStartTime().getTime()) {
                    newCurrentDate = newMinMaxTimeRange.getStartTime();
                }

                newCurrentRange = new JadeTimeRange(newCurrentDate, newCurrentDate);
            }
            newCurrentRange.setId(getCurrentTimeRange().getId());

            if (!newCurrentRange.equals(getCurrentTimeRange())) {
                // This goes through the override, so a centroid more than half an interval from
                // now turns realtime mode off unless an animation is running.
                setCurrentTimeRange(newCurrentRange);
            }
        } catch (final Throwable t) {
            LoggerUtils.logStackTrace(_log, t);
        } finally {
            // Fired on success and on any Throwable, which closes the update that began with the
            // true event above.
            fireRealTimeUpdateEvent(new ControllerEvent(this), false);
        }
    }

    @Override
    public void syncWithMaster() {
        TimeController master = (TimeController) getMaster();
        if (null == master) {
            return;
        }

        delayEvents(true);
        // When the master is a NowBasedTimeController, its interval count and rounding interval
        // are copied too.
        setAllAttributes(master);
        delayEvents(false);
        fireDelayedEvents();
    }

    @Override
    public void resolveXMLObjectRefs(Element elem, Map bucket) throws Exception {
        // The finally block clears the flag even when parsing throws. A non-integer attribute
        // value makes JDOM's getIntValue throw, and that error propagates.
        _loadingFromXML = true;
        try {
            super.resolveXMLObjectRefs(elem, bucket);

            Attribute roundedMinIntervalAttr = elem.getAttribute(ROUNDED_MIN_ATTR);
            if (roundedMinIntervalAttr != null) {
                setRoundedMinuteInterval(roundedMinIntervalAttr.getIntValue());
            }
            Attribute numIntervalsAttr = elem.getAttribute(NUM_INTERVALS_ATTR);
            if (numIntervalsAttr != null) {
                // setNumIntervals re-applies the current range, which passes through unchanged
                // because the loading flag is still set.
                setNumIntervals(numIntervalsAttr.getIntValue());
            }
        } finally {
            _loadingFromXML = false;
        }
    }

    @Override
    public Element toXML(Map bucket) {
        Element elem = super.toXML(bucket);

        if (elem == null) {
            return null;
        }

        // An unconfigured count is left out, so on reload the controller stays at -1. The rounding
        // interval is always written.
        if (_numIntervals > 0) {
            elem.setAttribute(NUM_INTERVALS_ATTR, _numIntervals + "");
        }
        elem.setAttribute(ROUNDED_MIN_ATTR, "" + _roundedMinuteInterval);
        return elem;
    }

    @Override
    public void animationStarted(AnimationEvent e) {
        _animating = true;
    }

    @Override
    public void animationFrameStarting(AnimationEvent e) {
        // Not currently used.
    }

    @Override
    public void animationFrameEnded(AnimationEvent e) {
        // Not currently used.
    }

    @Override
    public void animationStopping(AnimationEvent e) {
        _animating = false;
    }

}
