package edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs;

import java.util.logging.Logger;

/**
 * <code>CloudHeight</code> is a Number for use in creating an <code>Axis</code>. It provides
 * <code>toString</code> methods to display the altitude in three digits as well as
 * "FLxyz" for flight levels above 120xx feet.
 */
public class CloudHeight extends Number 
{

	/**
	 * <code>_log</code> is the static <code>Logger</code> of this class.
	 */
	public static final Logger _log = Logger.getLogger(CloudHeight.class.getName());

	/**
	 * Always set by a constructor, so never null.
	 */
	Integer _cloudHeight;

	/*******************************************************************
	 * Non-static Public Methods
	 ******************************************************************/

	/**
	 * CloudHeight constructor
	 */
	public CloudHeight(int cloudHeight) {
		_cloudHeight = cloudHeight;
	}

	public CloudHeight(String cloudHeight) throws NumberFormatException {

		// Throws NumberFormatException for text that is not a base-10 integer, and for null.
		_cloudHeight = new Integer(cloudHeight);

	}

	public int intValue() {
		return _cloudHeight;
	}

	public long longValue() {
		return _cloudHeight.longValue();
	}

	public float floatValue() {
		return _cloudHeight.floatValue();
	}

	public double doubleValue() {
		return _cloudHeight.doubleValue();
	}

	/**
	 * <code>toString</code> This returns the altitude of the cloud in hundreds
	 * of feet.
	 * 
	 * @return <code>String</code> altitude in hundreds of feet.
	 */
	public String toString() {

		// Integer division truncates toward zero. For example, 4500 becomes 45 and prints as
		// "045", 12000 prints as "120", and 12100 prints as "FL121". A value of -50 becomes 0 and
		// prints as "000" without the log message.
		Integer cloudHeight = _cloudHeight / 100;
		String cloudHeightString = cloudHeight.toString();

		if (cloudHeight < 0) {

			// Only heights of -100 feet or lower get here; they return unpadded text such as "-2".
			_log.severe("CloudHeight object has a negative altitude!");
			return cloudHeightString;

		} else if (cloudHeight < 10) {

			cloudHeightString = "00" + cloudHeightString;

		} else if (cloudHeight < 100) {

			cloudHeightString = "0" + cloudHeightString;

		} else if (cloudHeight <= 120) {

			// Display as full digits

		} else {

			// Display as FL
			cloudHeightString = "FL" + cloudHeightString;

		}

		return cloudHeightString;

	}
}
