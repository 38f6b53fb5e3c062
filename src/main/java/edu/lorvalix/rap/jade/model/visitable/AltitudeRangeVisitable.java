package edu.lorvalix.rap.jade.model.visitable;

import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.unit.Unit;

/**
 * Interface implemented by concrete Visitor classes to access the range of supported altitudes
 */
public interface AltitudeRangeVisitable 
{
	/**
	 * Get the range of altitudes supported
	 * @return the altitude range
	 */
	DoubleRange getAltitudeRange();
	
	/**
	 * Set the range of supported altitudes
	 * @param range the altitude range
	 * @param units the units the range is in
	 */
	void setAltitudeRange(DoubleRange range, Unit units);
	
	/**
	 * Gets the units in which the altitude range is specified
	 * @return the altitude units
	 */
	Unit getAltitudeUnits();
}
