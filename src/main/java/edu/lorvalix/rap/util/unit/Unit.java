/*
 * Defines a measurement unit as a list of atomic units whose types make up a UnitType, plus a
 * name, a symbol and a Conversion, and builds a shared set of default units in a static block.
 * Every constructor goes through setAtomicUnits, which rebuilds the atomic-unit list and the unit
 * type from one array, and then attaches a conversion. Name and symbol are taken from the atomic
 * unit in the single-unit constructors and must be set separately otherwise. Equality depends on
 * unit type, name and symbol but not on conversion.
 */
package edu.lorvalix.rap.util.unit;

import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Unit implements Serializable {
	/**
	 * Declared above the static block so the list already exists when the block adds to it; static
	 * initializers run in textual order, and a declaration placed after the block would leave the
	 * field null during those adds.
	 */
	public static List _defaultUnits = new ArrayList();
    public static Unit PASCALS_UNIT;
    public static Unit MILLIBARS_UNIT;
    public static Unit FLIGHT_LEVEL_UNIT;
    public static Unit KILOMETERS_UNIT;
    public static Unit FEET_UNIT;
    public static Unit AGL_UNIT;
    public static Unit AMPERES_UNIT;
    public static Unit COMPASS_DEGREES_UNIT;
    public static Unit UNITLESS_UNIT;

    static {
        AtomicUnitType aut_m_neg_1 = (AtomicUnitType)AtomicUnitType.LENGTH_AUT.clone();
            aut_m_neg_1.setPower(-1);
        AtomicUnitType aut_s_neg_1 = (AtomicUnitType)AtomicUnitType.TIME_AUT.clone();
            aut_s_neg_1.setPower(-1);
        AtomicUnitType aut_s_neg_2 = (AtomicUnitType)AtomicUnitType.TIME_AUT.clone();
            aut_s_neg_2.setPower(-2);

        AtomicUnit m_neg_1 = new AtomicUnit();
            m_neg_1.setName("Meters Neg. One");
            m_neg_1.setSymbol("m-1");
            m_neg_1.setType(aut_m_neg_1);

        AtomicUnit s_neg_1 = new AtomicUnit();
            s_neg_1.setName("Seconds Neg. One");
            s_neg_1.setSymbol("s-1");
            s_neg_1.setType(aut_s_neg_1);
        AtomicUnit s_neg_2 = new AtomicUnit();
            s_neg_2.setName("Seconds Neg. Two");
            s_neg_2.setSymbol("s-2");
            s_neg_2.setType(aut_s_neg_2);

        // Pascals combine kilogram with a length type at power -1 and a time type at power -2; the
        // powers are set on clones, not on the shared LENGTH_AUT and TIME_AUT constants.
        PASCALS_UNIT = new Unit(
			new AtomicUnit[] {
				AtomicUnit.KILOGRAM,
				m_neg_1,
				s_neg_2
			},
			new AffineConversion()
		);
		PASCALS_UNIT.setName("Pascals");
		PASCALS_UNIT.setSymbol("Pa");
		_defaultUnits.add(PASCALS_UNIT);

        // Cloning copies Pascals' atomic units and hence its unit type, so millibars and pascals
        // share a type and differ only in name, symbol and the conversion set just below.
        MILLIBARS_UNIT = (Unit)PASCALS_UNIT.clone();
		MILLIBARS_UNIT.setName("Millibars");
		MILLIBARS_UNIT.setSymbol("mb");
		MILLIBARS_UNIT.setConversion(new AffineConversion(0.01,0.0));
		_defaultUnits.add(MILLIBARS_UNIT);

        FLIGHT_LEVEL_UNIT = new Unit(
			AtomicUnit.METER,
			new AffineConversion(0.03280839895013, 0.0)
		);
		FLIGHT_LEVEL_UNIT.setName("Flight level");
		FLIGHT_LEVEL_UNIT.setSymbol("FL");
		_defaultUnits.add(FLIGHT_LEVEL_UNIT);

        KILOMETERS_UNIT = new Unit(
			AtomicUnit.METER,
			new AffineConversion(0.001, 0.0)
		);
		KILOMETERS_UNIT.setName("Kilometers");
		KILOMETERS_UNIT.setSymbol("km");
		_defaultUnits.add(KILOMETERS_UNIT);

        FEET_UNIT = new Unit(
			AtomicUnit.METER,
			new AffineConversion(3.280839895013, 0.0)
		);
		FEET_UNIT.setName("Feet");
		FEET_UNIT.setSymbol("ft");
		_defaultUnits.add(FEET_UNIT);

        // Same conversion as feet
        AGL_UNIT = new Unit(
			AtomicUnit.METER,
			new AffineConversion(3.280839895013, 0.0)
		);
		// Name and symbol differ from FEET_UNIT, so equals treats the two as different units
		// although type and conversion match.
		AGL_UNIT.setName("Feet AGL");
		AGL_UNIT.setSymbol("ft agl");
		_defaultUnits.add(AGL_UNIT);

        AMPERES_UNIT = new Unit(
			new AtomicUnit[] {AtomicUnit.COULOMB,s_neg_1},
			new AffineConversion(0.001,0.0)
		);
		AMPERES_UNIT.setName("Kiloamperes");
		AMPERES_UNIT.setSymbol("kA");
		_defaultUnits.add(AMPERES_UNIT);

		COMPASS_DEGREES_UNIT = new Unit(AtomicUnit.COMPASS_DEGREES);
		COMPASS_DEGREES_UNIT.setName(AtomicUnit.COMPASS_DEGREES.getName());
		COMPASS_DEGREES_UNIT.setSymbol(AtomicUnit.COMPASS_DEGREES.getSymbol());
		_defaultUnits.add(COMPASS_DEGREES_UNIT);

		UNITLESS_UNIT = new Unit(AtomicUnit.UNITLESS);
		UNITLESS_UNIT.setName("unitless");
		UNITLESS_UNIT.setSymbol("unitless");
		_defaultUnits.add(UNITLESS_UNIT);
	}

	private String _name;
	private UnitType _unitType = new UnitType();
	private Conversion _conversion;
	private String _symbol;
	private List _atomicUnits = new ArrayList();

    private Unit() {}
	public Unit(AtomicUnit au) {
		setAtomicUnit(au);
		setName(au.getName());
		setSymbol(au.getSymbol());
		setConversion(new AffineConversion());
	}

	public Unit(AtomicUnit au, Conversion c) {
		setAtomicUnit(au);
		setName(au.getName());
		setSymbol(au.getSymbol());
		setConversion(c);
	}
	/**
	 * Sets no name or symbol; they stay null until set, and hashCode and equals call methods on
	 * them, so both must be set before the unit is hashed or compared.
	 */
	public Unit(AtomicUnit[] aus, Conversion c) {
		setAtomicUnits(aus);
		setConversion(c);
	}

    /**
     * Used by clone: receives a fresh array of the same AtomicUnit objects and the result of
     * cloning the source's conversion rather than its reference.
     */
    private Unit(Unit other) {
		this(
			other.getAtomicUnits(),
			(Conversion)other.getConversion().clone()
		);
		this.setName(other.getName());
		this.setSymbol(other.getSymbol());
	}

    /**
     * Returns the live static list, not a copy, so anything a caller adds is seen by every other
     * caller.
     */
    public static List getDefaults() { return _defaultUnits; }

	private void addAtomicUnit(AtomicUnit au) {
		_atomicUnits.add(au);
		_unitType.addAtomicType(au.getType());
	}

    /**
     * Builds a new array on each call, so changing it leaves this unit's list alone; the
     * AtomicUnit objects inside are shared.
     */
    public AtomicUnit[] getAtomicUnits() {
		return (AtomicUnit[])_atomicUnits.toArray(
			new AtomicUnit[0]
		);
	}
	public Conversion getConversion() { return _conversion; }
    public String getName() { return _name; }
	public String getSymbol() { return _symbol; }
	public UnitType getUnitType() { return _unitType; }

	public void setAtomicUnit(AtomicUnit au) {
		setAtomicUnits(new AtomicUnit[] { au });
	}
	/**
	 * Clears the list, re-adds each entry (which also passes its type to the unit type) and then
	 * hands the whole type array to setAtomicTypes, so list and type come from the same array.
	 */
	public void setAtomicUnits(AtomicUnit[] aus) {
		_atomicUnits.clear();
		AtomicUnitType[] auTypes = new AtomicUnitType[aus.length];
		for(int i = 0; i < aus.length; i++) {
			addAtomicUnit(aus[i]);
			auTypes[i] = aus[i].getType();
		}
		_unitType.setAtomicTypes(auTypes);
	}
	public void setConversion(Conversion c) { _conversion = c; }
	public void setName(String n) { _name = n; }
	public void setSymbol(String s) { _symbol = s; }

	/**
	 * Hashes only the symbol, which equals also requires to match, so equal units hash alike.
	 */
	public int hashCode() { 
		return getSymbol().hashCode();
	}
	public boolean equals(Object o) {
		if (!(o instanceof Unit))
			return false;
		Unit other = (Unit)o;
		if (!this.equalTypes(other)) {
			return false;
		}
		// Conversions do not factor in. i.e., two units are considered
		// equal even if they have different conversions as long as they have
		// the same name and symbol, and have the same type.
		return (this.getName().equals(other.getName()))
			&& (this.getSymbol().equals(other.getSymbol()));
	}
	public boolean equalTypes(Unit other) {
		return EqualsUtil.nullEquals(
			this.getUnitType(), other.getUnitType()
		);
	}
	public boolean equalTypes(AtomicUnit other) {
		return EqualsUtil.nullEquals(
			this.getUnitType(), other.getType()
		);
	}
	public Object clone() { 
		return new Unit(this);
	 }

	public String toString() {
		StringBuffer retBuf = new StringBuffer(
			"Unit: symbol=" + getSymbol() + ", "
			+ "name=" + getName() + ", "
			+ "Conversion="+getConversion()
			+"AtomicUnits=["
		);
		AtomicUnit[] aus = getAtomicUnits();
		for(int i = 0; i < aus.length; i++)
			retBuf.append("\n   " + aus[i].toString());
		retBuf.append("\n  ]");
		return retBuf.toString();
	}
}
