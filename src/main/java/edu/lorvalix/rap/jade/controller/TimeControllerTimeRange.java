package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.util.Interval;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class extends the JadeTimeRange and encapsulates the data specific to a TimeController
 * like the major and minor tick intervals and whether the start or end of the range is "fixed".
 */
public class TimeControllerTimeRange extends JadeTimeRange
{
	/**
	 * Element name this class is registered under; getXMLElementName still writes the
	 * JadeTimeRange name.
	 */
	public static final String TIME_CONTROLLER_TIME_RANGE_ELEM = "TimeControllerTimeRange";
	public static final String FIXED_ATTRIBUTE = "fixed";

	private boolean _startFixed = false;
	private boolean _endFixed = false;
	private List<Date> _minorTickIntervals = new ArrayList<Date>();
	/**
	 * Stays at fifteen minutes unless resolveXMLObjectRefs finds a VariableUnitTime bound to the
	 * MinorTickInterval id.
	 */
	private long _minorTickIntervalLength = TimeUtils.FIFTEEN_MINUTES_IN_MS;	// default of fifteen minutes
	private List<Date> _majorTickIntervals = new ArrayList<Date>(); 
	private long _majorTickIntervalLength = TimeUtils.ONE_HOUR_IN_MS;		// default of one hour


	public String getXMLElementName()
	{
		// Although this is an extension of JadeTimeRange, we use the JadeTimeRange
		// xml element name.
		
		return("JadeTimeRange");
	}

	public void resolveXMLObjectRefs(final Element element, final Map bucket) throws Exception
	{
		super.resolveXMLObjectRefs(element, bucket);	// handles the start and end times

		
		// A missing element, a missing id, or an id bound to anything other than a
		// VariableUnitTime leaves the default length unchanged.
		Element minorTickElem = element.getChild("MinorTickInterval");
		if(minorTickElem != null)
		{
			String id = minorTickElem.getAttributeValue("id");
			if(id != null)
			{
				Object minTickObj = bucket.get(id);
				if((minTickObj != null) && (minTickObj instanceof VariableUnitTime))
				{
					VariableUnitTime minTickTime = (VariableUnitTime)minTickObj;
					_minorTickIntervalLength = minTickTime.getMillisecondsValue();
				}
			}
		}
		Element majorTickElem = element.getChild("MajorTickInterval");
		if(majorTickElem != null)
		{
			String id = majorTickElem.getAttributeValue("id");
			if(id != null)
			{
				Object majTickObj = bucket.get(id);
				if((majTickObj != null) && (majTickObj instanceof VariableUnitTime))
				{
					VariableUnitTime majTickTime = (VariableUnitTime)majTickObj;
					_majorTickIntervalLength = majTickTime.getMillisecondsValue();
				}
			}
		}
	}
		
	/**
	 * as part of the parsing of a JadeTimeRange from XML, we must override this method
	 * to extract the "fixed" Attribute on this class so that we honor the user's setting
	 * on whether the TimeController keeps the start and/or end times the same when a new TimeRange is set.
	 * If an element is missing, we are to assume that the range is not fixed
	 * An element is assumed to be fixed if there is no value to the attribute (we'll treat this
	 * as something like: <em>fixed=""</em>), if the attribute is " ", or if "true" (in any case).
	 * All other attribute values will be assumed to be false (not fixed) 
	 */
	public void setDatesFromElement(Element element, boolean isStartTime, final Date nowToUse)
		throws Exception
	{
		
		super.setDatesFromElement(element, isStartTime, nowToUse);
		
		Attribute fixedAttr = element.getAttribute(FIXED_ATTRIBUTE);
		boolean isFixed = false;
		if(fixedAttr != null)
		{
			// If the value is null, we will assume it is fixed. If it exists, it must be the
			// string "true" in any case. We are treating: fixed="", fixed=" ", and fixed="true" as equivalent
			String fixedValue = fixedAttr.getValue();
			if		(fixedValue == null)			isFixed = true;
			else if (fixedValue.length() == 0)		isFixed = true;
			else if (fixedValue.equalsIgnoreCase(" "))	isFixed = true;
			else									isFixed = fixedValue.equalsIgnoreCase("true");
		}
		
		// Only the flag for the side being parsed is written, so the start and end elements each
		// set their own flag.
		if(isStartTime)	_startFixed = isFixed;
		else			_endFixed = isFixed;
	}

	
	/**
	 * is this range's start time specifically "fixed" ie. the start time can't be changed.
	 */
	public boolean isStartFixed()
	{
		return _startFixed;
	}
	 
	/**
	 * is this range's end time specifically "fixed" ie. the end time can't be changed.
	 */
	public boolean isEndFixed()
	{
		return _endFixed;
	}
	
