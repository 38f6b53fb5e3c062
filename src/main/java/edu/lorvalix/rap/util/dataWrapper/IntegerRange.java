/*
 * Models a closed range of long values from start to end, both ends included. The constructor
 * rejects a start greater than the end, while the setters store values without that check. Overlap
 * tests, intersection and union all compare bounds directly, so ranges that only touch at one
 * value still overlap.
 */
package edu.lorvalix.rap.util.dataWrapper;

public class IntegerRange
{
	private long _start = Long.MAX_VALUE;
	private long _end = Long.MAX_VALUE;

	public IntegerRange(long start, long end)
	{
		// Equal bounds are allowed, so a range may hold a single value, as in [5, 5].
		if (start > end)
			throw new IllegalArgumentException("Cannot create IntegerRange with start value " + " greater than end value in IntegerRange().");
		_start = start;
		_end = end;
	}

	public boolean after(IntegerRange r)
	{
		if (_start > r.getEnd())
			return true;
		return false;
	}

	public boolean before(IntegerRange tr)
	{
		if (_end < tr.getStart())
			return true;
		return false;
	}

	/**
	 * comparison method that compares the start (beginning) of the two ranges.
	 * 
	 * @return <0 if start is before tr.getStart(), =0 if the same, and >0 if the start is after tr.getStart().
	 */
	public long compareTo(Object obj)
	{
		if (obj == null)
			throw new IllegalArgumentException("Cannot compare null to a IntegerRange in IntegerRange.compareTo() ");
		if (!(obj instanceof IntegerRange)) {
			throw new IllegalArgumentException("Cannot compare an object of type " + obj.getClass().getName()
					+ " to IntegerRange in IntegerRange.compareTo().");
		}
		IntegerRange tr = (IntegerRange) obj;
		// Only the starts are compared; [1, 9] and [1, 3] compare as 0.
		if (_start < tr.getStart())
			return -1;
		if (_start == tr.getStart())
			return 0;

		return 1;
	}

	public boolean containedBy(IntegerRange t)
	{
		if (t.getStart() <= _start && t.getEnd() >= _end)
			return true;
		return false;
	}

	public boolean contains(long d)
	{
		if (d >= _start && d <= _end)
			return true;
		return false;
	}

	public boolean contains(IntegerRange tr)
	{
		if (_start <= tr.getStart() && _end >= tr.getEnd())
			return true;
		return false;
	}

	public long getDuration()
	{
		// Counts the distance between bounds, so the single-value range [5, 5] has duration 0.
		return (_end - _start);
	}

	public long getEnd()
	{
		return _end;
	}

	public long getStart()
	{
		return _start;
	}

	public double getCentroid()
	{
		// Dividing by 2.0 keeps the half: [1, 4] gives 2.5.
		return _start + ((_end - _start) / 2.0);
	}

	/**
	 * Returns the intersection of the two ranges, or null if they do not overlap.
	 */
	public IntegerRange intersect(IntegerRange tr)
	{
		// Touching ranges are neither before nor after each other, so [1, 5] and [5, 9] intersect
		// as [5, 5].
		if (before(tr) || after(tr))
		{
			return null;
		}
		long newStart = (_start >= tr.getStart() ? _start : tr.getStart());
		long newEnd = (_end <= tr.getEnd() ? _end : tr.getEnd());

		return new IntegerRange(newStart, newEnd);
	}

	public boolean overlaps(IntegerRange tr)
	{
		IntegerRange intersection = intersect(tr);
		if (intersection == null)
			return false;
		return true;
	}

	public void setEnd(long value)
	{
		_end = value;
	}

	public void setStart(long value)
	{
		_start = value;
	}

	public String toString()
	{
		return _start + " to " + _end;
	}

	public IntegerRange union(IntegerRange tr)
	{
		// Covers any gap between the two: [1, 2] and [5, 6] give [1, 6].
		long newStart = (_start <= tr.getStart() ? _start : tr.getStart());
		long newEnd = (_end >= tr.getEnd() ? _end : tr.getEnd());

		return new IntegerRange(newStart, newEnd);
	}



}
