package edu.lorvalix.rap.util.unit;

/**
 * Converts between geometric altitude and air pressure using
 * the International Civil Aviation Organization Standard
 * Atmosphere.<p>
 *
 * Allows for pre- and post-conversions of non-standard
 * units.<p>
 *
 * See the Wikipedia ICAO Standard Atmosphere article.<p>
 *
 * Intended only for the convert and unconvert functions.<p>
 * 
 */
public class AltitudeConversion extends AffineConversion {
	
	private IcaoStdAtmos _icaoConverter = new IcaoStdAtmos();
	private Conversion _fromConversion;
	private Conversion _toConversion;
	
  /** True if converting from distance to pressure. */
	private boolean _distanceToPressure = true;

	
	/**
	 * Creates a conversion.<br>
	 * @param fromConversion the conversion from the original unit
	 * 	to metres or pascals, whichever is appropriate.  It should
	 * 	be a simple conversion with no offset, as in y=mx.
	 * @param toConversion the conversion from metres or pascals
	 *  to the destination unit.  It also should have no offset,
	 *  as in y=mx.
	 * @param distanceToPressure this is true if the pre-conversion
	 *  is from distance to pressure.
	 */
	public AltitudeConversion(Conversion fromConversion,
			Conversion toConversion, boolean distanceToPressure) {
		// The inherited affine transform stays the identity; results come only from the steps in
		// convert() and unconvert().
		_fromConversion = fromConversion;
		_toConversion = toConversion;
		_distanceToPressure = distanceToPressure;
	}
	
	/**
	 * Meaningless for this converter.
	 * Always throws an Exception.
	 */
  public double getMultiplier() throws Exception {
    // No single slope applies across the nonlinear ICAO step, so callers must not rely on one.
    throw new Exception("AltitudeUnitConverter.AltitudeConversion."
			+ "getMultiplier(): this converter "
			+ "does not apply conversions of the form "
      + "y = m*(multiplier) + b; no multiplier available.");
  }
	
	/**
	 * Meaningless for this converter.
	 * Always throws an Exception.
	 */
	public double getAddend() throws Exception {
		throw new Exception("AltitudeUnitConverter.AltitudeConversion."
			+ "getAddend(): this converter "
			+ "does not apply conversions of the form "
      + "y = mx + (addend); no addend available.");
	}
	
	/**
	 * Convert an altitude unit into an altitude unit.<br>
	 *
	 * @param value a single <code>double</code> expressed in terms of the input Unit,
	 *  to be converted to basic SI units, (metres or pascals), then converted
	 * 	to yet another altitude unit that is the final desired Unit
	 * @return a single <code>double</code> representing the given altitude value expressed
	 *  in terms of the final altitude Unit
	 */
	public double convert(double value) {
		// Order matters: the source unit goes to metres or pascals, then through the ICAO step,
		// then to the target unit.
		value = _fromConversion.convert(value);
		// The flag picks the ICAO direction; unconvert() uses the opposite one.
		if (_distanceToPressure)
			value = _icaoConverter.ht2pascals(value);
		else
			value = _icaoConverter.pascals2ht(value);
		value = _toConversion.convert(value);
		
		return value;
	}
	
	/**
	 * <p>
	 * Converts an altitude unit into an altitude unit.<br>
   * </p>
   *
	 * @param value a single <code>double</code> expressed in terms of
	 *  the final altitude Unit to be converted to basic SI units
	 *  (metres or pascals), then converted to another altitude unit
	 *  that is the starting Unit.
	 * @return a single <code>double</code> representing the given value
	 *  expressed in terms of the initial altitude Unit.
	 */
	public double unconvert(double value) {
		// Undoes convert() step by step in reverse order, so each ICAO call is swapped.
		value = _toConversion.unconvert(value);
		if (_distanceToPressure)
			value = _icaoConverter.pascals2ht(value);
		else
			value = _icaoConverter.ht2pascals(value);
		value = _fromConversion.unconvert(value);

		return value;
	}
}
