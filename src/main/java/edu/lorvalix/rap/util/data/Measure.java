/*
 * Holds a double value with a non-null unit; conversion builds a converter from the current unit
 * to the target unit and returns a new Measure, leaving this one unchanged.
 */
package edu.lorvalix.rap.util.data;

import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.text.DecimalFormat;

public class Measure {
    
    private double _value;
    private Unit _unit;
    
    public Measure(final double value, final Unit unit) {
        setValue(value);
        setUnit(unit);
    }

    public Unit getUnit() {
        return _unit;
    }
    
    public double getValue() {
        return _value;
    }
    
    /**
     * Rejecting null here lets getUnit and toString dereference the unit without checks.
     */
    private void setUnit(final Unit unit) {
        if (unit == null) {
            throw new NullPointerException("Unit may not be null");
        }
        _unit = unit;
    }
    
    private void setValue(final Double value) {
        _value = value;
    }
    
    public Measure to(final Unit newUnit) throws ConversionException {
        final UnitConverter converter = 
          UnitConverter.createConverter(getUnit(), newUnit);
        return new Measure(converter.convert(getValue()), newUnit);
    }
    
    @Override
    public String toString() {
        // The pattern keeps at most four fraction digits, so 3.14159 prints as 3.1416 followed by
        // the unit symbol.
        return new DecimalFormat("####.####").format(getValue()) + " "
        + getUnit().getSymbol();
    }

}
