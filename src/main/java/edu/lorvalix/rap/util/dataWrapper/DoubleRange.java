package edu.lorvalix.rap.util.dataWrapper;

/**
 * Start and end are not kept ordered. Unset fields are NaN, and any comparison with NaN is false,
 * so before, after and contains all return false.
 */
public class DoubleRange
{
	private double _start = Double.NaN;
	private double _end = Double.NaN;

	public DoubleRange()
	{
	}

	public DoubleRange(double start, double end)
	{
		_start = start;
		_end = end;
	}

    /**
    * Copy constructor
    */
    public DoubleRange(DoubleRange other)
    {
      this(other.getStart(), other.getEnd());
    }

	/**
	 * Strict comparison: ranges that share an endpoint are neither before nor after each other, so
	 * they intersect.
	 */
	public boolean after(DoubleRange tr)
	{
		if (_start > tr.getEnd())
			return true;
		return false;
	}

	public boolean before(DoubleRange tr)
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
	public int compareTo(Object obj)
	{
		if (obj == null)
			throw new IllegalArgumentException("Cannot compare null to a DoubleRange in DoubleRange.compareTo() ");
		if (!(obj instanceof DoubleRange)) {
			throw new IllegalArgumentException("Cannot compare an object of type " + obj.getClass().getName()
					+ " to DoubleRange in DoubleRange.compareTo().");
		}
		DoubleRange tr = (DoubleRange) obj;
		// Only starts are compared. A NaN start falls through both tests and returns 1.
		if (_start < tr.getStart())
			return -1;
		if (_start == tr.getStart())
			return 0;

		return 1;
	}

	public boolean containedBy(DoubleRange t)
	{
		if (t.getStart() <= _start && t.getEnd() >= _end)
			return true;
		return false;
	}

	public boolean contains(double d)
	{
		if (d >= _start && d <= _end)
			return true;
		return false;
	}

	public boolean contains(DoubleRange tr)
	{
		if (_start <= tr.getStart() && _end >= tr.getEnd())
			return true;
		return false;
	}

	public double getDuration()
	{
		// Negative when end is below start.
		return (_end - _start);
	}

	public double getEnd()
	{
		return _end;
	}
	
	public long getEndLong()
	{
	  // Rounds half up: 2.5 gives 3, -2.5 gives -2.
	  return Math.round(_end);
	}
	

	public double getMinValue()
	{
		// Correct regardless of whether start or end is larger.
		return Math.min(_start, _end);
	}

	public double getMaxValue()
	{
		return Math.max(_start, _end);
	}

	public double getStart()
	{
		return _start;
	}

	public long getStartLong()
	{
	  return Math.round(_start);
 	}

	public double getCentroid()
	{
		// 2 to 6 gives 4.
		return _start + ((_end - _start) / 2.0);
	}

	public DoubleRange intersect(DoubleRange tr)
	{
		if (before(tr) || after(tr))
		{
			return null;
		}
		// The intersection of 1 to 5 and 3 to 8 is 3 to 5. Touching ranges give a single point.
		double newStart = (_start >= tr.getStart() ? _start : tr.getStart());
		double newEnd = (_end <= tr.getEnd() ? _end : tr.getEnd());

		return new DoubleRange(newStart, newEnd);
	}

	public boolean overlaps(DoubleRange tr)
	{
		DoubleRange intersection = intersect(tr);
		if (intersection == null)
			return false;
		return true;
	}

	public void setEnd(double value)
	{
		_end = value;
	}

	public void setStart(double value)
	{
		_start = value;
	}

	public String toString()
	{
		return _start + " to " + _end;
	}

	public DoubleRange union(DoubleRange tr)
	{
		// Covers any gap between the two: 1 to 2 and 5 to 6 give 1 to 6.
		double newStart = (_start <= tr.getStart() ? _start : tr.getStart());
		double newEnd = (_end >= tr.getEnd() ? _end : tr.getEnd());

		return new DoubleRange(newStart, newEnd);
	}

    /**
    * Equality is determined by equality of the start and end
    * values of the two ranges.
    *
    * The both of the values are NaNs, then they are considered
    * equal.
    */
    public boolean equals(Object o)
    {
      // be sure the other is a DoubleRange object
      if ((o instanceof DoubleRange) == false)
      {
        return false;
      }
     
      DoubleRange other = (DoubleRange)o;
      
      // do start values match?
      boolean startEquals =
        ((Double.isNaN(_start) == false) && (Double.isNaN(other._start) == false)) ?
          (_start == other._start) : (Double.isNaN(_start) && Double.isNaN(other._start));

      // do the end values match?
      boolean endEquals =
        (Double.isNaN(_end) == false && Double.isNaN(other._end) == false) ? 
          (_end == other._end) : (Double.isNaN(_end) && Double.isNaN(other._end));

      return (startEquals && endEquals);
    }

	public static void main(String args[])
	{
	}
}
