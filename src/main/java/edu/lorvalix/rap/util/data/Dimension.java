package edu.lorvalix.rap.util.data;

import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.unit.Unit;

import java.io.Serializable;

/**
 * A Dimension represents a size for a Data.
 *
 */
public class Dimension implements Serializable {
    // A value of 1 means the data is scalar for the Dimension.
    private static final int DEFAULT_SIZE = 1;
    /**
     * Standard names for the common dimensions.
     */
    public static final String TIME = "Time";
    public static final String ALTITUDE = "Altitude";
    public static final String LONGITUDE = "Longitude";
    public static final String LATITUDE = "Latitude";
    private String _name;
    private int _size;
    private Unit _unit;

    /**
     *  Construct a new Dimension with a given unit and name and size of 1.
     * <p>A size of one means the data is scalar for the Dimension
     *
     * @param name the name of the dimension.
     * @param unit the default unit.
     *
     */
    public Dimension(String name, Unit unit) {
        setName(name);
        setSize(DEFAULT_SIZE);
        setUnit(unit);
    }

    /**
     *  Construct a new Dimension with a given unit, name and size.
     * <p>A size of one means the data is scalar for the Dimension
     *
     * @param name the name of the dimension.
     * @param unit the default unit.
     * @param size the size of the dimension.
     *
     */
    public Dimension(String name, Unit unit, int size) {
        setName(name);
        setSize(size);
        setUnit(unit);
    }

    /**
     * protected copy constructor
     *
     * @param other the Dimension to clone.
     */
    protected Dimension(Dimension other) {
        // The unit is cloned so the copy can change its unit without touching the original; a null
        // unit throws NullPointerException here.
        setName(other.getName());
        setSize(other.getSize());
        setUnit( (Unit)other.getUnit().clone());
    }

    public String getName() {
        return _name;
    }

    public int getSize() {
        return _size;
    }

    public Unit getUnit() {
        return _unit;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setSize(int size) {
        _size = size;
    }

    public void setUnit(Unit unit) {
        _unit = unit;
    }


    @Override
    public Object clone() {
        return new Dimension(this);
    }

    /**
     * Whether the other object is equivalent to this. Equivalence requires
     * that the names and units match; sizes are not compared.
     * 
     * @param otherDim the other dimension to test for equivalence
     *
     * @return true if the dimensions are equivalent, false if not.
     */
    public boolean isEquivalent(Dimension otherDim) {
        // Names and units are compared in a null-tolerant way; a null otherDim throws
        // NullPointerException.
        return EqualsUtil.nullEquals(this.getName(), otherDim.getName()) && 
               EqualsUtil.nullEquals(this.getUnit(), otherDim.getUnit());
    }

    /**
     * Whether the other object is equals to this.  Equality requires that 
     * the names and units match and the sizes of the dimension match. 
     * 
     * @param o the other object to test for equality
     *
     * @return true if the derived object is equals to this.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Dimension)) {
            return false;
        }
        
        // cast down
        Dimension other = (Dimension)o;

        // Size is the only thing equals adds to isEquivalent, so a scalar and a sized dimension
        // with the same name and unit are equivalent but not equal.
        return this.isEquivalent(other) &&
            this.getSize() == other.getSize();
    } 

}
