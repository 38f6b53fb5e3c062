/*
 * Defines categories of physical quantity, each holding a name, a symbol and a list of UnitType
 * dimension combinations, and fills fifteen shared constants in a static block before collecting
 * them into a defaults list. Dimension types with powers other than the base ones are made by
 * cloning a shared AtomicUnitType constant and setting the power on the clone. ALTITUDE accepts
 * several unrelated types, so code that checks whether two unit types both belong to it can treat
 * them as interconvertible. Equality compares name, symbol and types regardless of type order,
 * while hashing uses the symbol only.
 */
package edu.lorvalix.rap.util.unit;

import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Types of properties which can be assigned Units. For example,
 * DISTANCE or TIME.
 * 
 */
public class UnitCategory {
	public static final UnitCategory MOLECULAR_WEIGHT = new UnitCategory();
	public static final UnitCategory DISTANCE = new UnitCategory();
	public static final UnitCategory MASS = new UnitCategory();
	public static final UnitCategory TIME = new UnitCategory();
	public static final UnitCategory TEMP = new UnitCategory();
	public static final UnitCategory SPEED = new UnitCategory();
	public static final UnitCategory ACCEL = new UnitCategory();
	public static final UnitCategory FORCE = new UnitCategory();
	public static final UnitCategory ENERGY = new UnitCategory();
	public static final UnitCategory POWER = new UnitCategory();
	public static final UnitCategory ALTITUDE = new UnitCategory();
	public static final UnitCategory VOLUME_RATIO = new UnitCategory();
	public static final UnitCategory MASS_RATIO = new UnitCategory();
	public static final UnitCategory GEOPT_HEIGHT = new UnitCategory();
    public static final UnitCategory INTENSITY = new UnitCategory();

	/**
	 * Initialized to null ahead of the static block; since field initializers and static blocks
	 * run in textual order, the block's later assignment survives, whereas an initializer placed
	 * after the block would reset the list to null.
	 */
	public static List _defaultUCs = null;

	private String _name;
	private String _symbol;
	private List _types = new ArrayList();

