package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.command.NowTimeControllerUpdateCommand;
import edu.lorvalix.rap.jade.controller.visitor.ChangeCurrentTimeVisitor;
import edu.lorvalix.rap.jade.controller.visitor.ChangeMinMaxTimeVisitor;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.VisitableEvent;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.jade.util.Interval;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.time.TimeUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.CopyUtils;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * TimeController is the central time management component of a Jade application. Its primary role is to keep track of two JadeTimeRanges, the time range of
 * all currently available data (the min/max range) and the current time range. In realtime mode, TimeController also periodically moves both ranges forward
 * according to its realtime settings.
 * 
 * Whenever one of the ranges changes, TimeController visits its Visitable targets with a ChangeMinMaxTimeVisitor or a ChangeCurrentTimeVisitor and informs
 * its TimeControllerListeners of the change. Listeners are also informed of changes to the tick intervals, the realtime mode and the display time zone.
 * 
 * The display time zone only affects how times are shown to the user. It is changed through setDisplayTimeZone(), which fires a displayTimeZoneChanged
 * event so that interested listeners can request the new time zone from the TimeController.
 * 
 */
public class TimeController extends Controller
    implements TimeControllerListener, Copyable
{
    
   /**
     * Logger for this class.
     */
    private static final Logger _log =
        Logger.getLogger(TimeController.class.getName());
    
    /*
     * The XML element name for TimeController settings.
     */
    public static final String TIME_CONTROLLER_ELEMENT =
        "TimeController";

    /*
     * The XML attribute name for the time range (JadeTimeRange) over which
     * all visualizers are currently sampling data.
     */
    public static final String CURRENT_TIME_RANGE_ATTRIBUTE =
        "currentTimeRange";

    /*
     * The XML element name for JadeTimeRange over which the currentTimeRange
     * must always be contained.
     */
    public static final String MAX_ALLOWED_TIME_RANGE_ATTRIBUTE = "MaxAllowedTimeRange";
    
    /*
     * The XML attribute name for the min/max time range (JadeTimeRange) over
     * which this TimeController is sampling data.
     */
    public static final String MINMAX_TIME_RANGE_ATTRIBUTE =
        "minMaxTimeRange";

    /*
     * The XML element name when specifying the major tick interval length of a
     * TimeController.
     */
    public static final String MAJOR_TICK_INTERVAL_ELEM =
        "MajorTickInterval";

    /*
     * The XML element name when specifying the minor tick interval length of a
     * TimeController.
     */
    public static final String MINOR_TICK_INTERVAL_ELEM =
        "MinorTickInterval";

    /*
     * The XML attribute name for the boolean that denotes if currentTimeRange
     * should be snapped to the next interval or not.
     */
    public static final String SNAP_ATTRIBUTE = "snap";

    /*
     * The XML attribute name for the boolean that denotes whether
     * setCurrentTimeRange() always visits the targets, even when the
     * current time range has not changed.
     */
    public static final String FORCE_VISIT_TARGETS_ATTRIBUTE =
        "forceVisitTargets";

    /*
     * The XML attribute name for the boolean that denotes whether the
     * TimeController is in realtime mode or not.
     */
    public static final String IS_REALTIME_MODE_ATTR = "realTimeMode";

    /*
     * The XML element name for specifying the update period in realtime mode.
     */
    public static final String UPDATE_PERIOD_ELEM = "UpdatePeriod";

    /*
     * The XML attribute name for the boolean that denotes whether or not in
     * realtime mode, the update start date is always fixed.
     */
    public static final String IS_FIXED_START_TIME_ATTR =
        "isFixedStartTime";

    /*
     * The XML element name for specifying an update before now time in realtime
     * mode.  This value should be a VariableUnitTime element reference and is
     * only used in DateRange relative mode.
     */
    public static final String FLOATING_BEFORE_NOW_ELEM =
        "FloatingBeforeNowTime";

    /*
     * The XML element name for specifying an update after now time in realtime
     * mode.  This value should be a VariableUnitTime element reference.
     */
    public static final String FLOATING_AFTER_NOW_ELEM =
        "FloatingAfterNowTime";

    /*
     * The XML attribute name for an attribute that denotes the mode of the
     * SelectedTime and DateRange elements.
     */
    public static final String MODE_ATTR = "mode";

    /*
     * The XML element name for an element that defines the time range over
     * which the application should allow the user to select time in realtime
     * mode.
     */
    public static final String REALTIME_DATE_RANGE_ELEM = "DateRange";

    /*
     * The XML element name for an element that defines what the realtime mode
     * should do whenever it updates its min/max time range
     */
    public static final String SELECTED_TIME_ELEM = "SelectedTime";

    /*
     * The XML element name for an element inside SelectedTime that defines the
     * offset that should be added to the selected time when updates occur. This
     * only applies in offset mode.
     */
    public static final String SELECTED_TIME_OFFSET_ELEM = "Offset";

    /*
     * The XML element name for the starting time of the date range (or relative
     * backshift).
     */
    public static final String START_TIME_ELEM = "StartTime";

    /*
     * The XML element name for the ending time of the date range (or relative
     * lookahead).
     */
    public static final String END_TIME_ELEM = "EndTime";

    /*
     * The XML attribute name for the units of VariableUnitTime elements.
     */
    public static final String UNITS_ATTR = "units";

    /*
     * The XML attribute name for the update command constructor class
     */
    public static final String UPDATE_COMMAND_CLASS_ATTR =
        "updateCommandClass";
    
    /**
     * XML attribute for the auto interval adjust flag. Boolean.valueOf reads it, so only "true" in
     * any case enables it and any other text disables it.
     */
    public static final String ALLOW_AUTO_TIME_INTERVAL_ADJUST_ATTR =
        "allowAutoTimeIntervalAdjust";
    
    /*
     * The default number of hours in the past to set the initial min/max range.
     * Note that the selected interval is always centered around the time at the
     * time this TimeController was instantiated
     */
    public static final int DEFAULT_MIN_HOURS_BEFORE_NOW = 3;

    /*
     * The default number of hours in the future to set the initial min/max range.
     * Note that the selected interval is always centered around the time at the
     * time this TimeController was instantiated
     */
    public static final int DEFAULT_MAX_HOURS_AFTER_NOW = 3;
    
    /**
     * Date format used for the fixed start time in XML.
     */
    private static SimpleDateFormat _xmlFormat =
        new SimpleDateFormat("MM/dd/yyyy HH:mm zzz");

    /**
     * VariableUnitTime that specifies the default maximum allowed range
     * 
     * @link aggregation
     * @clientCardinality 1
     * @supplierCardinality 1
     */
    private static final VariableUnitTime DEFAULT_MAX_ALLOWED_RANGE =
        new VariableUnitTime(60L, VariableUnitTime.DAYS_UNITS);

    /**
     * VariableUnitTime that specifies the maximum allowed range specified by
     * setMaxAllowedTimeRange().  By default, this is set to DEFAULT_MAX_ALLOWED_RANGE
     *
     * @link aggregation
     * @clientCardinality 1
     * @supplierCardinality 1
     */
    private VariableUnitTime _maxAllowedTimeRange =
        DEFAULT_MAX_ALLOWED_RANGE;

   /**
     * JadeTimeRange that specifies the current time range that each Controlled
     * component is currently sampling data
     * 
     * @link aggregation
     * @clientCardinality 1
     * @supplierCardinality 1
     */
    protected JadeTimeRange _currentTimeRange;

    /**
     * JadeTimeRange that specifies the minimum and maximum times that
     * TimeControllerListeners are allowed to sample data
     * 
     * @link aggregation
     * @clientCardinality 1
     * @supplierCardinality 1
     */
    private JadeTimeRange _minMaxRange;

    /**
     * JadeTimeRange that stores the current time range from before this
     * controller was switched to realtime mode.  It is cleared when the
     * controller switches back to archive mode.
     */
    private JadeTimeRange _archiveModeCurrTimeRange;

    /**
     * JadeTimeRange that stores the minMaxTimeRange from before this
     * controller was switched to realtime mode.  It is cleared when the
     * controller switches back to archive mode.
     */
    private JadeTimeRange _archiveModeMinMaxTimeRange;

    /**
     * Property for SelectedTimeMode where the current time range is "fixed"
     * into position and is, therefore, not allowed to float forward or
     * backward in time when data is updated.  The TimeController therefore
     * simply "looks back" on the data as it is updated.
     */
    public static final String SELECTED_TIME_FIXED = "fixed";

    /**
     * Property for SelectedTimeMode where the current time range is always set to the current now time when data is updated
     */
    public static final String SELECTED_TIME_NOW = "alwaysNow";

    /**
     * Property for SelectedTimeMode where the current time range is tied to an offset from the current time.
     */
    public static final String SELECTED_TIME_OFFSET = "offset";

    /**
     * Property for DateRange Mode where a restriction exists on the range of
     * date that can be looked at.
     */
    public static final String FIXED = "fixed";

    /**
     * Property for DateRange Mode where a restriction exists on the range of
     * date that can be looked at relative to the current time.
     */
    public static final String RELATIVE_TO_NOW = "relative";

    /**
     * The constructor that allows a new specific JadeCommand to run when an
     * update is to occur in realtime mode. If null, no update takes
     * place.
     */
    private Constructor _updateCommandConstructor =
            getUpdateCommandConstructor(NowTimeControllerUpdateCommand.class);

    //------------------------------------------------------
    // Realtime support
    //------------------------------------------------------

    /**
     * Instance variable to speed up realtime checks
     */
    private boolean _realTimeMode = false;

    /**
     * Date that represents the start time of the min/max date window in fixed
     * date range mode.  If this variable is null when it is requested, it is
     * set to the start time of the current min/max range.
     */
    private Date _realtimeModeFixed_startTime;

    /**
     * VariableUnitTime that specifies the length of the min/max date window
     * starting at _realtimeModeFixed_startTime in fixed date range mode.
     */
    private VariableUnitTime _realtimeModeFixed_maxDateRange =
        new VariableUnitTime(2, VariableUnitTime.DAYS_UNITS);

    /**
     * Flag to mark whether we are in Fixed or relative date range mode
     */
    private boolean _isUpdateStartTimeFixed = false;

    /**
     * The selectedTimeMode that this TimeController currently has.
     */
    private String _selectedTimeMode = SELECTED_TIME_NOW;

    /**
     * The offset value that is valid if the selectedTimeMode of a
     * TimeController is planned to be set to SELECTED_TIME_OFFSET.
     */
    private VariableUnitTime _selectedTimeOffset =
        new VariableUnitTime(0, VariableUnitTime.HOURS_UNITS);

    /**
     * VariableUnitTime that specifies the amount of time before now that the
     * timeRange of Jade should always be set to in real time mode.
     * 
     * @label floatingBeforeNow
     * @link aggregation
     * @clientCardinality 1
     * @supplierCardinality 1
     */
    private VariableUnitTime _floatingBeforeNow =
        new VariableUnitTime(2, VariableUnitTime.HOURS_UNITS);

    /**
     * VariableUnitTime that specifies the amount of time after now that the
     * timeRange of Jade should always be set to in real time mode.
     * 
     * @label floatingAfterNow
     * @link aggregation
     * @clientCardinality 1
     * @supplierCardinality 1
     */
    private VariableUnitTime _floatingAfterNow =
        new VariableUnitTime(2, VariableUnitTime.HOURS_UNITS);

//-------------------------------------------------------------
    
    /**
     * TimerTask that runs at regular intervals to update our time ranges in
     * realtime mode.
     * 
     */
    private UpdateTimerTask _updateTask = null;

    /**
     * VariableUnitTime that specifies the period in between updating
     * the currentTimeRange of an Jade view component.
     * 
     * @label updatePeriod
     * @link aggregation
     * @clientCardinality 1
     * @supplierCardinality 1
     */
    private VariableUnitTime _updatePeriod =
        new VariableUnitTime(5, VariableUnitTime.MINUTES_UNITS);

    /**
     * VariableUnitTime that specifies the minor interval length associated to
     * this TimeController
     * 
     * @label timeInterval
     * @link aggregation
     * @clientCardinality 1
     * @supplierCardinality 1
     */
    private VariableUnitTime _minorTickIntervalLength =
        new VariableUnitTime(15, VariableUnitTime.MINUTES_UNITS);

    /**
     * List of Date objects that represent time intervals that are valid for the
     * first dimension of a View (e.g. X-axis in a model time series). This list
     * is sorted in ascending order (I.e. the last element is the latest in time
     * of all the elements).
     * 
     * @label intervals
     * @link aggregation
     */
    private List _minorTickIntervals = new ArrayList();

    /**
     * VariableUnitTime that specifies the major interval length associated to
     * this TimeController
     */
    private VariableUnitTime _majorTickIntervalLength =
        new VariableUnitTime(1, VariableUnitTime.HOURS_UNITS);

    /**
     * List of Date objects that represent major time intervals that are valid
     * for the first dimension of a View (e.g. X-axis in a model time series).
     * This list is sorted in ascending order (I.e. the last element is the
     * latest in time of all the elements).
     */
    private List _majorTickIntervals = new ArrayList();

    /**
     * boolean that represents if the currentTimeSetting should be snapped to
     * one of the many time intervals that we have configured within the min/max
     * time range.
     */
    private boolean _snapping = true;

    /**
     * boolean that represents if the targets should be visited whenever the
     * current time range is set, even if it has not changed.
     */
    private boolean _forceVisitTargets = false;

    /**
     * Whether the interval lengths may be enlarged automatically when the
     * min/max range would hold too many intervals.
     */
    private boolean _allowAutoTimeIntervalAdjust = true;

    /**
     * The time zone that all of the currentTimeRanges that this TimeController
     * has on time will use when the date needs to be rendered.  This time zone
     * attribute does not affect the calculation of the actual date, but rather
     * simply affects what time zone this TimeController should display the time
     * in.
     */
    private TimeZone _displayTZ = TimeZone.getDefault();

    /**
     * Explicit Default constructor sets up our visitors and our initial
     * min/max and current time ranges.
     */
    public TimeController()
    {
        // set up the visitors before the time ranges so that changing the
        // ranges can visit the targets
        setVisitor(new ChangeCurrentTimeVisitor());
        // setMinMaxRange below visits the targets with a visitor built from this constructor.
        // Without it, makeChangeMinMaxTimeVisitor logs a warning and returns null.
        setChangeMinMaxTimeVisitor(new ChangeMinMaxTimeVisitor());

        // This has the affect of centering our min/max range around the current time as well.
        Date now = JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeManager().getDate();
        // Worked number: 3 * 3600 * 1000 = 10,800,000 ms, so a start at 12:00 gives 09:00 to
        // 15:00. The product fits in an int.
        JadeTimeRange minMaxRange = makeMinMaxRange(new Date(now.getTime() -
                                                             (DEFAULT_MIN_HOURS_BEFORE_NOW * 3600 * 1000)),
                                                    new Date(now.getTime() +
                                                             (DEFAULT_MAX_HOURS_AFTER_NOW * 3600 * 1000)));
        // The min/max range is set first because it builds the tick lists. setCurrentTimeRange
        // then snaps now onto the nearest minor tick when snapping is on.
        setMinMaxRange(minMaxRange);
        setCurrentTimeRange(new JadeTimeRange(now, now));
    }

    /**
     * Copy constructor.
     * 
     * @param orig
     *            The TimeController whose settings we copy.
     */
    public TimeController(TimeController orig)
    {
        // The default constructor does not run here, so the visitor constructors and ranges come
        // only from the original. Both ranges start as null, so they are always copied.
        setAllAttributes(orig);
    }

    /**
     * Public method that sets all the key attributes of the TimeController to
     * those found in the original TimeController.
     * 
     * @param orig
     *            The original TimeController that we want to clone.
     */
    public void setAllAttributes(TimeController orig)
    {
        _visitorConstructor = orig._visitorConstructor;
        _minMaxVisitorConstructor = orig._minMaxVisitorConstructor;
        setMaxAllowedTimeRange((VariableUnitTime)CopyUtils.cloneNullSafe(orig._maxAllowedTimeRange));
        _archiveModeCurrTimeRange = (JadeTimeRange) CopyUtils.cloneNullSafe(orig._archiveModeCurrTimeRange);
        _archiveModeMinMaxTimeRange = (JadeTimeRange) CopyUtils.cloneNullSafe(orig._archiveModeMinMaxTimeRange);
        _updateCommandConstructor = orig._updateCommandConstructor;
        _realtimeModeFixed_startTime = (Date) CopyUtils.cloneNullSafe(orig._realtimeModeFixed_startTime);
        _realtimeModeFixed_maxDateRange = (VariableUnitTime)CopyUtils.cloneNullSafe(orig._realtimeModeFixed_maxDateRange);
        _isUpdateStartTimeFixed = orig._isUpdateStartTimeFixed;
        _selectedTimeMode = orig._selectedTimeMode;
        _selectedTimeOffset = (VariableUnitTime)CopyUtils.cloneNullSafe(orig._selectedTimeOffset);
        _floatingBeforeNow = (VariableUnitTime)CopyUtils.cloneNullSafe(orig._floatingBeforeNow);
        _floatingAfterNow = (VariableUnitTime)CopyUtils.cloneNullSafe(orig._floatingAfterNow);
        // The update task stays with the controller that scheduled it and is not taken from orig.
        _updatePeriod = (VariableUnitTime) CopyUtils.cloneNullSafe(orig._updatePeriod);
        _minorTickIntervalLength = orig._minorTickIntervalLength;
        // The tick lists are copied into new ArrayLists, so a later recalcIntervals on either
        // controller does not touch the other's list.
        _minorTickIntervals = new ArrayList(orig._minorTickIntervals);
        // The interval events fire during the copy, before the ranges are copied, so listeners can
        // see the new tick lists together with the old ranges.
        fireIntervalLengthChangedEvent(new ControllerEvent(this));
        _majorTickIntervalLength = orig._majorTickIntervalLength;
        _majorTickIntervals = new ArrayList(orig._majorTickIntervals);
        fireMajorTickIntervalChangedEvent(new ControllerEvent(this));
        _snapping = orig._snapping;
        _forceVisitTargets = orig._forceVisitTargets;
        _allowAutoTimeIntervalAdjust = orig._allowAutoTimeIntervalAdjust;
        // setRealtimeMode only changes the flag and fires the event. No update timer is started or
        // stopped here.
        if (_realTimeMode != orig._realTimeMode)
        {
            setRealtimeMode(orig._realTimeMode);
        }
        if (!EqualsUtil.nullEquals(_displayTZ,orig._displayTZ))
        {
            _displayTZ = orig._displayTZ;
            fireDisplayTimeZoneChanged(new ControllerEvent(this));
        }
        // The min/max range is copied before the current range because setMinMaxRange can move the
        // current range. Copying the current range last leaves the original's current range in
        // place. Equal ranges are skipped, so no extra events fire.
        if (!EqualsUtil.nullEquals(_minMaxRange,orig._minMaxRange))
        {
            setMinMaxRange((JadeTimeRange)CopyUtils.cloneNullSafe(orig._minMaxRange));
        }
        if (!EqualsUtil.nullEquals(_currentTimeRange,orig._currentTimeRange))
        {
            setCurrentTimeRange((JadeTimeRange)CopyUtils.cloneNullSafe(orig._currentTimeRange));
        }
    }

    /**
     * Public method that adds a single Visitable to our visitable targets store
     * and then forces the new Visitable to be changed to our minimum and maximum time range if we have one.
     * 
     * 
     * @param visitable
     *            The visitable that we want to add to our targets list
     * @return true if the visitable was not already on the target list; false
     *         otherwise.
     */
    public boolean addTarget(Visitable visitable)
    {
        // A target already in the list is neither visited again nor added. visitableAdded relies
        // on this false result to tell an existing target from a new one.
        if (getTargets().contains(visitable))
        {
            return false;
        }
        // The min/max visit comes before the target is handed to Controller.addTarget.
        visitWithChangeMinMaxTimeVisitor(visitable);
        super.addTarget(visitable);
        return true;
    }

    /**
     * Public interface that adds a List of Visitables to our visitable targets
     * store and then forces the new Visitables to be changed to
     * our current min and max time range.
     * 
     * @param visitables
     *            The List of Visitables that we want to add to our targets store
     */
    public void addTargets(List visitables)
    {
        // Unlike addTarget, there is no duplicate check here. Every listed visitable except null
        // is visited with the min/max visitor, and one exception stops the rest of the list.
        visitWithChangeMinMaxTimeVisitor(visitables);
        super.addTargets(visitables);
    }

    /**
     * Public interface that adds a TimeControllerLister to our store.
     * 
     * @param listener
     *            The listener that we want to add to our store.
     */
    public void addTimeControllerListener(TimeControllerListener listener)
    {
        addControllerListener(listener);
    }

    /**
     * Public method that centers our min/max time range around the current time
     * retaining the same difference between the old min and max time points as
     * the new time range.
     */
    public void centerTimeWindowAroundNow()
    {
        long minMaxRangeInMillis = getMinMaxTimeRange().getEndTime().getTime() -
                                   getMinMaxTimeRange().getStartTime().getTime();
        // Integer division drops one millisecond from an odd width. For example, a 6 h range gives
        // halfWidth = 10,800,000 ms, so the window runs from now - 3 h to now + 3 h.
        long halfWidth = minMaxRangeInMillis / 2;
        Date now = JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeManager().getDate();
        Date startTime = new Date(now.getTime() - halfWidth);
        Date endTime = new Date(now.getTime() + halfWidth);
        JadeTimeRange newMinMaxRange = makeMinMaxRange(startTime, endTime);
        // Visiting is off while both ranges change, so targets get one syncTargets call with both
        // ranges. They are not visited once per setter. Listener events still fire for each
        // change.
        setVisitTargets(false);
        setMinMaxRange(newMinMaxRange);
        setCurrentTimeRange(new JadeTimeRange(now, now));
        setVisitTargets(true);
        syncTargets();
    }

    /**
     * Public convenience interface that changes the current and min/max
     * ranges of our Visualizers at the same time in only one visit
     * @param curTimeRange The current time range that we want to set to.
     * @param newMinMaxRange The min/max time range that we want to set to.
     */
    public void setCurrentAndMinMaxTimeRanges(JadeTimeRange curTimeRange,
                                              JadeTimeRange newMinMaxRange)
    {
        // turn off visiting while both ranges are set
        setVisitTargets(false);
        setMinMaxRange(newMinMaxRange);
        setCurrentTimeRange(curTimeRange);
        // turn visiting back on and sync all targets with the new ranges
        setVisitTargets(true);
        syncTargets();
    }

    /**
     * Public method that expands our minMaxTimeRange to contain the time
     * specified in the input parameter.  If the range already covers the time,
     * then nothing is changed.  Returns true if the range is changed, however.
     * @param time The time that we want to check for inclusion in the time window or we want to
     * expand to contain.
     * @return true if the range was changed
     */
    public boolean expandMinMaxTimeRangeToInclude(Date time)
    {
        JadeTimeRange minMaxRange = getMinMaxTimeRange();
        Date minTime = minMaxRange.getStartTime();
        Date maxTime = minMaxRange.getEndTime();
        Date newMinTime = minTime;
        Date newMaxTime = maxTime;
        // A time equal to the start or the end leaves the range unchanged. For example, 09:00 to
        // 15:00 with 16:30 gives 09:00 to 16:30.
        if (minTime.getTime() > time.getTime())
        {
            newMinTime = new Date(time.getTime());
        }
        if (maxTime.getTime() < time.getTime())
        {
            newMaxTime = new Date(time.getTime());
        }
        
        // see if we need modifying
        if (minTime.equals(newMinTime) && maxTime.equals(newMaxTime))
        {
            return false;
        }
        
        // If so, change and return true.
        setMinMaxRange(new JadeTimeRange(newMinTime, newMaxTime));
        return true;
    }

    /**
     * Public method that centers our min/max time range around the given time
     * range retaining the same duration as the old minMax time range.  If the
     * given time range is at least as long as the min/max range, the given
     * range becomes the new min/max range.
     * @param timeRange The timeRange that we want the current minMax time range
     * to be centered around
     */
    public void centerMinMaxTimeRangeAround(TimeRange timeRange)
    {                     
        TimeRange minMaxRange = getMinMaxTimeRange();
        JadeTimeRange newMinMaxTimeRange = null;
        // With a shorter range only its centroid is used. For example, a 6 h min/max range and a
        // given range of 10:00 to 11:00 give 07:30 to 13:30.
        if (timeRange.getDuration() >= minMaxRange.getDuration())
        {
            newMinMaxTimeRange = new JadeTimeRange(timeRange.getStartTime(),
                                                   timeRange.getEndTime());
        }
        else
        {
            long minMaxDuration = minMaxRange.getDuration();
            long halfMinMaxDuration = minMaxDuration/2;
            Date centroid = timeRange.getTimeCentroid();
            newMinMaxTimeRange = new JadeTimeRange(new Date(centroid.getTime() - halfMinMaxDuration),
                                                   new Date(centroid.getTime() + halfMinMaxDuration));
        }
        setMinMaxRange(newMinMaxTimeRange);
    }

    /**
     * method getArchivedCurrentTimeRange
     * 
     * @return JadeTimeRange
     */
    public JadeTimeRange getArchivedCurrentTimeRange()
    {
        return _archiveModeCurrTimeRange;
    }

    /**
     * method getArchivedMinMaxTimeRange
     * 
     * @return JadeTimeRange
     */
    public JadeTimeRange getArchivedMinMaxTimeRange()
    {
        return _archiveModeMinMaxTimeRange;
    }

    /**
     * Public method that returns the currentTimeRange that we currently have
     * set.
     * 
     * @return The current time range that the TimeController has.
     */
    public JadeTimeRange getCurrentTimeRange()
    {
        return _currentTimeRange;
    }

    /**
     * Accessor to return the flag that says if auto time interval length adjustement is allowed.
     * @return true if the interval lengths may be enlarged automatically when the min/max
     * range would hold too many intervals.
     */
    public boolean getAllowAutoTimeIntervalAdjust()
    {
        return _allowAutoTimeIntervalAdjust;
    }
    
    /**
     * Public method that returns the timezone that all timeranges and dates
     * that this TimeController would like shown to the user.
     * 
     * @return The TimeZone that this timeranges that this TimeController would
     *         like shown to the user.
     */
    public TimeZone getDisplayTimeZone()
    {
        return _displayTZ;
    }

    /*
     * @see edu.lorvalix.rap.jade.controller.VisitableListener#getLockType()
     */
    public String getVisitorLockType()
    {
        return "Time";
    }

    /**
     * Protected access method that returns the appropriate constructor for JadeCommand that will be run
     * whenever this TimeController is updated in realtime mode.
     * @param updateCommandClass The JadeCommand class that we need the constructor for
     * @return The specified constructor for the JadeCommand, or null if it does not exist.
     */
    protected static Constructor getUpdateCommandConstructor(Class updateCommandClass)
    {
        // try and get the needed constructor
        try
        {
            // Only a public constructor taking exactly one TimeController is found. Any failure is
            // logged and null is returned.
            return updateCommandClass.getConstructor(new Class[] { TimeController.class } );
        }
        catch (Exception e)
        {
            LoggerUtils.logStackTrace(_log, e);
        }
                
        return null;
    }

    /**
     * Public method that returns the period between updates of the current time
     * range of an Jade view component.
     * 
     * @return The update period for the timer task that schedules updates in realtime
     *         mode.
     */
    public VariableUnitTime getUpdatePeriod()
    {
        return _updatePeriod;
    }

    /**
     * Public method to get a list of the time of every hour within our
     * min/max range.  Each element in the list is at the top of an hour
     * (hh:00:00), and the elements are one hour apart.
     * 
     * @return The List ordering the hours starting at the first hourly index
     *         that is in the min/max time window and continuing on an hourly
     *         basis.
     */
    public List getHours()
    {
        List hours = new ArrayList();
        Date minDate = _minMaxRange.getStartTime();
        Date maxDate = _minMaxRange.getEndTime();
        GregorianCalendar tempCalendar = new GregorianCalendar();
        // The calendar uses the JVM default time zone, so "top of the hour" is local. The minutes
        // and seconds are set to their minimum.
        tempCalendar.setTimeInMillis(minDate.getTime());
        
        // set all the fields to the bottom of the hour.
        tempCalendar.set(Calendar.SECOND,
                         tempCalendar.getActualMinimum(Calendar.SECOND));
        tempCalendar.set(Calendar.MINUTE,
                         tempCalendar.getActualMinimum(Calendar.MINUTE));

        // keep adding hours to the hours array
        long bottomOfHourTime = tempCalendar.getTimeInMillis();
        while (bottomOfHourTime <= maxDate.getTime())
        {
            // A top of hour before the min time is skipped. For example, min 09:20 and max 12:00
            // give 10:00, 11:00 and 12:00, with the max included.
            if (bottomOfHourTime < minDate.getTime())
            {
                bottomOfHourTime += TimeUtils.ONE_HOUR_IN_MS;
                continue;
            }
            Date hour = new Date(bottomOfHourTime);
            hours.add(hour);
            bottomOfHourTime += TimeUtils.ONE_HOUR_IN_MS;
        }
        return hours;
    }

    /**
     * Public method that returns the length of the currently selected minor
     * interval.
     * 
     * @return The current minor interval length.
     */
    public VariableUnitTime getIntervalLength()
    {
        return _minorTickIntervalLength;
    }

    /**
     * Public method that returns the length of the currently selected minor
     * interval in milliseconds.
     * 
     * @return The current minor interval length in milliseconds.
     */
    public long getIntervalLengthMillis()
    {
        return _minorTickIntervalLength.getMillisecondsValue();
    }

    /**
     * Public method that returns the length of the currently selected major
     * interval.
     * 
     * @return The current major interval length.
     */
    public VariableUnitTime getMajorTickIntervalLength()
    {
        return _majorTickIntervalLength;
    }

    /**
     * Public method that returns the length of the currently selected major
     * interval in milliseconds.
     * 
     * @return The current major interval length in milliseconds.
     */
    public long getMajorTickIntervalLengthMillis()
    {
        return _majorTickIntervalLength.getMillisecondsValue();
    }

    /**
     * return a list of the minor intervals for this Controller (ones associated
     * with _minorTickIntervalLength).
     * 
     * @return The List of dates that contain each of the important time points
     *         that fall within this TimeController's time window.
     */
    public List getIntervals()
    {
        // The unmodifiable list is a live view, so callers see later recalculations without
        // calling this again.
        return Collections.unmodifiableList(_minorTickIntervals);
    }

    /**
     * Protected access method for the _minorTickIntervals list
     * @return the _minorTickIntervals list.
     */
    protected List getRawIntervals()
    {
        // This list is mutable. Code that changes it should synchronize on it, as recalcIntervals
        // does.
        return _minorTickIntervals;
    }

    /**
     * method getMajorTickIntervals
     * 
     * @return List
     */
    public List getMajorTickIntervals()
    {
        return Collections.unmodifiableList(_majorTickIntervals);
    }

    /**
     * Method getMinMaxTimeRange
     * @return JadeTimeRange
     */
    public JadeTimeRange getMinMaxTimeRange()
    {
        return _minMaxRange;
    }

    /**
     * @return the XML element name of a TimeController.
     */
    public final String getXMLElementName()
    {
        return TIME_CONTROLLER_ELEMENT;
    }

    /**
     * Public method that returns the selectedTimeOffset of this TimeController.
     * @return The selectedTimeOffset of this TimeController.
     */
    public VariableUnitTime getSelectedTimeOffset()
    {
        return _selectedTimeOffset;
    }

    /**
     * Public method returning the current selected time mode of this
     * TimeController.
     * @return One of the selectedTimeModes that this TimeController mode
     * currently is set to.
     * @see SELECTED_TIME_FIXED
     * @see SELECTED_TIME_NOW
     * @see SELECTED_TIME_OFFSET
     */
    public String getSelectedTimeMode()
    {
        return _selectedTimeMode;
    }

    /**
     * Method getUpdateAfterNow
     * @return VariableUnitTime
     */
    public VariableUnitTime getUpdateAfterNow()
    {
        return _floatingAfterNow;
    }

    /**
     * Method getUpdateBeforeNow
     * @return VariableUnitTime
     */
    public VariableUnitTime getUpdateBeforeNow()
    {
        return _floatingBeforeNow;
    }

    /**
     * Method cancelUpdateTask attempts to stop the running update timer 
     */
    public void cancelUpdateTask()
    {
        if (null != _updateTask)
        {
            _updateTask.cancel();
            _updateTask = null;
        }
    }

    /**
     * method getUpdateTask
     * @return TimerTask The _updateTask associated with this timecontroller,
     * may be null.
     */
    public TimerTask getUpdateTask()
    {
        return _updateTask;
    }

    /**
     * Public method that schedules a new _updateTask that periodically
     * calls updateTimeRanges() on this TimeController. If
     * _updateTask is not null, then it is stopped and set to null before
     * rescheduling the update task.
     * 
     * @param delay How long the timer thread waits before the first
     *            update.
     * @param newPeriod How often the update should be run.
     */
    public void scheduleUpdateTask(long delay, long newPeriod)
    {
        // Any previous task is cancelled first, so at most one update task is scheduled from this
        // controller. Math.abs turns a negative period into a positive one. A period the timer
        // rejects is only logged, and _updateTask then holds a task that never runs.
        cancelUpdateTask();
        try
        {
            _updateTask = new UpdateTimerTask();

            // make sure the new period is positive
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimer()
                    .schedule(_updateTask, delay, Math.abs(newPeriod));
        }
        catch (Exception e)
        {
            _log.warning("TimeController.scheduleUpdateTask: could not schedule task");
            LoggerUtils.logStackTrace(_log, e);
        }
    }

    /**
     * Public method that returns if the given date is one of our minor
     * intervals.
     * 
     * @param date
     *            Date
     * @return true if the date is a minor tick; false otherwise.
     */
    public boolean isMinorTick(Date date)
    {
        // The match goes through Date.equals, so only a time on the exact millisecond counts as a
        // tick.
        return _minorTickIntervals.contains(date);
    }

    /**
     * method isMajorTick
     * 
     * @param date
     *            Date
     * @return boolean
     */
    public boolean isMajorTick(Date date)
    {
        return _majorTickIntervals.contains(date);
    }

    /**
     * Public method that returns if this TimeController will snap the
     * currentTimeRange to the nearest interval available or not.
     * 
     * @return <booleanValue>snapping</booleanValue>
     */
    public boolean isSnapping()
    {
        return _snapping;
    }

    /**
     * Returns whether the TimeController visits its targets whenever the current time range is set, even if
     * the range has not changed.
     * @return boolean true if the TimeController always visits its targets; false otherwise.
     */
    public boolean isForceVisitTargets()
    {
        return _forceVisitTargets;
    }

    /**
     * Public method that returns the realtime mode of this TimeController.
     * @return True if this TimeController is in realtime mode; false if it is
     * in archive mode.
     */
    public boolean isRealTimeMode()
    {
        return _realTimeMode;
    }

    /**
     * Method isUpdateStartTimeFixed
     * @return boolean
     */
    public boolean isUpdateStartTimeFixed()
    {
        return _isUpdateStartTimeFixed;
    }

    /**
     * Method getFixedStartTime
     * @return Date
     */
    public Date getFixedStartTime()
    {
        if (null == _realtimeModeFixed_startTime)
        {
            // The first request fixes the start to the present min/max start, and later min/max
            // changes do not move it.
            _realtimeModeFixed_startTime = getMinMaxTimeRange().getStartTime();
        }
        return _realtimeModeFixed_startTime;
    }

    /**
     * Method getMaxDateRange
     * @return VariableUnitTime
     */
    public VariableUnitTime getMaxDateRange()
    {
        if (null == _realtimeModeFixed_maxDateRange)
        {
            // Worked number: a 6 h min/max range gives 21,600,000 ms. setMaxDateRange then
            // normalizes that value.
            long rangeInMs = getMinMaxTimeRange().getEndTime().getTime() -
                        getMinMaxTimeRange().getStartTime().getTime();
            setMaxDateRange(new VariableUnitTime(rangeInMs, VariableUnitTime.MS_UNITS));
        }
        return _realtimeModeFixed_maxDateRange;
    }

    /**
     * @return edu.lorvalix.rap.jade.util.VariableUnitTime
     */
    public VariableUnitTime getMaxAllowedTimeRange()
    {
        return _maxAllowedTimeRange;
    }

    /**
     * Protected method that makes a new ChangeMinMaxTimeVisitor from the constructor set
     * through setChangeMinMaxTimeVisitor().
     * 
     * @return The new visitor, or null if it could not be made.
     */
    protected ChangeMinMaxTimeVisitor makeChangeMinMaxTimeVisitor()
    {
        // make sure we have a valid minMax visitor constructor
        if (_minMaxVisitorConstructor == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Cannot make the ChangeMinMaxTimeVisitor in TimeController.makeChangeMinMaxTimeVisitor() " +
                    "because setChangeMinMaxTimeVisitor() has not been called.");
            return null;
        }

        // now we can construct a new visitor
        ChangeMinMaxTimeVisitor visitor = (ChangeMinMaxTimeVisitor)super.makeVisitor(_minMaxVisitorConstructor);
        if (null == visitor)
        {
            // A null visitor makes every min/max visit a no-op, because callers return when they
            // get null.
            return null;
        }
        
        // For the sake of efficiency, set the visitor's Visitor Locktype to null
        // We never need to change the visitor in response to a prunning of 
        // its visitable graph.
        visitor.setVisitorLockType(null);
        
        // return the new visitor after setting its time controller to this
        visitor.setTimeController(this);
        return visitor;
    }

    /**
     * Public method to make our minMax time ranges so we don't have to keep typing the same line of code over and over
     * @param start The time that we want to be the start time of our minMaxTimeRange.  If the startTime is later than an
     * endTime, then this method moves back start to equal the endTime.
     * @param end The time that we want to be the end time of our minMaxTimeRange.
     * @return JadeTimeRange the newly constructed minMaxTimeRange, with its id set to "minMaxTimeRange".
     */
    public static JadeTimeRange makeMinMaxRange(Date start, Date end)
    {
        // Move back the start time of the minMaxRange if start is after end.
        if (start.getTime() > end.getTime())
        {
            // A start after the end collapses to a zero-length range at the end. For example,
            // start 15:00 and end 12:00 give 12:00 to 12:00.
            start = end;
        }
        
        JadeTimeRange minMaxRange = new JadeTimeRange(start, end);
        minMaxRange.setId("minMaxTimeRange");
        return minMaxRange;
    }

    /**
     * Protected method that creates a ChangeCurrentTimeVisitor set to our current time range.
     * 
     * @return The new visitor, or null if it could not be made.
     */
    protected Visitor makeVisitor()
    {
        ChangeCurrentTimeVisitor visitor = (ChangeCurrentTimeVisitor)super.makeVisitor();
        if (visitor == null)
        {
            return null;
        }
        // now that we have a visitor, set the time range that it should use
        visitor.setTimeRange(_currentTimeRange);
        return visitor;
    }

    /**
     * Public method that recalculates a List of intervals within the current min/max range
     * according to an interval length in milliseconds.
     * 
     * @param intervals
     *            The List of Date objects that make up the intervals that we
     *            want recalculated.
     * @param intervalLength The interval length in milliseconds.
     * @param autoAdjustAllowed True if the intervals may be spaced further apart when the
     *            min/max range would hold too many of them.
     * @return The interval length in milliseconds returned by recalcIntervals(List, VariableUnitTime, boolean).
     */
    public long recalcIntervals(List intervals,
                                long intervalLength,
                                boolean autoAdjustAllowed)
    {
        return recalcIntervals(intervals, 
                               new VariableUnitTime(intervalLength, VariableUnitTime.MS_UNITS),
                               autoAdjustAllowed).getMillisecondsValue();
    }
    
    /**
     * Public method to recalculate a List of intervals according to a new interval length value
     * @param intervals The List of intervals of dates within our minMax range
     * @param intervalLength The length of the interval that we should be using to change
     * our list of time points
     * @param autoAdjustAllowed True if the intervals may be spaced further apart than the
     * given length when the min/max range would hold more than 100 of them.
     * @return The intervalLength supplied by the method parameter, or a zero length if
     * the interval length is zero.
     */
    public VariableUnitTime recalcIntervals(List intervals,
                                            VariableUnitTime intervalLength,
                                            boolean autoAdjustAllowed)
    {
        long intervalLengthMsecs = intervalLength.getMillisecondsValue();
        // The list is locked for the whole rebuild, so code that also synchronizes on it never
        // sees a half-filled list.
        synchronized (intervals)
        {            
            // if we are allowed to auto adjust the time interval length, then check to see if
            // our minmax time range would hold more than 100 intervals
            if (autoAdjustAllowed)
            {
                // Double division matters when the length is zero. A nonzero range divided by zero
                // gives Infinity, which is over 100, so the spacing becomes the rounded hundredth
                // and not zero. A zero range gives NaN, which is not over 100.
                double msRange = (_minMaxRange.getEndTime().getTime() - _minMaxRange.getStartTime().getTime());
                // Worked number: a 6 hour range is 21,600,000 ms. A 60,000 ms interval would give
                // 360 ticks, so the spacing is replaced by 216,000 ms (one hundredth) rounded up
                // by Interval.roundUp.
                if ((msRange/intervalLengthMsecs) > 100)
                {
                    // round a hundredth of the minMaxTimeRange up and use that as the spacing
                    double hundredthInterval = (msRange/100.0);
                    intervalLengthMsecs = (long) Interval.roundUp(hundredthInterval);                    
                }
            }
            
            // clear our intervals so we can start over
            intervals.clear();

            // start from the min/max start time
            GregorianCalendar startTime = new GregorianCalendar();
            startTime.setTime(_minMaxRange.getStartTime());

            // drop the seconds of the start time
            startTime.set(Calendar.SECOND, 0);
            
            // if the interval length is zero, don't set it and just set the interval length back to zero
            if (intervalLengthMsecs == 0)
            {
                return new VariableUnitTime(0, VariableUnitTime.MS_UNITS);
            }
            long nextInterval = 0;
            // The interval boundaries are aligned in the JVM default time zone, not in _displayTZ.
            // For example, with a 6 hour interval in a zone 7 hours behind UTC, ticks fall on
            // local 00, 06, 12 and 18 hours.
            int offset = TimeZone.getDefault().getOffset(startTime.getTimeInMillis());
            
            // if the start time (in local time) is already on an interval boundary,
            // then we can simply use that time in milliseconds.
            if (((startTime.getTimeInMillis() + offset) % intervalLengthMsecs) == 0)
            {
                nextInterval = startTime.getTimeInMillis();
            }
            // otherwise, we start at the next interval boundary
            else
            {
                // Round the start time (in local time) down to a multiple of the
                // interval length.  For example, with an interval length of 90 secs
                // and a start time of 00:01:40, this gives 00:01:30.
                long roundDownTime =
                        ((startTime.getTimeInMillis() + offset) /
                          intervalLengthMsecs) * intervalLengthMsecs - offset;
                // The first interval is then the roundDownTime plus the intervalLengthMsec
                // (00:03:00 in the example above).
                nextInterval = roundDownTime + intervalLengthMsecs;                   
            }
            
            // go until we reach the end time
            while (nextInterval < _minMaxRange.getEndTime().getTime())
            {
                // Formally add the date to our solution list
                intervals.add(new Date(nextInterval));
                // get the next interval
                nextInterval += intervalLengthMsecs;
            }
        }
        return intervalLength;
    }

    /**
     * Public method for de-registering a TimeControllerListener from our listener list.
     * @param lister
     * @return boolean
     */
    public boolean removeTimeControllerListener(TimeControllerListener lister)
    {
        return removeControllerListener(lister);
    }

    /**
     * method removeAllTimeControllerListeners
     */
    public void removeAllTimeControllerListeners()
    {
        removeAllControllerListeners();
    }
   
    /**
     * Restore the Controller from Jade XML.
     * 
     * @param element The XML element of this controller.
     * @param bucket The referenced objects.
     */
    public void resolveXMLObjectRefs(Element element, Map bucket)
        throws Exception
    {
        super.resolveXMLObjectRefs(element, bucket);

        // see if the XML wants us to use a non-default change minmax visitor or not
        Attribute minMaxVisitorClassNameAttr = element.getAttribute("minMaxVisitorClassName");
        if (minMaxVisitorClassNameAttr != null)
        {
            String minMaxVisitorClassName = minMaxVisitorClassNameAttr.getValue();
            try
            {
                Class minMaxVisitorClass = Class.forName(minMaxVisitorClassName);
                Visitor minMaxVisitor = (Visitor) minMaxVisitorClass.newInstance();
                setChangeMinMaxTimeVisitor(((ChangeMinMaxTimeVisitor) minMaxVisitor));
            }
            catch (ClassCastException cce)
            {
                LoggerUtils.logStackTrace(_log, cce);
                throw new InvalidXMLException(
                    "Attribute name '" + "minMaxVisitorClassName" + "' of " + "Controller"
                        + " with id '" + getId() + "' specifies a " + minMaxVisitorClassName
                        + " rather than a ChangeMinMaxTimeVisitor");
            }
            catch (InstantiationException ie)
            {
                LoggerUtils.logStackTrace(_log, ie);
                throw new InvalidXMLException(
                    "Attribute name '" + "minMaxVisitorClassName" + "' of " + "Controller"
                        + " with id '" + getId()
                        + "' specifies a Visitor without a default constructor");
            }
            catch (IllegalAccessException iae)
            {
                LoggerUtils.logStackTrace(_log, iae);
                throw new InvalidXMLException(
                    "Attribute name '" + "minMaxVisitorClassName" + "' of " + "Controller"
                        + " with id '" + getId()
                        + "' specifies a Visitor with a default constructor that is not public");
            }
        }

        // see if the XML wants any of the snapping features set
        Attribute snapAttr = element.getAttribute(SNAP_ATTRIBUTE);
        if (snapAttr != null)
        {
            try
            {
                setSnapping(snapAttr.getBooleanValue());
            }
            catch (DataConversionException e)
            {
                throw new InvalidXMLException(
                        "Could not create a Boolean from the XML attribute "
                                + SNAP_ATTRIBUTE + " for element " + element.getName()
                                + " whose id = " + element.getAttribute("id"));
            }
        }
        // see if the XML wants the targets to always be visited
        Attribute forceVisitTargetsAttr = element.getAttribute(FORCE_VISIT_TARGETS_ATTRIBUTE);
        if (forceVisitTargetsAttr != null)
        {
            try
            {
                setForceVisitTargets(forceVisitTargetsAttr.getBooleanValue());
            }
            catch (DataConversionException e)
            {
                throw new InvalidXMLException(
                        "Could not create a Boolean from the XML attribute "
                                + FORCE_VISIT_TARGETS_ATTRIBUTE + " for element " + element.getName()
                                + " whose id = " + element.getAttribute("id"));
            }
        }
        
        // See if we want to attempt auto adjusting of a time interval
        Attribute allowAutoAdjustAttr = element.getAttribute(ALLOW_AUTO_TIME_INTERVAL_ADJUST_ATTR);
        if (allowAutoAdjustAttr != null)
        {
            // Use java to convert the String to a boolean: only "true" (ignoring case)
            // gives true.  Anything else is false.
            try
            {
                boolean value = Boolean.valueOf(allowAutoAdjustAttr.getValue());
                _allowAutoTimeIntervalAdjust = value;
            }
            catch(Throwable t)
            {
                throw new InvalidXMLException(
                        "Could not create a Boolean from the XML attribute "
                        + ALLOW_AUTO_TIME_INTERVAL_ADJUST_ATTR + " for element " + element.getName()
                        + " whose id = " + element.getAttribute("id"));
            }
        }

        // see if the XML specifies the command class to run on realtime updates
        Attribute updateCommandConstructorAttr = element.getAttribute(UPDATE_COMMAND_CLASS_ATTR);
        if (updateCommandConstructorAttr != null)
        {
            String commandName = updateCommandConstructorAttr.getValue();
            // A class name that cannot be loaded makes Class.forName throw out of this method. A
            // class without a public constructor taking a TimeController gives null, which
            // setUpdateCommandConstructor logs and ignores.
            setUpdateCommandConstructor(getUpdateCommandConstructor(Class.forName(commandName)));
        }
        
        
        // see if we have a MaxRange element
        VariableUnitTime maxAllowedRange = (VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(element, MAX_ALLOWED_TIME_RANGE_ATTRIBUTE, bucket);
        if (null != maxAllowedRange)
        {
            setMaxAllowedTimeRange(maxAllowedRange);
        }

        // see if the update start time is fixed
        Attribute fixedStartTimeAttr = element.getAttribute(IS_FIXED_START_TIME_ATTR);
        if (fixedStartTimeAttr != null)
        {
            setUpdateStartTimeFixed(fixedStartTimeAttr.getBooleanValue());
        }

        // The fixed start time flag is read before this check, so FloatingBeforeNowTime is ignored
        // in fixed mode. A DateRange element further down may still override both values.
        if (!isUpdateStartTimeFixed())
        {
            // Use the floating before now element value, if any.
            VariableUnitTime fbNow = (VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(element, FLOATING_BEFORE_NOW_ELEM, bucket);
            if (null != fbNow)
            {
                setUpdateBeforeNow(fbNow);
            }
        }

        VariableUnitTime faNow = (VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(element, FLOATING_AFTER_NOW_ELEM, bucket);
        if (null != faNow)
        {
            setUpdateAfterNow(faNow);
        }

        // Set up the major and minor tick interval lengths.
        VariableUnitTime majorTI = (VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(element, MAJOR_TICK_INTERVAL_ELEM, bucket);
        if (null != majorTI)
        {
            // The tick lengths are set before the min/max range, so the setMinMaxRange call below
            // builds the tick lists with these lengths.
            setMajorTickIntervalLength(majorTI);
        }

        VariableUnitTime minorTI = (VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(element, MINOR_TICK_INTERVAL_ELEM, bucket);
        if (null != minorTI)
        {
            setIntervalLength(minorTI);
        }

        // Set TimeZone according to TimeZoneManager
        JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
        // The display time zone comes from the JAM's TimeZoneManager, not from the XML element.
        setDisplayTimeZone(jam.getTimeZoneManager().getDisplayTimeZone().getTimeZone());

        // Setup our realtime mode
        Attribute realTimeModeAttribute = element.getAttribute(IS_REALTIME_MODE_ATTR);
        if (realTimeModeAttribute != null)
        {
            // Only the flag is set here. The timer is started at the end of this method by
            // toggleRealtime, after the period, selected time and date range have been read.
            setRealtimeMode(realTimeModeAttribute.getBooleanValue());
        }

        // Set up the time ranges according to the XML attributes. The min max
        // attribute must be set before the realtime and selected time settings
        // because the min/max range is required before they can be set.
        JadeTimeRange currTimeRange = (JadeTimeRange) ReferencedObjectUtils
                .resolveReferencedObject(element, CURRENT_TIME_RANGE_ATTRIBUTE,
                                         bucket);
        JadeTimeRange minMaxTimeRange = (JadeTimeRange) ReferencedObjectUtils
                .resolveReferencedObject(element, MINMAX_TIME_RANGE_ATTRIBUTE,
                                         bucket);
        // The min/max range is set before the current range, so the XML current range is applied
        // last and is not moved by the min/max clamping, apart from snapping.
        if (null != minMaxTimeRange)
        {
            setMinMaxRange(minMaxTimeRange);
            // If the XML range equals the existing one, setMinMaxRange keeps the existing object,
            // so its id is set from the XML range here.
            getMinMaxTimeRange().setId(minMaxTimeRange.getId());
        }
        if (null != currTimeRange)
        {
            setCurrentTimeRange(currTimeRange);
        }

        // In realtime mode, the realtime related elements are required.
        Element updatePeriodElem = null;
        if (isRealTimeMode())
        {
            updatePeriodElem = JadeXMLUtils.getReqdChildElement(element, UPDATE_PERIOD_ELEM);
        }
        // otherwise, we need to be a bit leniant
        else
        {
            updatePeriodElem = element.getChild(TimeController.UPDATE_PERIOD_ELEM);
        }
        if (updatePeriodElem != null)
        {
            VariableUnitTime updateDelay = (VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(updatePeriodElem, "VariableUnitTime", bucket);
            if (null == updateDelay)
            {
                throw new InvalidXMLException("TimeController.resolveXMLObjectRefs: invalid <UpdatePeriod>");
            }
            // The id goes onto the existing period first because setUpdatePeriod returns early on
            // an equal period and keeps the old object.
            if (_updatePeriod != null)
            {
                _updatePeriod.setId(updateDelay.getId());
            }
            // setUpdatePeriod reschedules the update task at once, even in archive mode. The
            // toggleRealtime call further down cancels it again when realtime mode is off.
            setUpdatePeriod(updateDelay);
        }

        // Realtime parse of SelectedTime element.
        Element selectedTimeElem = null;
        if (isRealTimeMode())
        {
            selectedTimeElem = JadeXMLUtils.getReqdChildElement(element, SELECTED_TIME_ELEM);
        }
        // otherwise, we need to be a bit leniant
        else
        {
            selectedTimeElem = element.getChild(TimeController.SELECTED_TIME_ELEM);
        }
        if (selectedTimeElem != null)
        {
            // A missing or unknown mode is rejected by setSelectedTimeMode, which prints a stack
            // trace and keeps the previous mode. The check below then uses that previous mode.
            setSelectedTimeMode(selectedTimeElem.getAttributeValue(MODE_ATTR));

            if (getSelectedTimeMode().equals(SELECTED_TIME_OFFSET))
            {
                Element offsetElem = JadeXMLUtils.getReqdChildElement(selectedTimeElem, SELECTED_TIME_OFFSET_ELEM);
                VariableUnitTime offset =(VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(offsetElem, "VariableUnitTime", bucket);
                if (null == offset)
                {
                    throw new Exception(
                            "TimeController.resolveXMLObjectRefs: invalid <Offset>");
                }
                setSelectedTimeOffset(offset);
            }
        }
        // Lines for parsing the realtime attributes
        Element realtimeDateRangeElem = null;
        Element startTimeElem = null;
        Element endTimeElem = null;
        
        if (isRealTimeMode())
        {
            realtimeDateRangeElem = JadeXMLUtils.getReqdChildElement(
                    element, REALTIME_DATE_RANGE_ELEM);
            startTimeElem = JadeXMLUtils.getReqdChildElement(realtimeDateRangeElem,
                                                                  START_TIME_ELEM);
            endTimeElem = JadeXMLUtils.getReqdChildElement(realtimeDateRangeElem, END_TIME_ELEM);
        }
        else
        {
            realtimeDateRangeElem = element
                    .getChild(REALTIME_DATE_RANGE_ELEM);
            if (realtimeDateRangeElem != null)
            {
                startTimeElem = realtimeDateRangeElem
                        .getChild(START_TIME_ELEM);
                endTimeElem = realtimeDateRangeElem.getChild(END_TIME_ELEM);
            }
        }
        if (realtimeDateRangeElem != null && startTimeElem != null &&
            endTimeElem != null)
        {
            String dateRangeMode = realtimeDateRangeElem.getAttributeValue(MODE_ATTR);
            // A DateRange element without a mode attribute leaves dateRangeMode null, and this
            // call then throws NullPointerException.
            if (dateRangeMode.equals(FIXED))
            {
                setUpdateStartTimeFixed(true);
                // The text must match "MM/dd/yyyy HH:mm zzz". A ParseException propagates out of
                // this method, and toXML writes the same format.
                setFixedStartTime(_xmlFormat.parse(startTimeElem
                        .getTextTrim()));

                VariableUnitTime maxDateRange = (VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(
                        endTimeElem, "VariableUnitTime", bucket);
                if (null == maxDateRange)
                {
                    throw new Exception(
                            "TimeController.resolveXMLObjectRefs: invalid <EndTime>");
                }
                setMaxDateRange(maxDateRange);
            }
            else if (dateRangeMode.equals(RELATIVE_TO_NOW))
            {
                setUpdateStartTimeFixed(false);

                VariableUnitTime updateBeforeNow = (VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(
                        startTimeElem, "VariableUnitTime", bucket);
                if (null == updateBeforeNow)
                {
                    throw new Exception(
                            "TimeController.resolveXMLObjectRefs: invalid <StartTime>");
                }
                setUpdateBeforeNow(updateBeforeNow);

                VariableUnitTime updateAfterNow =(VariableUnitTime)ReferencedObjectUtils.resolveReferencedObject(
                        endTimeElem, "VariableUnitTime", bucket);
                if (null == updateAfterNow)
                {
                    throw new Exception(
                            "TimeController.resolveXMLObjectRefs: invalid <EndTime>");
                }
                setUpdateAfterNow(updateAfterNow);
            }
            else
            {
                throw new Exception(
                        "TimeController.resolveXMLObjectRefs: invalid <DateRange> mode '"
                                + dateRangeMode + "'");
            }
        }

        // now that the time settings are loaded, start or stop the realtime
        // updates according to our mode
        toggleRealtime(isRealTimeMode());

        // Check to see if we are a slave.  If so, then we set ourselves as
        // a listener for changes to our master
        Attribute masterIdAttr = element.getAttribute
                ("masterControllerId");
        if (null != masterIdAttr)
        {
            TimeController master =(TimeController)ReferencedObjectUtils.resolveReferencedObject(element, "masterControllerId", bucket);
            if (null == master)
            {
                throw new InvalidXMLException("TimeController '" + getId() +
                    "': master controller not found.");
            }
            // As a time controller, we can detect
            // the change from the TimeControllerListener interface
            setMaster(master);
            Attribute isSlaveAttrib = element.getAttribute("isSlave");
            // A missing isSlave attribute means slave.
            setIsSlave( (null == isSlaveAttrib) ? true : isSlaveAttrib.getBooleanValue() );
        }
        
    }

    /**
     * Sets the master for this TimeController to be the specified TimeController and registers this controller
     * as a listener of the master.  The master controller must always be an instance of TimeController.
     * 
     * @param master
     *            The new master TimeController.
     */
    public void setMaster(ControllerIF master)
    {
        // do nothing if the master has not changed
        if (master == getMaster())
        {
            // Setting the same master again does not change the listener registration.
            return;
        }

        // Removing before adding keeps this controller registered once with the master, even if it
        // was already a listener.
        if (null != getMaster())
        {
            ((TimeController) getMaster()).removeTimeControllerListener(this);
        }
        super.setMaster(master);
        if (null != getMaster())
        {
            ((TimeController) getMaster()).removeTimeControllerListener(this);
            ((TimeController) getMaster()).addTimeControllerListener(this);
        }
    }

    /**
     * @param bucket The referenced objects.
     * @return The XML element of this controller.
     */
    public Element toXML(Map bucket)
    {
        // start off by getting our element name and tag
        Element element = super.toXML(bucket);
        
        if (null == element)
        {
            return null;
        }
        
        // If we have a master, store the master's id and whether we are its slave.
        if (null != getMaster())
        {
            element.setAttribute("masterControllerId", getMaster().getId());
            element.setAttribute("isSlave", Boolean.toString(isSlave()));

        }

        if (null != getCurrentTimeRange())
        {
            element = JadeXMLUtils.setAttributeOrContent(element,
                                                         getCurrentTimeRange(),
                                                         CURRENT_TIME_RANGE_ATTRIBUTE,
                                                         getJAMId());
        }

        if (null != getMinMaxTimeRange())
        {
            element = JadeXMLUtils.setAttributeOrContent(element,
                                                         getMinMaxTimeRange(),
                                                         MINMAX_TIME_RANGE_ATTRIBUTE,
                                                         getJAMId());
        }

        // Store the class of the update command that runs whenever the timer ticks.
        if (null != _updateCommandConstructor)
        {
            // The declaring class name is what resolveXMLObjectRefs passes to Class.forName to
            // find the constructor again.
            element.setAttribute(UPDATE_COMMAND_CLASS_ATTR, _updateCommandConstructor
                    .getDeclaringClass().getName());
        }

        // Add the snapping and realtime mode settings to our Controllers.
        element.setAttribute(SNAP_ATTRIBUTE, Boolean.toString(isSnapping()));
        element.setAttribute(IS_REALTIME_MODE_ATTR, Boolean
                .toString(isRealTimeMode()));
        element.setAttribute(IS_FIXED_START_TIME_ATTR, Boolean
                .toString(isUpdateStartTimeFixed()));

        // major tick interval
        VariableUnitTime majorTI = new VariableUnitTime(
                getMajorTickIntervalLengthMillis(), VariableUnitTime.MS_UNITS);
        // The tick lengths are written from their millisecond values, so the units they were
        // configured in are not kept.
        element = JadeXMLUtils.setAttributeOrContent(element, majorTI,
                MAJOR_TICK_INTERVAL_ELEM, getJAMId());

        // minor tick interval
        VariableUnitTime minorTI = new VariableUnitTime(getIntervalLengthMillis(),
                VariableUnitTime.MS_UNITS);
        element = JadeXMLUtils.setAttributeOrContent(element, minorTI,
                MINOR_TICK_INTERVAL_ELEM, getJAMId());

        if (null != getUpdatePeriod())
        {
            Element periodElem = new Element(UPDATE_PERIOD_ELEM);
            periodElem.addContent(getUpdatePeriod().toXML(bucket));
            element.addContent(periodElem);
        }

        // Deal with the selectedTime portion of the XML.
        Element selectedTimeElem = new Element(SELECTED_TIME_ELEM);
        selectedTimeElem.setAttribute(MODE_ATTR, getSelectedTimeMode());
        if (getSelectedTimeMode().equals(SELECTED_TIME_OFFSET))
        {
            Element offsetElem = new Element(SELECTED_TIME_OFFSET_ELEM);
            offsetElem.addContent(getSelectedTimeOffset().toXML(bucket));
            selectedTimeElem.addContent(offsetElem);
        }
        element.addContent(selectedTimeElem);

        // Deal with realtimeMode DateRange XML
        Element realtimeDateRangeElem = new Element(REALTIME_DATE_RANGE_ELEM);

        realtimeDateRangeElem.setAttribute(MODE_ATTR, isUpdateStartTimeFixed() ? FIXED
                : RELATIVE_TO_NOW);
        Element startTimeElem = new Element(START_TIME_ELEM);
        Element endTimeElem = new Element(END_TIME_ELEM);

        if (isUpdateStartTimeFixed())
        {
            // getFixedStartTime may fill in the start from the min/max range at this point. The
            // text uses the same format that resolveXMLObjectRefs parses.
            startTimeElem.addContent(_xmlFormat.format(getFixedStartTime()));
            endTimeElem.addContent(getMaxDateRange().toXML(bucket));
        }
        // relative startTimeElem is the updateBfNow
        // relative endTimeElem is the updateAfNow
        else
        {
            Element ubf = getUpdateBeforeNow().toXML(bucket);
            if (null != ubf)
            {
                startTimeElem.addContent(ubf);
            }
            Element uaf = getUpdateAfterNow().toXML(bucket);
            if (null != uaf)
            {
                endTimeElem.addContent(uaf);
            }
        }
        realtimeDateRangeElem.addContent(startTimeElem);
        realtimeDateRangeElem.addContent(endTimeElem);
        element.addContent(realtimeDateRangeElem);
        
        // add a MaxRange element if it differs from the default.
        if (!_maxAllowedTimeRange.equals(DEFAULT_MAX_ALLOWED_RANGE))
        {
            JadeXMLUtils.setAttributeOrContent(element, _maxAllowedTimeRange, MAX_ALLOWED_TIME_RANGE_ATTRIBUTE, getJAMId());
        }

        return element;
    }

    /**
     * Public util method that allows the ChangeCurrentTimeVisitor to be changed for a given subclass.
     * 
     * @param visitor
     *            The visitor whose class we should use to change the Visualizers currentTimeRange.
     */
    public void setChangeCurrentTimeVisitor(ChangeCurrentTimeVisitor visitor)
    {
        setVisitor(visitor);
    }

    /**
     * Public method that sets our current time range to the range supplied by the input parameter.
     * 
     * @param range
     *            The new time range that we should check for snapping, visiting etc and then set as our current time range if necessary.
     */
    public void setCurrentTimeRange(JadeTimeRange range)
    {
        setCurrentTimeRange(range, _forceVisitTargets);
    }

    /**
     * Public method that sets our current time range to the range supplied by the input parameter.
     * 
     * @param range
     *            The new time range that we should check for snapping, visiting etc and then set as our current time range if necessary.
     * @param forceVisitTargets
     *            A boolean that denotes whether we should visit our targets even if the current time range did not change
     */
    public void setCurrentTimeRange(JadeTimeRange range, boolean forceVisitTargets)
    {
        // Ensure that the range is not null.  Everyone seems to choke on that.
        if (range == null)
        {
            throw new NullPointerException("Cannot set a null range on " +
                                           "TimeController.setCurrentTimeRange()");
        }
        
        // In order to prevent clients from getting confused about who
        // controls one of our current time ranges, clone all the time range
        JadeTimeRange realRange = (JadeTimeRange) range.clone();
        realRange.setId(range.getId());
        if (null != _currentTimeRange)
        {
            // The outgoing range takes the new id too, so the old and new ranges carry the same id
            // when they are compared below.
            _currentTimeRange.setId(range.getId());
        }
        
        // see if we are allowed to snap or not
        if (_snapping)
        {
            // If we are not forcing the time, and the snapping function tells us not to update,
            // then don't actually update
            if (!setCurrentTimeRangeSnapping(realRange) && !forceVisitTargets)
            {
                return;
            }
        }
        else
        {
            // If the current time range and the new time range are the same object or have the same values
            // and we are not forced to visit the targets, then return immediately.
            if (EqualsUtil.nullEquals(_currentTimeRange, realRange) && !forceVisitTargets)
            {
                return;
            }
            // set the new time range
            _currentTimeRange = realRange;
        }

        // Push the new range to all our targets (if client has not disabled that)
        visitTargets();

        // finally, fire off a controller event
        fireCurrentTimeChangedEvent(new ControllerEvent(this));
    }

    /**
     * Protected method that snaps the new current time range to the nearest interval and sets it as our
     * current time range if it differs from it.
     * 
     * @param range
     *            The new time range that we want to check
     * @return true if the currentTimeRange of this controller changed; false otherwise.
     */
    protected boolean setCurrentTimeRangeSnapping(JadeTimeRange range)
    {
        // cycle through our intervals, seeing which ones bound the new time range
        long desiredTime = range.getTimeCentroid().getTime();

        // if we have no intervals, then just set the time to the min startTime
        if (_minorTickIntervals.size() == 0)
        {
            _log
                    .log(
                         RapLogLevel.DVLPR_WARNING,
                         "Cannot TimeController.setCurrentTimeRangeSnapping because there are no intervals to "
                                 + "snap to.  Setting time to min/max startTime.");
            // With no ticks, for example a zero interval length, the centroid goes to the min/max
            // start time.
            range.setTimeCentroid(_minMaxRange.getStartTime());
            // change the range if the two ranges are different
            if (EqualsUtil.nullEquals(_currentTimeRange, range))
            {
                return false;
            }
            _currentTimeRange = range;
            return true;
        }
        else if (_minorTickIntervals.size() == 1)
        {
            // or the only interval available
            range.setTimeCentroid((Date) _minorTickIntervals.get(0));
            // change the range if the two ranges are different
            if (EqualsUtil.nullEquals(_currentTimeRange, range))
            {
                return false;
            }
            _currentTimeRange = range;
            return true;
        }

        // if we get to this point in the method, we have to figure out where the current
        // time point lies in relation to the other time points available
        Date firstInterval = (Date) _minorTickIntervals.get(0);
        Date lastInterval = (Date) _minorTickIntervals
                .get(_minorTickIntervals.size() - 1);
        // Centroids at or outside the first or last tick are clamped to that tick, so the
        // selection never leaves the tick span.
        if (desiredTime <= firstInterval.getTime())
        {
            // lower than or equal to the first interval, so set to the first interval
            range.setTimeCentroid(firstInterval);
            // change the range if the two ranges are different
            if (EqualsUtil.nullEquals(_currentTimeRange, range))
            {
                return false;
            }
            _currentTimeRange = range;
            return true;
        }
        else if (desiredTime >= lastInterval.getTime())
        {
            // higher than or equal to the last interval, so set to the last interval
            range.setTimeCentroid(lastInterval);
            // change the range if the two ranges are different
            if (EqualsUtil.nullEquals(_currentTimeRange, range))
            {
                return false;
            }
            _currentTimeRange = range;
            return true;
        }

        // if we have made it this far in the method, then the new time exists somewhere within
        // the interval range.  We need to find where and make it equal to the nearest interval
        // on the list
        for (int i = 0; i < _minorTickIntervals.size() - 1; i++)
        {
            // check the time segment and see if the new time lies within it
            long prevTime = ((Date) _minorTickIntervals.get(i)).getTime();
            long nextTime = ((Date) _minorTickIntervals.get(i + 1)).getTime();

            // if the new time is greater than the next time, keep going
            if (desiredTime > nextTime)
            {
                continue;
            }

            // otherwise, we have found the time slice.  Simply snap to the 
            // previous time if it is nearer, but next otherwise
            long distToPrev = desiredTime - prevTime;
            long distToNext = nextTime - desiredTime;
            // Ties go to the later tick because the comparison is strict. With ticks at 10:00 and
            // 10:15, a centroid of 10:07 goes to 10:00 and 10:07:30 goes to 10:15.
            if (distToPrev < distToNext)
            {
                range.setTimeCentroid(prevTime);
                // change the range if the two ranges are different
                if (EqualsUtil.nullEquals(_currentTimeRange, range))
                {
                    return false;
                }
                _currentTimeRange = range;
                return true;

            }
            else
            {
                range.setTimeCentroid(nextTime);
                // change the range if the two ranges are different
                if (EqualsUtil.nullEquals(_currentTimeRange, range))
                {
                    return false;
                }
                _currentTimeRange = range;
                return true;
            }
        }

        // With the ascending list that recalcIntervals builds, the loop returns before this point.
        // The bound checks above guarantee some segment holds the centroid.
        return false;
    }

    /**
     * Sets the maxAllowedTimeRange.
     * @param maxAllowedRange The maxAllowedTimeRange to set
     */
    public void setMaxAllowedTimeRange(VariableUnitTime maxAllowedRange)
    {
        _maxAllowedTimeRange = maxAllowedRange;
    }

    /**
     * Public conveinence API to set the display time zone for this timecontroller.
     * 
     * @param displayTZ
     *            The new TimeZone to set our Time Controller to.
     */
    public void setDisplayTimeZone(TimeZone displayTZ)
    {
        // A null current zone is always replaced. An equal zone causes no event, and null may be
        // passed in.
        if ((_displayTZ != null) && (_displayTZ.equals(displayTZ)))
        {
            return;
        }
        _displayTZ = displayTZ;
        fireDisplayTimeZoneChanged(new ControllerEvent(this));
    }

    /**
     * Public method for setting the length of the minor intervals.
     * 
     * @param interval
     *            The length in milliseconds of the time interval between the time points that the timeController can inform its targets as being safe to
     *            snap to.
     */
    public void setIntervalLength(long interval)
    {
       // for efficiency reasons, if the interval hasn't changed, then don't set it.
        if (_minorTickIntervalLength.getMillisecondsValue() == interval)
            return;

        setIntervalLength(new VariableUnitTime(interval, VariableUnitTime.MS_UNITS));
    }

    /**
     * Public method for setting the length of the minor intervals.
     * 
     * @param interval
     *            The length of the time interval between the time points that the timeController can inform its targets
     *            as being safe to snap to.
     */
    public void setIntervalLength(VariableUnitTime interval)
    {
        // for efficiency reasons, if the interval hasn't changed, then don't set it.
         if (_minorTickIntervalLength == interval)
             return;
         
        _minorTickIntervalLength =
                recalcIntervals(_minorTickIntervals, interval,
                        _allowAutoTimeIntervalAdjust);
        // Setting the current range again snaps it onto the recalculated ticks before listeners
        // hear about the new length.
        setCurrentTimeRange(getCurrentTimeRange());
        fireIntervalLengthChangedEvent(new ControllerEvent(this));
    }

    /**
     * Public method for setting the length of the minor intervals.
     * 
     * @param intervalRange
     *            The length of the time interval between the time points that the timeController can inform its targets as being safe to
     *            snap to represented as a JadeTimeRange
     */
    public void setIntervalLength(JadeTimeRange intervalRange)
    {
        setIntervalLength(intervalRange.getDuration());
    }

    /**
     * Public method that sets whether the current TimeController is in realtime mode or not and informs the
     * listeners of a change.
     * @param realTimeMode
     */
    public void setRealtimeMode(boolean realTimeMode)
    {
        // Only the flag and the mode event change here. The update timer is started or stopped by
        // toggleRealtime, whose updateRealtime call does nothing unless this flag is already true.
        if (_realTimeMode == realTimeMode)
        {
            return;
        }
        _realTimeMode = realTimeMode;
        fireModeChangedEvent(new ControllerEvent(this));
    }

    /**
     * Public method that toggles whether the current TimeController is in
     * realtime mode or not. This sets up the internal update timer as well as
     * forcing the current time settings that we have for our Controller to be
     * correct
     * 
     */
    public void toggleRealtime(boolean toRealtime)
    {
        // If we are turning realtime mode off, then stop our update timer
        if (!toRealtime)
        {
            // since we are switching to archive mode, clear out our archived ranges
            _archiveModeCurrTimeRange = null;
            // The saved pre-realtime ranges are dropped here. This method does not reapply them to
            // the controller.
            _archiveModeMinMaxTimeRange = null;

            cancelUpdateTask();
        }
        else
        {
            // Make a clone of whatever the currentTimeRange _and_ minMaxTimeRange are, unless
            // they have already been archived.
            if (null == getArchivedCurrentTimeRange())
                _archiveModeCurrTimeRange = (JadeTimeRange)getCurrentTimeRange().clone();
            if (null == getArchivedMinMaxTimeRange())
                _archiveModeMinMaxTimeRange = (JadeTimeRange)getMinMaxTimeRange().clone();

            // If the update period has been set correctly in this TimeController, then proceed by scheduling
            // an update to periodically occur
            long newPeriod = getUpdatePeriod().getMillisecondsValue();
            // A period under 1 ms skips both the immediate update and the timer. The saved archive
            // ranges above are still kept.
            if (newPeriod < 1)
            {
                _log.log(RapLogLevel.DVLPR_WARNING,
                        "TimeController.toggleRealtime: " + this.getId() +
                        " has invalid update delay of " + newPeriod +
                        " (in ms).  Not starting timer");
                return;
            }

            // One update runs immediately and the timer's first run comes one period later. For
            // example, a 5 minute period gives updates at now, now + 5 min, now + 10 min and so
            // on.
            updateRealtime();
            scheduleUpdateTask(newPeriod, newPeriod);
        }
    }

    /**
     * Method setFixedStartTime
     * @param fixedStartTime Date
     */
    public void setFixedStartTime(Date fixedStartTime)
    {
        _realtimeModeFixed_startTime = fixedStartTime;
    }

    /**
     * Method setMaxDateRange
     * @param maxDateRange VariableUnitTime
     */
    public void setMaxDateRange(VariableUnitTime maxDateRange)
    {
        // normalize the units of the value
        if (null != maxDateRange)
        {
            // normalize works on the passed object itself, so the caller's instance is changed as
            // well.
            maxDateRange.normalize(VariableUnitTime.MINUTES_UNITS);
        }
        _realtimeModeFixed_maxDateRange = maxDateRange;
    }

    /**
     * Public method for setting the length of the major intervals.
     * 
     * @param interval
     *            The length of the time interval between the major time points.
     */
    public void setMajorTickIntervalLength(VariableUnitTime interval)
    {
        // Unlike the minor length setters, the major setters have no equality shortcut. They
        // always recalculate, re-snap and fire the event.
        _majorTickIntervalLength =
                recalcIntervals(_majorTickIntervals, interval,
                        _allowAutoTimeIntervalAdjust);
        setCurrentTimeRange(getCurrentTimeRange());
        fireMajorTickIntervalChangedEvent(new ControllerEvent(this));
    }

    /**
     * Public method for setting the length of the major intervals.
     * 
     * @param interval
     *            The length in milliseconds of the time interval between the major time points.
     */
    public void setMajorTickIntervalLength(long interval)
    {
        _majorTickIntervalLength = recalcIntervals(_majorTickIntervals,
                                              new VariableUnitTime(interval,
                                                                   VariableUnitTime.MS_UNITS),
                                                                   _allowAutoTimeIntervalAdjust);
        setCurrentTimeRange(getCurrentTimeRange());
        fireMajorTickIntervalChangedEvent(new ControllerEvent(this));
    }

    /**
     * Public method for setting the length of the major intervals.
     * 
     * @param intervalRange
     *            The length of the time interval between the major time points represented as a JadeTimeRange
     */
    public void setMajorTickIntervalLength(JadeTimeRange intervalRange)
    {
        setMajorTickIntervalLength(intervalRange.getDuration());
    }

    /**
     * Public method for setting the our minMax time range to a new range of time. Afterwards, the current time range is
     * reset, moved to the start or end of the new min/max range if it lies outside of it.
     * 
     * @param range
     *            The new time range that we should set as the one that we can sample data within.
     */
    public void setMinMaxRange(JadeTimeRange range)
    {
        // refuse a null argument.
        if (range == null)
        {
            throw new NullPointerException("Cannot set a null range on TimeController.setMinMaxRange()");
        }
        
        // don't do all the work of recalculating our intervals if the minmax range has not changed.
        if (!EqualsUtil.nullEquals(range, _minMaxRange))
        {
            // The given range object is stored as it is, not cloned, unlike setCurrentTimeRange. A
            // caller that later changes it changes this controller's min/max range without any
            // recalculation or event.
            _minMaxRange = range;
            _minorTickIntervalLength = recalcIntervals(_minorTickIntervals,
                                                       _minorTickIntervalLength,
                                                       _allowAutoTimeIntervalAdjust);
            _majorTickIntervalLength =
                recalcIntervals(_majorTickIntervals,
                                _majorTickIntervalLength,
                                _allowAutoTimeIntervalAdjust);
        }

        // and change all of our targets to the new min/max time range.  This may
        // change the targets' current time range, so *after* this change, we set
        // our current time range to whatever it was before or if that range lies
        // beyond/before our min/max range, we set the range to the very start or
        // very end of our new minMaxRange. 
        visitWithChangeMinMaxTimeVisitor();

        // now that we have a new minMaxTime range for our Controller, inform
        // all of our listeners that the minMax time range has changed.
        fireMinMaxTimeChangedEvent(new ControllerEvent(this));

        // Now see if we should reset our current range back to the state it was in before.
        JadeTimeRange currentRange = getCurrentTimeRange();

        // it is possible that we may not have found a currentTimeRange for this controller, so fill it
        // in with the value of our minMax if we got back a null
        if (currentRange == null)
        {
            // With no current range yet, as in the default constructor, the fallback is a
            // zero-length range at the min/max start. It is then snapped like any other range.
            currentRange = new JadeTimeRange(getMinMaxTimeRange().getStartTime(),
                    getMinMaxTimeRange().getStartTime());
        }

        //  Now check to see if our current time occurs before or after our minimum
        // and then simply set the currenTimeRange to the min/max as necessary.
        if (getMinMaxTimeRange().after(currentRange.getTimeCentroid()))
        {
            currentRange = (JadeTimeRange)currentRange.clone();
            currentRange.setTimeCentroid(getMinMaxTimeRange().getStartTime());
            setCurrentTimeRange(currentRange);
        }
        else if (getMinMaxTimeRange().before(currentRange.getTimeCentroid()))
        {
            currentRange = (JadeTimeRange)currentRange.clone();
            currentRange.setTimeCentroid(getMinMaxTimeRange().getEndTime());
            setCurrentTimeRange(currentRange);
        }
        // we are within the new min and max time range, so reset our current range back
        // to whatever it was before the minMaxRange change.
        else
        {
            // setCurrentTimeRange is called even when the range already lies inside the new
            // min/max range. The tick lists were just recalculated, so the current range has to be
            // snapped onto the new ticks.
            setCurrentTimeRange(currentRange);
        }
    }

    /**
     * Public method that sets the class of ChangeMinMaxTimeVisitor that this TimeController will use to visit its
     * targets whenever its min/max time range changes.
     * 
     * @param visitor
     *            The ChangeMinMaxTimeVisitor that we would like to set to our visitor constructor.
     */
    public void setChangeMinMaxTimeVisitor(ChangeMinMaxTimeVisitor visitor)
    {
        // make sure that we have a valid visitor to use
        if (visitor == null)
        {
            throw new NullPointerException("Cannot set null visitor on TimeController.setChangeMinMaxTimeVisitor()");
        }
        Class visitorClass = visitor.getClass();
        try
        {
            Class[] constructorParams = new Class[] {};
            // Only the visitor's class is kept, through its public no-argument constructor. A
            // fresh visitor is built for every visit. On failure the warning is logged and the
            // previous constructor stays.
            _minMaxVisitorConstructor = visitorClass.getConstructor(constructorParams);
        }
        catch (Throwable t)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                        "ChangeMinMaxTimeVisitor passed to TimeController.setChangeMinMaxTimeVisitor() MUST have a default zero-arg constructor.");
            LoggerUtils.logStackTrace(_log, t);
        }
    }

    /**
     * Public method to set the offset of our SelectedTime.
     * @param sto The selectedTimeOffset that this TimeController should set to.
     */
    public void setSelectedTimeOffset(VariableUnitTime sto)
    {
        // normalize the units of the value
        if (null != sto)
        {
            // The caller's object is normalized in place and then stored without a copy.
            sto.normalize(VariableUnitTime.MINUTES_UNITS);
        }
        _selectedTimeOffset = sto;
    }

    /**
     * Public method to set the mode attribute of our SelectedTime.
     * @param stm The mode that this TimeController should set to.
     */
    public void setSelectedTimeMode(String stm)
    {
        // A null or unknown mode prints a stack trace and leaves the mode as it was.
        if (!SELECTED_TIME_FIXED.equals(stm) &&
            !SELECTED_TIME_NOW.equals(stm) && !SELECTED_TIME_OFFSET.equals(stm))
        {
            Exception exc =
                new Exception("TimeController.setSelectedTimeMode: " + stm +
                              " is not a valid selectedTimeMode.");
            exc.printStackTrace();
            return;
        }

        _selectedTimeMode = stm;
    }

    /**
     * Method setUpdateAfterNow
     * @param floatingAfterNow VariableUnitTime
     */
    public void setUpdateAfterNow(VariableUnitTime floatingAfterNow)
    {
        if (floatingAfterNow == null)
        {
            // A null value is refused here. updateRealtime and syncWithMaster call methods on this
            // value without null checks.
            throw new NullPointerException();
        }
        _floatingAfterNow = floatingAfterNow;
    }

    /**
     * Method setUpdateBeforeNow
     * @param floatingBeforeNow VariableUnitTime
     */
    public void setUpdateBeforeNow(VariableUnitTime floatingBeforeNow)
    {
        if (floatingBeforeNow == null)
        {
            throw new NullPointerException();
        }
        _floatingBeforeNow = floatingBeforeNow;
    }

    /**
     * Public method to set whether this TimeController will snap the currentTimeRange to the nearest interval available or not.
     * 
     * @param snapping
     *            true if the current time range should be snapped to the intervals; false otherwise.
     */
    public void setSnapping(boolean snapping)
    {
        _snapping = snapping;

        // if we have just set snapping on, then make sure that our current time range coincides
        // with one of the intervals rather than being somewhere in-between.
        if (_snapping)
        {
            setCurrentTimeRange(getCurrentTimeRange());
        }
    }

    /**
     * Public Accessor to set the boolean that says whether a TimeController should always visit its targets when
     * the current time range is set
     * @param force_visit_targets true if the TimeController should always visit its targets; false if it
     * should only visit them when the current time range changes.
     */
    public void setForceVisitTargets(boolean force_visit_targets)
    {
        _forceVisitTargets = force_visit_targets;
    }

    /**
     * Public access method for the Update command constructor that this TimeController runs on every realtime update.
     * The constructor is only set if it can build a command for this TimeController.
     * 
     * @param c
     *            The Update Command constructor that this TimeController should call whenever it needs to get new data for its components
     */
    public void setUpdateCommandConstructor(Constructor c)
    {
        // make sure the constructor can build a command for us
        try
        {
            // A throwaway command is built with this controller to test the constructor. A null
            // constructor, or one that throws, is logged and the previous constructor is kept.
            Object[] params = new Object[] {this};
            c.newInstance(params);
        }
        catch (Exception e)
        {
            _log.log(RapLogLevel.DVLPR_WARNING, this.getId()
                + ": update command constructor does not appear to be valid.  Not setting");
            LoggerUtils.logStackTrace(_log, e);            
            return;
        }
        _updateCommandConstructor = c;
    }

    /**
     * Public method that sets the period of our update timer task.
     * 
     * @param updateDelay
     *            The period that we want our update task to run at from now on.
     */
    public void setUpdatePeriod(VariableUnitTime updateDelay)
    {
        // if the update period hasn't changed, don't do all the work.
        if (EqualsUtil.nullEquals(_updatePeriod, updateDelay))
        {
            // An equal period returns without rescheduling, so a running task keeps its timing.
            return;
        }

        // make sure the period number is valid.
        if (updateDelay.getMillisecondsValue() < 1)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "TimeController.setUpdatePeriod: invalid update delay of " +
                    updateDelay.getMillisecondsValue() + " (in ms).");
            return;
        }

        // update the period
        _updatePeriod = updateDelay;

        // restart the timertask right away with the new period
        scheduleUpdateTask(
            0,
            _updatePeriod.getMillisecondsValue());
    }

    /**
     * Method setUpdateStartTimeFixed
     * @param fixedStartTime boolean
     */
    public void setUpdateStartTimeFixed(boolean fixedStartTime)
    {
        _isUpdateStartTimeFixed = fixedStartTime;
    }

    /**
     * Public method that forces all of our Visitable targets to change their min/max and current time ranges to the
     * time ranges of our TimeController.
     */
    public void syncTargets()
    {
        // The min/max visit comes first, so targets have the new min/max range before the base
        // class pushes the current range.
        visitWithChangeMinMaxTimeVisitor();
        super.syncTargets();
    }

    /**
     * (Re)sync the passed visitable.  Visitable should be a current target,
     * and should not be added as a target if it is not already (the addTarget
     * method should be used for that purpose.)
     * @param visitable
     */
    public void syncTarget(Visitable visitable)
    {
        visitWithChangeMinMaxTimeVisitor(visitable);
        visitTarget(visitable);
    }

    /**
     * Method updateTimeRanges executes a new update command in realtime mode.
     * Note that this acts as the timer task's run method.
     */
    public void updateTimeRanges()
    {
        // see if we are not in realtime mode at the time this method came to a wake
        if (!isRealTimeMode())
        {
            // The mode is checked at run time because the timer may fire after realtime mode was
            // turned off but before the task was cancelled.
            return;
        }

        // Make sure that _updateCommandConstructor is not null.  If it is set, then use 
        // it to build a new update command and execute it.
        try
        {
            if (_updateCommandConstructor == null)
            {
                _log.log(RapLogLevel.DVLPR_WARNING, this.getId()
                        + ": no update command constructor set.  Not updating in updateTimeRanges");
                return;
            }
            else
            {
                Object[] constructorArgs = new Object[] {this};
                // A new command is built from the constructor on every tick. The constructor takes
                // this controller and the command is run through the JAM wrapped in an
                // HourGlassCommand.
                JadeCommand command =
                    (JadeCommand) _updateCommandConstructor
                            .newInstance(constructorArgs);
                JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
                        new HourGlassCommand(command));
            }
        }
        catch (Exception e)
        {
            LoggerUtils.logStackTrace(_log, e);
        }        
    }

    /**
     * Protected method that actually forces all of the Visitables in our target list to change their minimum and maximum time ranges to the time range of
     * our TimeController (note that this is _ALWAYS_ the current min/max range of this TimeController).
     * 
     */
    protected void visitWithChangeMinMaxTimeVisitor()
    {
        // get our visitor from the refactored method and make sure its not null
        ChangeMinMaxTimeVisitor visitor = makeChangeMinMaxTimeVisitor();
        if (visitor == null)
        {
            return;
        }
        
        // and finally allow all of our targets to accept this new visitor
        visitTargets(visitor);
    }

    /**
     * Protected method that forces the given Visitable to change its minimum and maximum time ranges to the time range of
     * our TimeController.
     * 
     */
    protected void visitWithChangeMinMaxTimeVisitor(Visitable visitable)
    {
        List visitables = new ArrayList();
        visitables.add(visitable);
        visitWithChangeMinMaxTimeVisitor(visitables);
    }

    /**
     * Protected method that forces all of the given Visitables to change their minimum and maximum time ranges to the time range of
     * our TimeController (note that this is _ALWAYS_ the current min/max range of this TimeController).
     * 
     * @param visitables
     *            The list of visitables that this method is supposed to visit.
     */
    protected void visitWithChangeMinMaxTimeVisitor(List visitables)
    {
        // We do nothing in this method if we are handed a null or empty list.
        if (visitables == null || visitables.isEmpty())
        {
            return;
        }

        // get our visitor from the refactored method and make sure its not null
        ChangeMinMaxTimeVisitor visitor = makeChangeMinMaxTimeVisitor();
        if (visitor == null)
        {
            return;
        }
        
        // and finally let each of the visitables accept the visitor
        try
        {
            Visitable visitable = null;
            Iterator i = visitables.iterator();
            while (i.hasNext())
            {
                visitable = (Visitable) i.next();
                if (null == visitable)
                {
                    continue;                    
                }
                visitable.acceptVisitor(visitor);
            }
        }
        catch (Exception e)
        {
            // A failure stops the visits for the rest of the list. It is logged and does not reach
            // the caller.
            _log.log(RapLogLevel.DVLPR_WARNING, "TimeController.visitTargets: could not pause timer: "
                    + e);
        }
    }

    /**
     * Public method that moves the minimum and maximum time range of our controller according to the current
     * time and the realtime settings, and then moves the current time range according to the selected time mode.
     */
    public void updateRealtime()
    {
        // see if we are not in realtime mode at the time this method came to a wake
        if (!isRealTimeMode())
        {
            _log.info("TimeController.updateRealtime: TC '" + getId()
                    + "' is not in realtime mode");
            return;
        }

        // Let interested listeners know that we are starting a realtime update.
        // The finally block makes sure that we inform them when we are done.
        try
        {
            // The starting event goes only to HiResTimeControllerListeners. The finally block
            // guarantees the matching finished event even when the update throws.
            fireRealTimeUpdateEvent(new ControllerEvent(this), true);

            // get the current time of the date so that we have an anchor point
            Date now = JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeManager().getDate();    
            long nowMs = now.getTime();

            // Set our minMax time range according to the new settings.
            // In relative mode, the range goes from the time before now to the time after now.
            // In fixed mode, the range starts at the fixed start time and lasts for the max date range.
            Date startTime = null;
            Date endTime = null;

            if (!isUpdateStartTimeFixed())
            {
                // Relative mode example: with before-now 3 h, after-now 1 h and now 12:00, the
                // min/max range becomes 09:00 to 13:00.
                startTime = new Date(nowMs - getUpdateBeforeNow().getMillisecondsValue());
                endTime = new Date(nowMs + getUpdateAfterNow().getMillisecondsValue());
            }
            else
            {
                // get start time and just set end time according to it
                startTime = getFixedStartTime();
                // Fixed mode keeps the start time and only the width matters, so the window does
                // not move with the clock. Once now passes the end, the range stays where it is.
                endTime = new Date(startTime.getTime() + getMaxDateRange().getMillisecondsValue());
            }    
            JadeTimeRange newMinMaxTimeRange = makeMinMaxRange(startTime, endTime);

            // if we have a minMax time range set already then 
            // we pass the old id on to the new min/max time range
            if (null != getMinMaxTimeRange())
            {
                // The old min/max id is carried over so XML references to it stay valid. Otherwise
                // makeMinMaxRange would name the range "minMaxTimeRange".
                newMinMaxTimeRange.setId(getMinMaxTimeRange().getId());
            }
            // This may move the current range before the realtime shift below is worked out. The
            // shift therefore starts from the range as clamped and snapped by setMinMaxRange.
            setMinMaxRange(newMinMaxTimeRange);

            // Once we have our new range, we need to take the old current time range and get a new one
            JadeTimeRange currentRange = this.getCurrentTimeRange();

            // If we are in fixed mode, then we don't ever allow our current time selection to automatically pan forward in time.
            // Otherwise, move ahead by (nowMillis - old currentTimeRange centroid)
            String selectedTimeMode = getSelectedTimeMode();

            // if we have an offset, then move the currentTimeCentroid.
            long currentTimeOffset = 0;
            if (selectedTimeMode.equals(SELECTED_TIME_OFFSET))
            {
                currentTimeOffset = getSelectedTimeOffset().getMillisecondsValue();
            }

            // now, if we are not in fixed mode, we have to first find the time that we have moved.
            long timeMoved = 0;
            if (!selectedTimeMode.equals(SELECTED_TIME_FIXED))
            {
                // In alwaysNow and offset modes the shift is now minus the old centroid, which
                // puts the new centroid exactly at now, plus any offset. For example, old centroid
                // 11:40, now 12:00 and offset -30 min give a shift of 20 min and a new centroid of
                // 11:30.
                timeMoved = now.getTime() - currentRange.getTimeCentroid().getTime();
            }

            // now that we have the time that we've moved, we have to advance the whole time range
            Date currentStartTime = currentRange.getStartTime();
            Date currentEndTime = currentRange.getEndTime();
            Date newStartTime = new Date(currentStartTime.getTime() + timeMoved + currentTimeOffset);
            Date newEndTime = new Date(currentEndTime.getTime() + timeMoved + currentTimeOffset);
            // make our new current range correctly
            JadeTimeRange newCurrentRange = new JadeTimeRange(newStartTime, newEndTime);

            // Check to make sure this new time range is within the new minmax date range
            long windowMs = 20000; //20 seconds of leeway
            // The 20,000 ms is passed to contains as a tolerance. A current range that overshoots
            // the min/max range by less than that is kept as it is.
            if (!newMinMaxTimeRange.contains(newCurrentRange, windowMs))
            {
                // The new current range lies outside the min/max range, so put it at
                // the start of the min/max range, or at its end if the current range
                // starts after the min/max range.
                Date newCurrentDate = newMinMaxTimeRange.getStartTime();
                if(newCurrentRange.getStartTime().getTime() >
                        newMinMaxTimeRange.getEndTime().getTime())
                    newCurrentDate = newMinMaxTimeRange.getEndTime();
                // An out-of-range current range becomes zero length at the min/max start, or at
                // its end if it started after the end. Its old width is not kept.
                newCurrentRange  = new JadeTimeRange(newCurrentDate, newCurrentDate);    
            }
            // keep the id of the current time range
            newCurrentRange.setId(getCurrentTimeRange().getId());
            // Finally, set the modified current range to be our new current time range.
            setCurrentTimeRange(newCurrentRange);
        }
        catch (Throwable t)
        {
            LoggerUtils.logStackTrace(_log, t);
        }
        finally
        {
            // let everyone know we're done
            fireRealTimeUpdateEvent(new ControllerEvent(this), false);
        }
    }

    /**
     * This method returns a copy of this controller made with the copy constructor.
     * 
     * @param settings The copy settings.
     */
    public Object copy(CopySettings settings)
        throws Exception
    {
        // The settings are not used, so every copy goes through the copy constructor.
        TimeController copy = new TimeController(this);

        return copy;
    }

    /**
     * Method that says if a Controller can perform a copy operation (i.e. set up internal copy()
     * method, etc).
     * @return true if this controller is currently copyable; false otherwise.
     * @see Copyable.isCopyable()
     */
    public boolean isCopyable()
    {
        return true;
    }

    /**
     * @param isSlave boolean
     */
    public void setIsSlave(boolean isSlave)
    {
        if(!setIsSlaveNoop(isSlave))
        {
            return;
        }
        
        if (isSlave())
        {
            // Adopt all of the current master's properties.
            syncWithMaster();
        }
        else
        {
            // clone everything that deals with managing the time ranges so that
            // we no longer share it with the master
            try
            {
                // The settings below may hold the master's own objects after syncWithMaster. Each
                // is cloned so that later changes on either controller stay separate.
                setSelectedTimeOffset((VariableUnitTime)getSelectedTimeOffset().clone());
                setMaxDateRange((VariableUnitTime)getMaxDateRange().clone());
                setUpdateBeforeNow((VariableUnitTime)getUpdateBeforeNow().clone());
                setUpdateAfterNow((VariableUnitTime)getUpdateAfterNow().clone());
                setUpdatePeriod((VariableUnitTime)getUpdatePeriod().clone());
                setFixedStartTime((Date)getFixedStartTime().clone());
                
                JadeTimeRange ourCurrentRange = (JadeTimeRange)getCurrentTimeRange().clone();
                JadeTimeRange ourMinMaxRange = (JadeTimeRange)getMinMaxTimeRange().clone();
                
                setCurrentTimeRange(ourCurrentRange);
                // setMinMaxRange skips the reassignment when the new range equals the stored one.
                // Clearing the field makes it store the clone, so the range is no longer shared
                // with the master.
                _minMaxRange = null; // clear the current minmax range so the clone is always set
                setMinMaxRange(ourMinMaxRange);
            }
            catch(Exception ex)
            {
                // if for some reason we could not clone something, log a warning and continue
                _log.log(RapLogLevel.DVLPR_WARNING, "TimeController.setIsSlave(false): " +
                "could not clone master's time range.");
            }
        }

    }
    
    /**
     * Action that synchronizes the time properties of this
     * controller with its master.
     */
    public void syncWithMaster()
    {
        TimeController master = (TimeController)getMaster();
        
        if ( null == master )
        {
            return;
        }
        
        // don't fire events till we're all done
        delayEvents(true);    
        
        // update our properties
        if( !getSelectedTimeOffset().equals(master.getSelectedTimeOffset()) )
        {
            // The master's own offset object is stored, not a copy. setSelectedTimeOffset also
            // normalizes that object in place.
            setSelectedTimeOffset(master.getSelectedTimeOffset());
        }
        if( !getMaxDateRange().equals(master.getMaxDateRange()) )
        {
            setMaxDateRange(master.getMaxDateRange());
        }
        if( !getUpdateBeforeNow().equals(master.getUpdateBeforeNow()) )
        {
            setUpdateBeforeNow((VariableUnitTime)CopyUtils.cloneNullSafe(master.getUpdateBeforeNow()));
        }
        if( !getUpdateAfterNow().equals(master.getUpdateAfterNow()) )
        {
            setUpdateAfterNow((VariableUnitTime)CopyUtils.cloneNullSafe(master.getUpdateAfterNow()));
        }
        if( !getUpdatePeriod().equals(master.getUpdatePeriod()) )
        {
            setUpdatePeriod(master.getUpdatePeriod());
        }       
        if (!isUpdateStartTimeFixed() == master.isUpdateStartTimeFixed())
        {
        }
        setUpdateStartTimeFixed(master.isUpdateStartTimeFixed());
        if( !getFixedStartTime().equals(master.getFixedStartTime()) )
        {
            setFixedStartTime(master.getFixedStartTime());  
        }        
        if( !getCurrentTimeRange().equals(master.getCurrentTimeRange()) )
        {
            // The current range is set before the min/max range. setMinMaxRange then clamps and
            // snaps it against the master's min/max range and the tick lists recalculated for it.
            setCurrentTimeRange(master.getCurrentTimeRange());
        }
        if( !getMinMaxTimeRange().equals(master.getMinMaxTimeRange()) )
        {
            // setMinMaxRange stores the master's range object itself, so both controllers hold the
            // same instance until setIsSlave(false) clones it.
            setMinMaxRange(master.getMinMaxTimeRange());
        }
        if (getIntervalLengthMillis() != master.getIntervalLengthMillis())
        {
            // The interval lengths are compared and copied as milliseconds, so the master's units
            // are not carried over.
            setIntervalLength(master.getIntervalLengthMillis());
        }
        if (getMajorTickIntervalLengthMillis() !=
            master.getMajorTickIntervalLengthMillis())
        {
            setMajorTickIntervalLength(master.getMajorTickIntervalLengthMillis());
        }
        if (!getDisplayTimeZone().equals( master.getDisplayTimeZone()))
        {
            setDisplayTimeZone(master.getDisplayTimeZone());
        }
         
        // done
        delayEvents(false);  
        fireDelayedEvents();
    }
    
     /**
     * Tell the receiver that a Visitable has been added to the tree that
     * is authoratative to the listener.  This implementation tries to add the
     * source of the event as a target.  If it is already a target, this
     * controller sets itself as a listener to the added visitable and visits it.
     * @param e The event to interrogate.
     */
    public void visitableAdded(VisitableEvent e)
    {
        // The source of the event is the parent of the added visitable.
        Visitable parent = (Visitable)e.getSource();
        // The event source is the parent. If it is already a target, only the added child is
        // listened to and visited with both visitors.
        if (!addTarget(parent))
        {
            // not added, so listen to and visit the added visitable
            e.getVisitable().addVisitableListener(this);
            visitWithChangeMinMaxTimeVisitor(e.getVisitable());            
            visitTarget(e.getVisitable());
        }
    }   
    
    //-------------------------------------------------------------------------
    // TimeControllerListener delegates
    //-------------------------------------------------------------------------
    /**
     * If this <code>TimeController</code> is a slave, then we take any action
     * necessary to synch up.
     * @param e The ControllerEvent denoting the change.
     */
    public void modeChanged(ControllerEvent e)
    {
        // Any change on the master triggers a full syncWithMaster and not just the one property
        // that changed.
        if (isSlave())
        {
            syncWithMaster();
        }
    }

    /**
     * If this <code>TimeController</code> is a slave, then we take any action
     * necessary to synch up.
     * @param e <code>ControllerEvent</code> representing the change in state.
     */
    public void currentTimeRangeChanged(ControllerEvent e)
    {
        if (isSlave())
        {
            syncWithMaster();
        }
    }

    /**
     * If this <code>TimeController</code> is a slave, then we take any action
     * necessary to synch up.
     * @param e The ControllerEvent denoting the change.
     */
    public void minMaxTimeRangeChanged(ControllerEvent e)
    {
        if (isSlave())
        {
            syncWithMaster();
        }
    }

    /**
     * If this <code>TimeController</code> is a slave, then we take any action
     * necessary to synch up.
     * @param e The ControllerEvent denoting the change.
     */
    public void displayTimeZoneChanged(ControllerEvent e)
    {
        if (isSlave())
        {
            syncWithMaster();
        }
    }

    //------------------------------------------------------------------------
    // Event firing methods
    //------------------------------------------------------------------------

    /**
     * Public accessor that informs all of our listeners that this TimeController is starting or has finished a realtime update.
     */
    public void fireRealTimeUpdateEvent(ControllerEvent event, boolean starting)
    {
        // check delays
        if (eventsDelayed())
        {
            delayEvent("fireRealTimeUpdateEvent", event);
            return;
        }

        // go through each listener
        Iterator listerIter = getControllerListeners().iterator();
        while (listerIter.hasNext())
        {
            TimeControllerListener lister = (TimeControllerListener)listerIter
                    .next();
            // Only HiResTimeControllerListeners receive realtime update notices, and other
            // listeners are skipped.
            if (lister instanceof HiResTimeControllerListener)
            {
                ((HiResTimeControllerListener) lister).realTimeUpdate(event,
                        starting);
            }
        }
    }

    /**
     * Public accessor that informs all of our listeners that this TimeController has changed it current time range.
     * @param event
     */
    public void fireCurrentTimeChangedEvent(ControllerEvent event)
    {
        // check delays
        if (eventsDelayed())
        {
            delayEvent("fireCurrentTimeChangedEvent", event);
            return;
        }

        // go through each listener
        Iterator listerIter = getControllerListeners().iterator();
        while (listerIter.hasNext())
        {
            TimeControllerListener lister = (TimeControllerListener)listerIter.next();
            lister.currentTimeRangeChanged(event);
        }
    }

    /**
     * Public access method for informing all of our listeners that this TimeController has changed its display on time zones
     * @param event
     */
    public void fireDisplayTimeZoneChanged(ControllerEvent event)
    {
        // check delays
        if (eventsDelayed())
        {
            delayEvent("fireDisplayTimeZoneChanged", event);
            return;
        } 

        // go through each listener
        Iterator listenerIter = getControllerListeners().iterator();
        while (listenerIter.hasNext())
        {
            TimeControllerListener listener = (TimeControllerListener)listenerIter.next();
            listener.displayTimeZoneChanged(event);            
        }
    }

    /**
     * Public accessor that informs all of our listeners that this TimeController has changed the interval length
     * @param event
     */
    public void fireIntervalLengthChangedEvent(ControllerEvent event)
    {
        // check delays        
        if (eventsDelayed())
        {
            delayEvent("fireIntervalLengthChangedEvent", event);
            return;
        }

        // go through each listener
        Iterator listerIter = getControllerListeners().iterator();
        while (listerIter.hasNext())
        {
            TimeControllerListener lister = (TimeControllerListener)listerIter.next();
            // Listeners that are not HiResTimeControllerListeners get minMaxTimeRangeChanged for
            // interval length changes.
            if (lister instanceof HiResTimeControllerListener)
            {
                ((HiResTimeControllerListener)lister).intervalLengthChanged(event);
            }
            else
            {
                lister.minMaxTimeRangeChanged(event);
            }
        }
    }

    /**
     * Public accessor that informs all of our listeners that this TimeController has changed the major interval length
     * 
     * @param event
     */
    public void fireMajorTickIntervalChangedEvent(ControllerEvent event)
    {
        // check delays
        if (eventsDelayed())
        {
            delayEvent("fireMajorTickIntervalChangedEvent", event);
            return;
        }
        
        // go through each listener
        Iterator listenerIter = getControllerListeners().iterator();
        while (listenerIter.hasNext())
        {
            TimeControllerListener listener = (TimeControllerListener)listenerIter.next();
            // Listeners that are not HiResTimeControllerListeners get minMaxTimeRangeChanged for
            // major tick changes.
            if (listener instanceof HiResTimeControllerListener)
            {
                ((HiResTimeControllerListener)listener).majorTickIntervalLengthChanged(event);
            }
            else
            {
                listener.minMaxTimeRangeChanged(event);
            }
        }
    }

    /**
     * Public accessor that informs all of our listeners that this TimeController has change it min and max range.
     * @param event
     */
    public void fireMinMaxTimeChangedEvent(ControllerEvent event)
    {
        if (eventsDelayed())
        {
            delayEvent("fireMinMaxTimeChangedEvent", event);
            return;
        }

        // go through each listener
        Iterator listerIter = getControllerListeners().iterator();
        while (listerIter.hasNext())
        {
            TimeControllerListener lister = (TimeControllerListener)listerIter.next();
            lister.minMaxTimeRangeChanged(event);
        }
    }

    /**
     * Public accessor that informs all of our listeners that this TimeController has switched its mode from realtime to archive and vice-versa.
     * @param event
     */
    public void fireModeChangedEvent(ControllerEvent event)
    {
        // check delays
        if (eventsDelayed())
        {
            delayEvent("fireModeChangedEvent", event);
            return;
        }

        // go through each listener
        Iterator listerIter = getControllerListeners().iterator();
        while (listerIter.hasNext())
        {
            TimeControllerListener lister = (TimeControllerListener)listerIter.next();
            lister.modeChanged(event);
        }
    }

    //------------------------------------------------------------------------------------------------
    // Private timer task class
    //------------------------------------------------------------------------------------------------

    /**
     * Private extension of TimerTask that calls our updateTimeRanges method.
     * 
     * 
     */
    private class UpdateTimerTask
            extends TimerTask
    {
        public UpdateTimerTask()
        {
            super();
        }

        public void run()
        {
            // Exceptions are caught inside run so they do not escape into the timer thread. An
            // uncaught exception there would stop the java.util.Timer and every later update.
            try
            {
                updateTimeRanges();
            }
            catch (Exception e)
            {
                LoggerUtils.logStackTrace(_log, e);
            }
        }
    }

}
