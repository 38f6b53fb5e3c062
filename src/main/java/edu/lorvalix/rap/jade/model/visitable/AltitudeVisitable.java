package edu.lorvalix.rap.jade.model.visitable;

import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;

import java.util.Arrays;
import java.util.List;

/**
 * Implemented by concrete Visitor classes to access an altitude-specific data value
 */
public interface AltitudeVisitable
{
	/**
	 * Key shared by implementations. For example, XSectDataLayerImpl puts its altitude Unit under
	 * this key in its retrieval constraints.
	 */
	public static final String ALTITUDE_UNITS = "ALTITUDE_UNITS";
	/**
	 * Unit types accepted as altitude units, built once from the ALTITUDE category. Arrays.asList
	 * gives a fixed-size list, so entries cannot be added or removed.
	 */
	public static final List ALT_UNIT_TYPES = Arrays.asList(UnitCategory.ALTITUDE.getTypes());
	
	/**
	 * Set the altitude to use in determining the value to be visited
	 * @param altitude
	 * @param units the units in which the altitude is specified (may or may not be the
	 * 	units in which the value to be visited is displayed)
	 */
	void setCurrentAltitude(double altitude, Unit units);
	
	/**
	 * Set the values representing the altitudes at which this instance supports visitation
	 * @param altitudes 
	 */
	void setAltitudeIntervals(double[] altitudes, Unit units);
	
	/**
	 * Gets the altitude (as specified by Visitable.getVisitAltitude being visited.
	 *  Note: Visitable.setCurrentAltitude(...) does NOT invoke visit(AltitudeVisitable),
	 *  since that method does not know whether or not the new altitude will affect the
	 *  value(s) being visited.  The visitor can get the altitude from this method if, 
	 *  knowing the intended altitude range, it wishes to decide if a visit is necessary.
	 *  It can then explicitly invoke Visitable.accept(AltitudeVisitable visitor).
	 * @return the altitude specified by the most recent call of <code>AltitudeVisitable.setAltitude</code>,
	 *  or the altitude returned in a call to the AltitudeVisitor's </code>visit</code> method,
	 *  in meters
	 */
	double getCurrentAltitude();
	
	/**
	 * For supporting a C-slider
	 * @return the min and max altitudes of the altitudes in this instance being visited
	 * @see edu.lorvalix.rap.util.dataWrapper.DoubleRange
	 */
	double[] getMinMaxAltitude();
	
	/**
	 * @return the units of the altitudes in this instance being visited
	 */
	Unit getAltitudeUnits();
}
