package edu.lorvalix.rap.util.time.timecontrol;

import java.util.Date;

/**
 * Interface to be implemented by a custom time axis.
 */
public interface TimeAxisView {

	/**
	 * Width of the region occupied by this object in pixel units.
	 */
	public int getWidth();

	/**
	 * Height of the region occupied by this object in pixel units.
	 */
	public int getHeight();

	/**
	 * Maps a time to its corresponding x value. This method is only valid for
	 * times that lie on the time axis.
	 */
	public int getPixelXForTime(Date time);

	/**
	 * Maps an x value to its corresponding time. 
	 */
	public Date getTimeForPixelX(int pixelX);

	/**
	 * The start time represented by this view.
	 */
	public Date getStartTime();

	/**
	 * The end time represented by this view.
	 */
	public Date getEndTime();

	/**
	 * The x value that corresponds to the start time.
	 */
	public int getStartTimePixelX();

	/**
	 * The x value that corresponds to the end time.
	 */
	public int getEndTimePixelX();

	/**
	 * Registered listeners receive TimeAxisViewChanged() when this view changes, after which
	 * earlier pixel and time mappings may no longer hold.
	 */
	public void addTimeAxisViewListener(TimeAxisViewListener listener);
	public void removeTimeAxisViewListener(TimeAxisViewListener listener);
}