	static {
        INTENSITY.setName("Intensity");
        INTENSITY.setSymbol("intensity");

        // INTENSITY is filled in and listed first although declared last; the order of
        // declarations and of the defaults list are independent.
        INTENSITY.addType(
            new UnitType(new AtomicUnitType[] {AtomicUnitType.INTENSITY_AUT})
            );
 
		MOLECULAR_WEIGHT.setName("Mole");
		MOLECULAR_WEIGHT.setSymbol("mol. weight");
		MOLECULAR_WEIGHT.addType(
			new UnitType(
				new AtomicUnitType[] {AtomicUnitType.MOLECULAR_WEIGHT_AUT}
			)
		);

		DISTANCE.setName("Distance");
		DISTANCE.setSymbol("dist");
		DISTANCE.addType(
			new UnitType(new AtomicUnitType[] {AtomicUnitType.LENGTH_AUT})
		);

		MASS.setName("Mass");
		MASS.setSymbol("mass");
		MASS.addType(
			new UnitType(new AtomicUnitType[] {AtomicUnitType.MASS_AUT})
		);

		TIME.setName("Time");
		TIME.setSymbol("time");
		TIME.addType(
			new UnitType(new AtomicUnitType[] {AtomicUnitType.TIME_AUT})
		);

		TEMP.setName("Temperature");
		TEMP.setSymbol("temp");
		TEMP.addType(
			new UnitType(new AtomicUnitType[] {AtomicUnitType.TEMP_AUT})
		);

		SPEED.setName("Speed");
		SPEED.setSymbol("speed");
		AtomicUnitType timeNegOne
                = (AtomicUnitType)AtomicUnitType.TIME_AUT.clone();
			timeNegOne.setPower(-1);
		SPEED.addType(
			new UnitType(
				new AtomicUnitType[] {
					AtomicUnitType.LENGTH_AUT,
					timeNegOne
				}
			)
		);

		ACCEL.setName("Acceleration");
		ACCEL.setSymbol("a");
		// timeNegTwo is one instance reused by ACCEL, FORCE, ENERGY and ALTITUDE, and lenSquared
		// below is shared by ENERGY and POWER, so changing either object's power afterwards would
		// alter every category holding it.
		AtomicUnitType timeNegTwo
                = (AtomicUnitType)AtomicUnitType.TIME_AUT.clone();
			timeNegTwo.setPower(-2);
		ACCEL.addType(
			new UnitType(
				new AtomicUnitType[] {
					AtomicUnitType.LENGTH_AUT,
					timeNegTwo
				}
			)
		);

		FORCE.setName("Force");
		FORCE.setSymbol("F");
		FORCE.addType(
			new UnitType(
				new AtomicUnitType[] {
					AtomicUnitType.MASS_AUT,
					AtomicUnitType.LENGTH_AUT, 
					timeNegTwo
				}
			)
		);

		ENERGY.setName("Energy");
		ENERGY.setSymbol("E");
		AtomicUnitType lenSquared
			= (AtomicUnitType)AtomicUnitType.LENGTH_AUT.clone();
		lenSquared.setPower(2);
		ENERGY.addType(
			new UnitType(
				new AtomicUnitType[] {
					AtomicUnitType.MASS_AUT,
					lenSquared,
					timeNegTwo,
				}
			)
		);

		POWER.setName("Power");
		POWER.setSymbol("P");
		AtomicUnitType timeNegThree
			= (AtomicUnitType)AtomicUnitType.TIME_AUT.clone();
		timeNegThree.setPower(-3);
		POWER.addType(
			new UnitType(
				new AtomicUnitType[] {
					AtomicUnitType.MASS_AUT,
					lenSquared,
					timeNegThree,
				}
			)
		);

		ALTITUDE.setName("Altitude");
		ALTITUDE.setSymbol("altitude");
		AtomicUnitType lenNegOne
			= (AtomicUnitType)AtomicUnitType.LENGTH_AUT.clone();
		lenNegOne.setPower(-1);
		// ALTITUDE ends up with four alternative types: plain length, mass with length at -1 and
		// time at -2 (the atomic types PASCALS_UNIT is built from), unitless, and compass degrees;
		// a unit type matching any one of them counts as altitude.
		ALTITUDE.addType(
			new UnitType(new AtomicUnitType[] {AtomicUnitType.LENGTH_AUT})
		);
		ALTITUDE.addType(
			new UnitType(
				new AtomicUnitType[] {
					AtomicUnitType.MASS_AUT,
					lenNegOne,
					timeNegTwo
				}
			)
		);
		ALTITUDE.addType(
			new UnitType(
				new AtomicUnitType[] {AtomicUnitType.UNITLESS_AUT}
			)
		);
		ALTITUDE.addType(
			new UnitType(
				new AtomicUnitType[] {AtomicUnitType.COMPASS_DEGREES_AUT}
			)
		);

		VOLUME_RATIO.setName("Volume Ratio");
		VOLUME_RATIO.setSymbol("volume ratio");
		AtomicUnitType lengthCubed
			= (AtomicUnitType)AtomicUnitType.LENGTH_AUT.clone();
		lengthCubed.setPower(3);
		AtomicUnitType lengthNegThree
			= (AtomicUnitType)AtomicUnitType.LENGTH_AUT.clone();
		lengthNegThree.setPower(-3);
		// The cubed and negative-cubed length types are kept as two separate entries of one
		// UnitType rather than merged into a single power.
		VOLUME_RATIO.addType(
			new UnitType(
				new AtomicUnitType[] {lengthCubed,lengthNegThree}
			)
		);

		MASS_RATIO.setName("Mass Ratio");
		MASS_RATIO.setSymbol("mass ratio");
		AtomicUnitType massCubed
			= (AtomicUnitType)AtomicUnitType.MASS_AUT.clone();
		massCubed.setPower(3);
		AtomicUnitType massNegThree
			= (AtomicUnitType)AtomicUnitType.MASS_AUT.clone();	
		massNegThree.setPower(-3);
		MASS_RATIO.addType(
			new UnitType(
				new AtomicUnitType[] {massCubed,massNegThree}
			)
		);

		GEOPT_HEIGHT.setName("Geopotential Height");
		GEOPT_HEIGHT.setSymbol("geopt height");
		GEOPT_HEIGHT.addType(
			new UnitType(
				new AtomicUnitType[] {AtomicUnitType.LENGTH_AUT}
			)
		);

        _defaultUCs = new ArrayList();
        _defaultUCs.add(INTENSITY);
		_defaultUCs.add(MOLECULAR_WEIGHT);
		_defaultUCs.add(DISTANCE);
		_defaultUCs.add(MASS);
		_defaultUCs.add(TIME);
		_defaultUCs.add(TEMP);
		_defaultUCs.add(SPEED);
		_defaultUCs.add(ACCEL);
		_defaultUCs.add(FORCE);
		_defaultUCs.add(ENERGY);
		_defaultUCs.add(POWER);
		_defaultUCs.add(ALTITUDE);
		_defaultUCs.add(VOLUME_RATIO);
		_defaultUCs.add(MASS_RATIO);
		_defaultUCs.add(GEOPT_HEIGHT);
	}

	public UnitCategory() {}
	/**
	 * Sets all three fields; after the no-argument constructor name and symbol stay null and the
	 * type list empty, and hashCode would then throw on the null symbol.
	 */
	public UnitCategory(String name, String symbol, UnitType[] types) {
		setName(name);
		setSymbol(symbol);
		setTypes(types);
	}

	public void addType(UnitType type) { _types.add(type); }

	public static List getDefaults() { return _defaultUCs; }

	public String getName() { return _name; }
	public String getSymbol() { return _symbol; }
	public UnitType[] getTypes() {
		return (UnitType[])_types.toArray(new UnitType[0]);
	}

	public void setName(String n) { _name = n; }
	public void setSymbol(String s) { _symbol = s; }
	/**
	 * Wraps Arrays.asList in a new ArrayList because the fixed-size list alone would reject later
	 * addType calls; this also detaches the stored list from the caller's array.
	 */
	public void setTypes(UnitType[] types) { _types = new ArrayList(Arrays.asList(types)); }

	public String toString() {
		return "UnitCategory: symbol=" + getSymbol() + ", "
			+ "name=" + getName() + ", "
			+ "types={" + Arrays.toString(getTypes()) + "}";
	}
	public int hashCode() { return getSymbol().hashCode(); }
	/**
	 * Types are compared with EqualsUtil.unorderedEquals, so the same types in another order still
	 * match; because name and symbol must also match, the symbol-only hashCode stays consistent.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof UnitCategory))
			return false;
		UnitCategory otherCateg = (UnitCategory)other;
		return getName().equals(otherCateg.getName())
			&& getSymbol().equals(otherCateg.getSymbol())
			&& EqualsUtil.unorderedEquals(
				this.getTypes(), otherCateg.getTypes()
			);
	}
}
