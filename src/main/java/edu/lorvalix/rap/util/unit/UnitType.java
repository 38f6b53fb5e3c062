/*
 * Describes a unit's dimension as an unordered collection of AtomicUnitTypes, built either from an
 * array or one type at a time. Two UnitTypes are equal when they hold the same types with the same
 * counts in any order. This is checked by removing each of the other's types from a copy of this
 * list, so equality rests on AtomicUnitType.equals.
 */
package edu.lorvalix.rap.util.unit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UnitType implements Serializable {
    private List _auTypes = new ArrayList();

    public UnitType() { }

    public UnitType(AtomicUnitType[] atomicTypes) {
        this.setAtomicTypes(atomicTypes);
    }

    public void addAtomicType(AtomicUnitType aut) {
        _auTypes.add(aut);
    }

    public AtomicUnitType[] getAtomicTypes() {
        return (AtomicUnitType[])_auTypes.toArray(new AtomicUnitType[0]);
    }

    public void setAtomicTypes(AtomicUnitType[] types) {
        _auTypes.clear();
        _auTypes.addAll(Arrays.asList(types));
    }

    /**
     * Uses only the number of types, which stays consistent with the order-insensitive equals
     * because equal UnitTypes always have equal sizes.
     */
    public int hashCode() {
        return _auTypes.size();
    }

    public boolean equals(Object other) {
        if ( !(other instanceof UnitType) ) {
            return false;
        }
        AtomicUnitType[] otherAUTs =
            ( (UnitType) other).getAtomicTypes();
        if ( _auTypes.size() != otherAUTs.length ) {
            return false;
        }
        // Removing each matched element counts duplicates: [m, m] does not equal [m, s], even
        // though every type in [m, m] appears in [m, s].
        List remaining = new ArrayList(_auTypes);
        for (int i=0; i<otherAUTs.length; i++) {
            if ( !remaining.remove(otherAUTs[i]) ) {
                return false;
            }
        }
        return true;
    }

    public String toString(){
        StringBuffer retBuf = new StringBuffer("UnitType: AtomicUnitTypes=[");
        AtomicUnitType[] auts = this.getAtomicTypes();
        for (int i = 0; i < auts.length; i++) {
            retBuf.append("\n" + auts[i].toString());
        }
        retBuf.append("]");
        return retBuf.toString();
    }
}
