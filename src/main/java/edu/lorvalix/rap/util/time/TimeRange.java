package edu.lorvalix.rap.util.time;

import java.util.Date;

/**
 * This class represents a period of time that is bounded by two dates. Internally, use the Date class to specify each
 * boundary in milliseconds. START or END may be used to specify one boundary or the other.
 * 
 */

public class TimeRange implements Comparable
{
    /** A value of START may be used to specify the start boundary. */

    public final static int START = 0;

    /** A value of END may be used to specify the end boundary. */

    public final static int END = 1;

    /** used to specify the start and end boundaries. */
    public enum Boundary
    {
        /**
         * Names the same two boundaries as the START and END int constants.
         */
        START, END;
    }

    /**
     * The two calls to new Date() can differ by a millisecond, but start never comes after end.
     */
    private Date start = new Date();
    private Date end = new Date();


    // Constructors
    /** Creates an TimeRange object with start and end set to the current time. */
    public TimeRange()
    {
        super();
    }


    /**
     * Creates an TimeRange object based upon the number of hours passed in. The start and end represent the number of
     * hours before and after now.
     * 
     * @param numHoursBeforeNow
     *            must be a positive number.
     * @param numHoursAfterNow
     *            must be a positive number.
     */
    public TimeRange(float numHoursBeforeNow, float numHoursAfterNow)
    {
        // The float values are widened to double so both constructors share one path.
        this((double) numHoursBeforeNow, (double) numHoursAfterNow);
    }


    /**
     * Creates an TimeRange object based upon the number of hours passed in. The start and end represent the number of
     * hours before and after now.
     * 
     * @param numHoursBeforeNow
     *            must be a positive number.
     * @param numHoursAfterNow
     *            must be a positive number.
     */
    public TimeRange(double numHoursBeforeNow, double numHoursAfterNow)
    {
        super();
        // Zero hours is accepted; only negative values are rejected.
        if (numHoursBeforeNow < 0 || numHoursAfterNow < 0)
            throw new IllegalArgumentException("numHoursBeforeNow and numHoursAfterNow must be positive integers");
        Date now = new Date();
        // 3.6e6 ms per hour, truncated to whole milliseconds: 1.5 hours gives 5,400,000 ms.
        Date beforeNow = new Date(now.getTime() - (long) (TimeUtils.ONE_HOUR_IN_MS * numHoursBeforeNow));
        Date afterNow = new Date(now.getTime() + (long) (TimeUtils.ONE_HOUR_IN_MS * numHoursAfterNow));
        this.setStartTime(beforeNow);
        this.setEndTime(afterNow);
    }


    /**
     * Creates an TimeRange object based upon the start and end dates given as arguments.
     * 
     * @param start
     *            represents the starting time, must be non-zero, endTime must be greater than or equal to start time.
     * @param end
     *            represents the starting time, must be non-zero, endTime must be greater than or equal to start time.
     */
    public TimeRange(Date start, Date end)
    {
        super();
        if (start == null || end == null)
        {
            throw new NullPointerException("Cannot create TimeRange with a null  start or end in TimeRange().");
        }
        // Equal start and end are allowed and give a zero-length range.
        if (start.getTime() > end.getTime())
            throw new IllegalArgumentException("Cannot create TimeRange with startTime  > endTime in TimeRange(). " + "start=" + start.getTime() + ", end=" + end.getTime());
        // The given Date objects are stored as they are, so changing them later changes this
        // range.
        this.start = start;
        this.end = end;
    }


    /** Creates a copy of the TimeRange object. */
    public TimeRange(TimeRange copy)
    {
        super();
        if (copy == null)
        {
            throw new NullPointerException("Cannot create TimeRange with a null  copy in TimeRange( TimeRange ).");
        }

        // Cloned so the copy and the source do not share mutable Date objects.
        this.start = (Date) copy.getStartTime().clone();
        this.end = (Date) copy.getEndTime().clone();
    }


    public Object clone()
    {
        return new TimeRange(this);
    }


    /**
     * Returns true if this time period is completely after the passed time range.
     * 
     * @param tr
     *            represents the time range.
     */
    public boolean after(TimeRange tr)
    {
        // Strict comparison: a range ending at exactly this start is not before it, so touching
        // ranges still intersect.
        if (start.getTime() > tr.getEndTime().getTime())
            return true;
        return false;
    }


