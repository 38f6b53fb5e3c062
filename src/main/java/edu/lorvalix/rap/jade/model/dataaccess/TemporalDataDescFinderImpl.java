package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Date;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Estimates the availability of TemporalData by splitting a time range
 * into DataDescs at a fixed minute interval.  When overlapping intervals
 * are enabled, each interval is advanced by a fraction of its length given
 * by the number of periods per interval.
 */
 public class TemporalDataDescFinderImpl extends DataDescFinder implements TemporalDataDescFinder  {

    private static final Logger _log = Logger.getLogger(TemporalDataDescFinderImpl.class.getName());

    public static final String TIMERANGE_ID_ATTRIBUTE = "timeRangeId";
    public static final String INTERVAL_XML_ATTRIBUTE = "intervalInMins";
    public static final String OVERLAPPING_INTERVALS_ATTR = "overlappingIntervals";
    public static final String NUM_PERIODS_PER_INTERVAL_ATTR = "numPeriodsPerInterval";
    public static final String NAME_XML_ATTRIBUTE = "name";
    public static final String MODE_ATTRIBUTE = "mode";

    /**
     * Default range is one hour either side of now. For example, a JAM time of 12:00 gives 11:00
     * to 13:00.
     */
    private static long DEFAULT_SECONDS_BEFORE_NOW = 60*60;
    private static long DEFAULT_SECONDS_AFTER_NOW = 60*60;

    /**
     * This initializer runs for every instance, including those constructed with an explicit
     * range, so a JAM must be reachable whenever this class is instantiated.
     */
    private JadeTimeRange _timeRange = makeDefaultTimeRange();
    private int _intervalInMins = 15;

    private boolean _overlappingIntervals = false;
    private int _numPeriodsPerInterval = 4;

    public TemporalDataDescFinderImpl() {
  }  

    /** Construct with the time range from which this DataDescFinder will extract DataDescImpls 
    and the minute interval at which new DataDescImpls will be created. */
    public TemporalDataDescFinderImpl(JadeTimeRange timeRange, int intervalInMinutes) {
        super();
        _timeRange = timeRange;
        if (intervalInMinutes < 1) {
            throw new IllegalArgumentException("Cannot have an interval of less than one minute");
        }
        _intervalInMins = intervalInMinutes;
    }

    /** Construct with the time range from which this DataDescFinder will extract DataDescImpls,
    the minute interval of each DataDescImpl and the number of overlapping periods per interval. */
    public TemporalDataDescFinderImpl(JadeTimeRange timeRange, int intervalInMinutes, int numPeriodsPerInterval) {
        // Overlapping defaults to false, so setOverlappingIntervals(true) always changes state
        // here and triggers revalidation.
        this(timeRange, intervalInMinutes);
        setOverlappingIntervals(true);
        setNumPeriodsPerInterval(numPeriodsPerInterval);
    }

    /**
     * The copy shares this finder's JadeTimeRange instance. _timeRange and _intervalInMins are
     * assigned directly, bypassing setTimeRange() and setInterval() and their revalidation, and
     * the two setters run between setIgnoreLoad(true) and setIgnoreLoad(false).
     */
    public Object copy(CopySettings copySettings) throws Exception {
        TemporalDataDescFinderImpl newFinder = (TemporalDataDescFinderImpl)super.copy(copySettings);
        newFinder.setIgnoreLoad(true);
        newFinder._timeRange = _timeRange;
        newFinder._intervalInMins = _intervalInMins;
        newFinder.setOverlappingIntervals(this.isOverlappingPeriods());
        newFinder.setNumPeriodsPerInterval(this.getNumPeriodsPerInterval());
        newFinder.setIgnoreLoad(false);
        return newFinder;
    }
     
    protected Class getCompatibleDataDescClass() {
        return TemporalDataDesc.class;
    }

    /** Implements factory method which creates a DataDescFinderHelperIF for
        a specific class of DataDesc */
    public DataDescFinderHelperIF getFinderHelper() {
        return new TemporalDataDescFinderImplHelper(this);
    }

    /** Return the interval between the startTime of successive
        TemporalDataDescs in minutes. */
    public int getInterval() {
        return _intervalInMins;
    }
    
    public int getNumPeriodsPerInterval() {
        return _numPeriodsPerInterval;
    }
    
    public JadeTimeRange getTimeRange() {
        return _timeRange;
    }

    protected boolean isFinderAttributesValid() {
        return true;
    }

    public boolean isOverlappingPeriods() {
        return _overlappingIntervals;
    }
 
    /**
     * Resolve references to external objects based on IDs specified in a given XML element.
     * @param element The XML element defining the object.
     * @param aReferencedObjects A HashMap containing pre-registered references to all objects
     * whose IDs are mapped to the objects themselves.
     */
    public void resolveXMLObjectRefs(Element element, Map aReferencedObjects) throws Exception {
        super.resolveXMLObjectRefs(element, aReferencedObjects);
        // Every setter call below runs in the ignore-load state. Each exit path must call
        // revertLoadingState().
        setIgnoreLoad(true);
        Attribute intAttr = element.getAttribute(INTERVAL_XML_ATTRIBUTE);
        if (intAttr != null) {
            try {
                // A bad interval value is only logged and the current interval is kept. Bad
                // numPeriodsPerInterval or overlappingIntervals values throw out of this method.
                int interval = intAttr.getIntValue();
                setInterval(interval);
            }
            catch (Exception e) {
                LoggerUtils.logStackTrace(_log,e);
            }
        }
        try {
        Attribute numTmpPeriodsAttr = element.getAttribute(NUM_PERIODS_PER_INTERVAL_ATTR);
        if (numTmpPeriodsAttr != null) {
            int numTemporalPeriods = numTmpPeriodsAttr.getIntValue();
            setNumPeriodsPerInterval(numTemporalPeriods);
        }
        Attribute overlappingIntervalsAttr = element.getAttribute(OVERLAPPING_INTERVALS_ATTR);
        if (overlappingIntervalsAttr != null) {
            boolean overlappingIntervals = overlappingIntervalsAttr.getBooleanValue();
            setOverlappingIntervals(overlappingIntervals);
        }
        }
        catch (Exception e) {
            revertLoadingState();
            throw e;
        }

        JadeTimeRange timeRange = (JadeTimeRange) ReferencedObjectUtils.resolveReferencedObject(element, 
                                                     TIMERANGE_ID_ATTRIBUTE, aReferencedObjects); 
        if (null == timeRange) {
            // Revert before throwing so the finder does not stay in the loading state.
            revertLoadingState();
            throw new InvalidXMLException("No TimeRange available for TemporalDataDescFinderImpl " + getId());
        }
        setTimeRange(timeRange);
        revertLoadingState();
    }

    /** Returns an element representing an XML configuration of this object.
     * The resultant XML element will have a 'guts' structure, defined by calling
     * toXML(Map) of ancestor class <code>DataDescFinder</code>.  
     *
     * <p>The following attributes are added to it:
     * <ul>
     * <li>intervalInMins is simply an integer.</li>
     * <li>overlappingIntervals is a boolean.</li>
     * <li>numPeriodsPerInterval is simply an integer.</li>
     * <li>timeRangeId refers to the JadeTimeRange of this finder.</li>
     * </ul> 
     * </p>
     * 
     * @param objectsReferencedMap A map of all the objects (which are to be represented
     * in the XML) mapped to their respective JAMObjectRef for this XML element.
     * @return XML representation of this object as defined above.
     */
    public Element toXML(Map objectsReferencedMap) {
        Element rootElem = super.toXML(objectsReferencedMap);
        if (null == rootElem) {
            return null;
        }       
        // Only the interval, the overlap flag, the period count and the time range reference are written.
        rootElem.setAttribute(INTERVAL_XML_ATTRIBUTE, Integer.toString(getInterval()));
        rootElem.setAttribute(NUM_PERIODS_PER_INTERVAL_ATTR, Integer.toString(getNumPeriodsPerInterval()));
        rootElem.setAttribute(OVERLAPPING_INTERVALS_ATTR, Boolean.toString(isOverlappingPeriods()));
        
        if (null != getTimeRange()) {
            rootElem =  JadeXMLUtils.setAttributeOrContent(
                                   rootElem, getTimeRange(), 
                                   TIMERANGE_ID_ATTRIBUTE, getJAMId());
        }
        return rootElem;
    }

    /**
     * Zero is accepted here, although the two-argument constructor requires at least one minute.
     * With zero and no overlap, the helper yields a single DataDesc spanning the whole time range.
     */
    public void setInterval(int intervalInMins) {
        if (intervalInMins < 0) {
            throw new IllegalArgumentException("Cannot have an interval of less than zero minutes");
        }
        _intervalInMins = intervalInMins;
        revalidateAvailDataDescs();
    }

    public void setNumPeriodsPerInterval(int numPeriodsInEachInterval) {
        _numPeriodsPerInterval = numPeriodsInEachInterval;
    }
    
    /**
     * Revalidation only happens on an actual change, so setting the same value twice costs
     * nothing.
     */
    public void setOverlappingIntervals(boolean overlapping) {
        if (overlapping != _overlappingIntervals) {
            _overlappingIntervals = overlapping;
            revalidateAvailDataDescs();
        }
    }

    /** Set the time range from which this DataDescFinder will extract 
    temporal DataDescImpls.  */
    public void setTimeRange(JadeTimeRange timeRange) {
        // A null range is rejected before assignment, so _timeRange never becomes null through
        // this setter.
        if (timeRange == null) {
            throw new NullPointerException("Cannot pass null to in TemporalDataDescFinderImpl.setTimeRange()");
        }
        _timeRange = timeRange;
        revalidateAvailDataDescs();
    }

    /**
     * Reads the current time from the JAM time manager, not the system clock.
     */
    protected static JadeTimeRange makeDefaultTimeRange() {
        Date currentTime = JAMLocator.getJAMLocator().getJAM(null).getTimeManager().getDate();
        return new JadeTimeRange(
                new Date(currentTime.getTime() - DEFAULT_SECONDS_BEFORE_NOW*1000),
                new Date(currentTime.getTime() + DEFAULT_SECONDS_AFTER_NOW*1000));
    }
}
