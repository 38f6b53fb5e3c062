/*
 * Converts values from one Unit to another through a single Conversion built from both units'
 * conversions. createConverter picks the path: units of equal type get a plain converter, units of
 * different types that both match an ALTITUDE type get an AltitudeUnitConverter, and any other
 * pair raises ConversionException.
 */
package edu.lorvalix.rap.util.unit;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class UnitConverter {

	private static final Logger _log = Logger.getLogger(
		UnitConverter.class.getName()
	);
	private Conversion _concatenatedConversion;

	/**
	 * Returns NaN and logs a warning instead of throwing when reading the multiplier fails,
	 * including when no conversion is set; getAddend behaves the same way.
	 */
	public double getMultiplier() {
		double ret = Double.NaN;
		try {
			ret = _concatenatedConversion.getMultiplier();
		} catch(Exception exc) {
			_log.warning(exc.getMessage());
		}
		return ret;
	}
	public double getAddend() {
		double ret = Double.NaN;
		try {
			ret = _concatenatedConversion.getAddend();
		} catch(Exception exc) {
			_log.warning(exc.getMessage());
		}
		return ret;
	}

	public static UnitConverter createConverter(Unit from, Unit to)
		throws ConversionException
	{
		if (!from.getUnitType().equals(to.getUnitType())) {
    		// check if one is expressing altitude in mb and one is not
    		List altitudeTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes());
			if (altitudeTypes.contains(from.getUnitType())
				&& altitudeTypes.contains(to.getUnitType())
			)
				return new AltitudeUnitConverter(from,to);
			throw new ConversionException(
				"UnitConverter.createConverter: "
				+ "cannot convert Unit " + from.getSymbol()
				+ " to Unit " + to.getSymbol()
			);
		}
		return new UnitConverter(from,to);
	}

	protected UnitConverter(Unit from, Unit to)  throws ConversionException {
		_concatenatedConversion = generateConversion(from, to);
	}

	public double convert(double value) {
		return _concatenatedConversion.convert(value);
	}
	public double[] convert(double[] values) {
		return _concatenatedConversion.convert(values);
	}
	
	public double unconvert(double value) {
		return _concatenatedConversion.unconvert(value);
	}
	public double[] unconvert(double[] values) {
		return _concatenatedConversion.unconvert(values);
	}

	/**
	 * Inverts and concatenates clones rather than the units' own Conversion objects; the result is
	 * the target's conversion combined with the inverse of the source's.
	 */
	protected Conversion generateConversion(Unit from, Unit to) 
		throws ConversionException
	{
	    Conversion fromClone = (Conversion)from.getConversion().clone();
		Conversion toClone = (Conversion)to.getConversion().clone();

		fromClone.invert();
		toClone.concat(fromClone);
		return toClone;
	}
}