    /**
     * Returns true if this time period is completely after the passed date.
     * 
     * @param d
     *            represents the date.
     */
    public boolean after(Date d)
    {
        // Inclusive: a date equal to start makes this true, and contains(Date) also returns true
        // for that date.
        if (d.getTime() <= start.getTime())
            return true;
        return false;
    }


    /**
     * Returns true if this time range is completely before the passed time range.
     * 
     * @param tr
     *            represents the time range.
     */
    public boolean before(TimeRange tr)
    {
        if (end.getTime() < tr.getStartTime().getTime())
            return true;
        return false;
    }


    /**
     * Returns true if this time range is completely before the passed date.
     * 
     * @param d
     *            represents the date.
     */
    public boolean before(Date d)
    {
        // Inclusive: a date equal to end makes this true.
        if (d.getTime() >= end.getTime())
            return true;
        return false;
    }


    /** This method allows sorting of the TimeRange on the start dates. */
    public int compareTo(Object obj)
    {
        // Only the start times are compared, so a result of 0 does not mean equals() is true.
        if (obj == null)
        {
            throw new IllegalArgumentException("Cannot compare null to a TimeRange in TimeRange.compareTo() ");
        }
        if (!(obj instanceof TimeRange))
        {
            throw new IllegalArgumentException("Cannot compare an object of type " + obj.getClass().getName()
                                               + " to TimeRange in TimeRange.compareTo().");
        }
        TimeRange tr = (TimeRange) obj;
        if (start.getTime() < tr.getStartTime().getTime())
            return -1;
        else if (start.getTime() == tr.getStartTime().getTime())
            return 0;
        else
            return 1;
    }


    /**
     * Returns true if this time range is contained within the passed time range.
     * 
     * @param t
     *            represents the time range.
     */
    public boolean containedBy(TimeRange t)
    {

        if (t.getStartTime().getTime() <= start.getTime() && t.getEndTime().getTime() >= end.getTime())
            return true;
        return false;
    }


    /**
     * Returns true if this time range contains the passed date.
     * 
     * @param d
     *            represents the date.
     */
    public boolean contains(Date d)
    {
        if (d.getTime() >= start.getTime() && d.getTime() <= end.getTime())
            return true;
        return false;
    }


    /**
     * Returns true if this time range contains the passed time period.
     * 
     * @param tr
     *            represents the time range.
     */
    public boolean contains(TimeRange tr)
    {
        if (start.getTime() <= tr.getStartTime().getTime() && end.getTime() >= tr.getEndTime().getTime())
            return true;
        return false;
    }


    /**
     * Returns true if this time range contains the passed time range, given a window in ms.
     * 
     * @param tr
     *            represents the time range.
     * @param windowMs
     *            the allowed window of time to detect containship.
     */
    public boolean contains(TimeRange tr, long windowMs)
    {
        // The window widens this range on both sides. With windowMs 1000, a range of 10:00:00 to
        // 11:00:00 contains 09:59:59.5 to 11:00:01.
        return this.getStartTime().getTime() - windowMs <= tr.getStartTime().getTime()
               && this.getEndTime().getTime() + windowMs >= tr.getEndTime().getTime();
    }


    /**
     * Compute the time duration of this time range.
     * 
     * @return the time duration in milliseconds.
     */
    public long getDuration()
    {
        return end.getTime() - start.getTime();
    }


    /**
     * Compute the end date of this time range.
     * 
     * @return the end date.
     */
    public Date getEndTime()
    {
        return end;
    }


    /**
     * Compute the start date of this time range.
     * 
     * @return the start date.
     */
    public Date getStartTime()
    {
        return start;
    }


    /**
     * Compute the time centroid of this time range.
     * 
     * @return the time centroid.
     */
    public Date getTimeCentroid()
    {
        // Half the duration is added to start, and integer division truncates: start 0 and end 3
        // give 1.
        return new Date(start.getTime() + (end.getTime() - start.getTime()) / 2);
    }


