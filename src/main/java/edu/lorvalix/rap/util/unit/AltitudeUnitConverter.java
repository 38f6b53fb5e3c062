package edu.lorvalix.rap.util.unit;

/**
 * Converts length units into pressure units and vice-versa.<p>
 *
 * This should only convert between reasonable length and air pressure
 * values, especially if using the ICAO standard atmosphere conversion.<p>
 *
 * Intended only for construction and the convert() function.<p>
 * 
 */
public class AltitudeUnitConverter extends UnitConverter {

	protected AltitudeUnitConverter(Unit from, Unit to)
			throws ConversionException {
		super(from, to);
	}

	/**
   * For altitude, use local ICAO standard conversion class.
   * @return A Conversion object which contains the needed conversion
	 *  information from going from this AltitudeUnit to the target AltitudeUnit.
   */
	protected Conversion generateConversion(Unit from, Unit to)
			throws ConversionException {
		// Equal unit types need no ICAO step, so the plain path in UnitConverter applies.
		if (from.getUnitType().equals(to.getUnitType()))
			// same unit type: let super-class do the conversion
			return super.generateConversion(from, to);
		else {
			// Cloned so that inverting below leaves the Units' own conversions untouched.
			Conversion fromClone = (Conversion) from.getConversion().clone();
			Conversion toClone = (Conversion) to.getConversion().clone();
			// Inverted so it maps from's values into the base unit, the direction
			// AltitudeConversion expects.
			fromClone.invert();
			// Only the KILOMETERS/PASCALS type pair is handled; the flag is true when the source
			// is a length.
			if (Unit.KILOMETERS_UNIT.equalTypes(from)
					&& Unit.PASCALS_UNIT.equalTypes(to))
				return new AltitudeConversion(fromClone, toClone, true);
			else if (Unit.KILOMETERS_UNIT.equalTypes(to)
					&& Unit.PASCALS_UNIT.equalTypes(from))
				return new AltitudeConversion(fromClone, toClone, false);
		}
		
		// Reached for differing unit types that are not that length and pressure pair.
		throw new ConversionException(getClass().getName()
				+ ": cannot convert Unit " + from.getSymbol()
				+ " to Unit " + to.getSymbol());
	}
}
