package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.util.time.TimeRange;

/**
 * The TimeRangeVisitable interface is simply Visitable class such as DataTargets
 * that allows a TimeRangeVisitor to communicate the current time range.
 */
public interface TimeRangeVisitable 
{
	/**
	 * Called by the visitor to push the current time range into the target.
	 */
	public void setTimeRange(TimeRange timeRange);
}