    /**
     * Returns a TimeRange permeter that represents the time range when this TimeRange overlaps the range passed in. If
     * they do not overlap at all, a null is returned
     * 
     * @param tr
     *            represents the time range.
     */
    public TimeRange intersect(TimeRange tr)
    {
        // Only disjoint ranges return null; ranges that touch at one instant give a zero-length
        // result.
        if (this.before(tr) || this.after(tr))
            return null;
        else
        {
            Date newStart = new Date();
            // The later of the two starts.
            if (start.getTime() >= tr.getStartTime().getTime())
                newStart.setTime(start.getTime());
            else
                newStart.setTime(tr.getStartTime().getTime());

            Date newEnd = new Date();
            // The earlier of the two ends; since the ranges are not disjoint, the result keeps
            // start no later than end.
            if (end.getTime() <= tr.getEndTime().getTime())
                newEnd.setTime(end.getTime());
            else
                newEnd.setTime(tr.getEndTime().getTime());

            return new TimeRange(newStart, newEnd);
        }
    }


    /**
     * Returns true if this time range overlaps in part with the passed time range.
     * 
     * @param tr
     *            represents the time range.
     */
    public boolean overlaps(TimeRange tr)
    {
        TimeRange intersection = intersect(tr);
        if (intersection == null)
            return false;
        else
            return true;
    }


    /**
     * Specify the end date of this time range.
     * 
     * @param value
     *            must be a valid date, end time must be greater than or equal to the start time.
     */
    public void setEndTime(Date value)
    {
        // Unlike the Date constructor, the setters do not check that start stays no later than
        // end.
        if (value == null)
        {
            throw new NullPointerException("Cannot call setEndTime with a null  in TimeRange.setEndTime().");
        }

        this.end = value;
    }


    /**
     * Specify the start date of this time range.
     * 
     * @param value
     *            must be a valid date, end time must be greater than or equal to the start time.
     */
    public void setStartTime(Date value)
    {
        if (value == null)
        {
            throw new NullPointerException("Cannot call setStartTime with a null  in TimeRange.setStartTime().");
        }
        this.start = value;
    }


    /**
     * Specify the time centroid of this time range.
     * 
     * @param centroid
     *            must be non-zero.
     */
    public void setTimeCentroid(Date centroid)
    {
        if (centroid == null)
        {
            throw new NullPointerException("Cannot call setTimeCentroid with a null  in TimeRange.setTimeCentroid().");
        }
        setTimeCentroid(centroid.getTime());
    }


    /**
     * Specify the time centroid of this time range.
     * 
     * @param centroid
     *            must be non-zero.
     */
    public void setTimeCentroid(long centroid)
    {
        // The half-duration is truncated, so an odd duration loses 1 ms: a 5 ms range becomes 4 ms
        // around the new centroid.
        long oldDelta = (end.getTime() - start.getTime()) / 2;
        start = new Date(centroid - oldDelta);
        end = new Date(centroid + oldDelta);
    }


    /**
     * Computes a string representation of this time range.
     * 
     * @return a string representation of this time range.
     */
    public String toString()
    {
        return start + " to " + end;
    }


    /**
     * Returns a TimeRange permeter that represents the time range when this TimeRange added to the range passed in.
     * 
     * @param tr
     *            represents the time range.
     */
    public TimeRange union(TimeRange tr)
    {
        // The result covers both ranges and any gap between them, even when they do not overlap.
        Date newStart = new Date();
        if (start.getTime() <= tr.getStartTime().getTime())
            newStart.setTime(start.getTime());
        else
            newStart.setTime(tr.getStartTime().getTime());

        Date newEnd = new Date();
        if (end.getTime() >= tr.getEndTime().getTime())
            newEnd.setTime(end.getTime());
        else
            newEnd.setTime(tr.getEndTime().getTime());

        return new TimeRange(newStart, newEnd);
    }


    public int hashCode()
    {
        // The sum of the two millisecond values is truncated to int; ranges that are equal always
        // hash the same.
        return (int) (getStartTime().getTime() + getEndTime().getTime());
    }


    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof TimeRange))
            return false;
        TimeRange otherRange = (TimeRange) o;
        // Date.equals compares millisecond values, so two distinct Date objects with the same time
        // match.
        if (getStartTime().equals(otherRange.getStartTime()) && getEndTime().equals(otherRange.getEndTime()))
            return true;
        return false;
    }


    public static void main(String[] args)
    {
    }
}