	/**
	 * return a list of Dates that mark the start of the tick marks
	 * at some pre-defined interval, eg. if we will display minor ticks
	 * every 15 minutes, then this array will have the Dates that mark
	 * the start points of those.
	 * If both arguments are null, the stored minor tick list is returned.
	 * If only intervalLength is null, then use the default minor interval length defined
	 * in the class. If passed a non-null, then calculate the tick intervals
	 * based on that length.
	 *  
	 *  @param intervalLength if null, use the default minor interval length
	 *   or else the length to build the interval from
	 *  @param autoAdjustAllowed in the event we would end up with too many intervals,
	 *   then this method would adjust the length to have fewer tick marks.
	 */
	public List<Date> getIntervals(Long intervalLength, Boolean autoAdjustAllowed)
	{
		if((intervalLength == null) && (autoAdjustAllowed == null))
			return Collections.unmodifiableList(_minorTickIntervals);

		// A null flag on its own means no auto-adjust, and a null length alone falls back to the
		// stored minor length.
		if(autoAdjustAllowed == null)	autoAdjustAllowed = false;
		if(intervalLength == null)		intervalLength = _minorTickIntervalLength;

		return calcIntervals(intervalLength, autoAdjustAllowed);		 
	}

	/**
	 * build the list of interval start Dates between the start and end times of this range.
	 */
	private List<Date> calcIntervals(long intervalLength, boolean autoAdjustAllowed)
	{
		List<Date> intervals = new ArrayList<Date>();
		
		if(autoAdjustAllowed)
		{
			double msRange = (double)(getEndTime().getTime() - getStartTime().getTime());
			// This keeps the count near 100 ticks. For example, a 10-day range (864,000,000 ms) at
			// 15-minute ticks gives 960, so the length becomes 8,640,000 ms, rounded up by
			// Interval.roundUp.
			if((msRange / intervalLength) > 100.0)
			{
				double hundredthInterval = msRange / 100.0;
				intervalLength = (long)Interval.roundUp(hundredthInterval);
			}
		}
		
		GregorianCalendar startTime = new GregorianCalendar();
		GregorianCalendar monthTime = new GregorianCalendar();
		startTime.setTime(getStartTime());
		// Zeroing the seconds moves the start back to the whole minute before the boundary
		// alignment below.
		startTime.set(GregorianCalendar.SECOND, 0);
		
		long millisInDay = TimeUtils.ONE_DAY_IN_MS;
		long millisInWeek = millisInDay * 7L;
		boolean intervalIsMonthly = false;
		int previousMonth = 0;
		int currentMonth = 0;
		
		// Anything 27 days or longer is replaced by the day count of the start's month, e.g. 30
		// days for a start in April.
		if(intervalLength >= millisInDay * 27L)	// set for intervals of about a month or more
		{
			// if the interval length is a month or bigger, then we will treat this as a special case
			// because different months have different numbers of days
			intervalIsMonthly = true;
			previousMonth = startTime.get(GregorianCalendar.MONTH);
			intervalLength = startTime.getActualMaximum(GregorianCalendar.DAY_OF_MONTH) * millisInDay;
		}
		else
			intervalIsMonthly = false;
		
		// A zero length, such as a caller passing 0 with auto-adjust off, would divide by zero and
		// never advance the loop.
		if(intervalLength == 0)	return intervals;	// prevent divide by zero		
		long nextInterval = 0;
		// Boundaries are multiples of intervalLength in epoch milliseconds, not local clock times.
		// For example, one-hour ticks fall on whole UTC hours.
		if((startTime.getTimeInMillis() % intervalLength) == 0)
		{
			// the start time is already on its own range boundary
			nextInterval = startTime.getTimeInMillis();
		}
		else
		{
			// round up to the next multiple of intervalLength since the passed-in start time might not
			// fall evenly on a multiple
			long roundDownTime = (startTime.getTimeInMillis() / intervalLength) * intervalLength;
			nextInterval = roundDownTime + intervalLength;
		}
		
		long endMillis = getEndTime().getTime();
		long monthChangeMillis = 0;
		// The end time itself is never a tick, and an end at or before the first boundary gives an
		// empty list.
		for(;nextInterval < endMillis; nextInterval += intervalLength)
		{
			// When a tick lands in a new month, the step becomes that month's day count in ms.
			if(intervalIsMonthly)
			{
				monthTime.setTimeInMillis(nextInterval);
				currentMonth = monthTime.get(GregorianCalendar.MONTH);
				if(previousMonth != currentMonth)
				{
					previousMonth = currentMonth;
					monthChangeMillis = millisInDay * monthTime.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
					intervalLength = monthChangeMillis;
				}
			}
			intervals.add(new Date(nextInterval));
		}		
		return intervals;
	}
	
}
