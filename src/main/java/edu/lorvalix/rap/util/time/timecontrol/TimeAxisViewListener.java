package edu.lorvalix.rap.util.time.timecontrol;

/**
 * See {@link TimeAxisView}
 */
public interface TimeAxisViewListener {

	/**
	 * To be called by a TimeAxisView when it changes.
	 */
	public void TimeAxisViewChanged();
}
