/*
 * Evaluates a parsed unit formula tree into a Unit. Each node holds a formula fragment, an
 * optional Operator and child nodes, and resolve walks the tree depth first. Leaf fragments are
 * looked up in the UnitManager or, failing that, parsed as plain numbers. Branch nodes resolve
 * every child before combining the children's Conversions and AtomicUnits according to the
 * operator. Results live in each node's own fields (atomic unit list, parallel UnitType and
 * Conversion), so a parent reads its children's state directly rather than the Units they return.
 * Any invalid tree, unknown symbol or incompatible operation is logged and raised as a
 * FormulaException.
 */
package edu.lorvalix.rap.util.unit;

import edu.lorvalix.rap.util.formula.FormulaException;
import edu.lorvalix.rap.util.formula.FormulaStruct;
import edu.lorvalix.rap.util.formula.Operator;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class UnitFormulaStruct extends FormulaStruct {
    /**
     * Source of unit definitions for leaf lookups; UnitManager.getUnit also maps alternate symbols
     * to their primary symbol.
     */
    private UnitManager _unitMgr;
    /**
     * AtomicUnits of the resolved result; only addAtomicUnit appends here, which keeps this list
     * in step with _unitType.
     */
    private List _aus = new ArrayList();
    /**
     * Stays null until resolve sets it; for a leaf unit it refers to the managed Unit's own
     * Conversion object, which is why every combining step clones before changing it.
     */
    private Conversion _conversion;
    /**
     * Holds the type of each AtomicUnit in _aus; addOrSubtract compares these across operands with
     * UnitType.equals.
     */
    private UnitType _unitType = new UnitType();

    public UnitFormulaStruct(UnitManager unitMgr){
        _unitMgr = unitMgr;
    }

    /**
     * Returns the resolved Unit, or null for a leaf that is a plain number; the input argument is
     * not used, and children are resolved with null.
     */
    public Object resolve(Object input) throws FormulaException {
        // to make sure that this UnitFormulaStruct is valid
        if ( (this.getChildStructs().isEmpty() && null != this.getOperator()) ||
                 (!this.getChildStructs().isEmpty() && null == this.getOperator()) ) {
            // Reached when a node has an operator but no children, or children but no operator.
            Logger.getLogger(UnitFormulaStruct.class.getName()).log(
                RapLogLevel.SEVERE,
                "UnitFormulaStruct.resolve: invalid UnitFormulaStruct");
            throw new FormulaException(
                "UnitFormulaStruct.resolve: invalid UnitFormulaStruct");
        }
        // to check if it's a leaf node
        if ( null == this.getOperator() ) {
            // Set before the lookup, so a leaf that turns out to be a number is also flagged as a
            // leaf.
            this.setIsLeafNode(true);
            return retrieveUnit();
        }
        else {
            // if it's a branch node, resolve all the child nodes first
            List childStructs = this.getChildStructs();
            UnitFormulaStruct thisChild = null;
            for (Iterator i = childStructs.iterator(); i.hasNext(); ) {
                thisChild = (UnitFormulaStruct)i.next();
                // The return value is discarded because each child keeps its AtomicUnits and
                // Conversion in its own fields, which applyOperator reads; deeper children are
                // resolved first by recursion.
                thisChild.resolve(null);
            }
            // once we have all the child unit objects, apply the operator
            try {
                applyOperator();
            }
            catch (ConversionException e){
                Logger.getLogger(UnitFormulaStruct.class.getName()).log(
                    RapLogLevel.DVLPR_WARNING,
                    "UnitFormulaStruct.resolve: ConversionException " +
                    "generated=" + e.getMessage());
                // Wrapped so callers of resolve only need to handle FormulaException.
                throw new FormulaException(e);
            }
            // Wraps a fresh copy of the atomic unit array together with this node's Conversion
            // object.
            return new Unit(this.getAtomicUnits(), this.getConversion());
        }
    }

    private void addAtomicUnit(AtomicUnit au){
        // The unit and its type are appended together so _aus and _unitType stay in step.
        _aus.add(au);
        _unitType.addAtomicType(au.getType());
    }

    private AtomicUnit[] getAtomicUnits(){
        // A new array on each call, but its elements are the same AtomicUnit objects held in _aus.
        return (AtomicUnit[])_aus.toArray(new AtomicUnit[0]);
    }

    private Conversion getConversion(){
        return _conversion;
    }

    private UnitType getUnitType(){
        return _unitType;
    }

    public void setConversion(Conversion conversion){
        _conversion = conversion;
    }

    // to apply the operator found at the parent node to the child nodes
    private void applyOperator() throws ConversionException,FormulaException {
        // Any other operator leaves this node's Conversion and atomic units unchanged.
        if (this.getOperator().equals(Operator.EXPONENT)) {
            exponentOperations();
        }
        else if (this.getOperator().equals(Operator.MULTIPLY)) {
            multiplyOrDivide(true);
        }
        else if (this.getOperator().equals(Operator.DIVIDE)) {
            multiplyOrDivide(false);
        }
        else if (this.getOperator().equals(Operator.ADD)) {
            addOrSubtract(true);
        }
        else if (this.getOperator().equals(Operator.SUBTRACT)) {
            addOrSubtract(false);
        }
    }

    // handle operators that have a target with a single exponent, e.g. ft^2
    private void exponentOperations() throws ConversionException,
                                             FormulaException {
        List childStructs = this.getChildStructs();

        // this operation is only valid if there are two children
        if (childStructs.size() != 2) {
            Logger.getLogger(UnitFormulaStruct.class.getName()).log(
                RapLogLevel.WARNING,
                "UnitFormulaStruct.exponentOperations: exponential " +
                "operations require exactly one target and one exponent");
            throw new FormulaException(
                "UnitFormulaStruct.exponentOperations: exponential " +
                "operations require exactly one target and one exponent");
        }

        UnitFormulaStruct struct1 =(UnitFormulaStruct)childStructs.get(0);
        UnitFormulaStruct struct2 =(UnitFormulaStruct)childStructs.get(1);
        // Cloned because the base's Conversion may be the UnitManager's shared object; the clone
        // is replaced when the exponent is zero or negative.
        Conversion unitConv = (Conversion)struct1.getConversion().clone();
        if (!(unitConv instanceof AffineConversion) ||
            ((AffineConversion)unitConv).getTransform().getTranslateX() != 0.0){
            // A nonzero x translation means the Conversion is an offset, not a pure scale, so
            // raising it to a power is flagged but still carried out.
            Logger.getLogger(UnitFormulaStruct.class.getName()).log(
                RapLogLevel.DVLPR_WARNING,
                "UnitFormulaStruct.exponentOperations: Exponent being " +
                "applied to Unit whose Conversion is not a simple scalar. " +
                " Results unpredictable. ");
        }

        // only numerical exponents are supported
        if (!struct2.isNumber()) {
            Logger.getLogger(UnitFormulaStruct.class.getName()).log(
                RapLogLevel.WARNING,
                "UnitFormulaStruct.resolve: exponents must be numbers");
            throw new FormulaException(
                "UnitFormulaStruct.exponentOperations: exponents must be " +
                "numbers");
        }
        // The exponent child is a numeric leaf, so its value was set by initNumber.
        double exponent = struct2.getNumber();

        // calculate the new Conversion
        if (exponent <= 0) {
            // Example: exponent -2 starts from a new AffineConversion and divides it by the base
            // twice; the multiply loop below then runs zero times. Exponent 0 leaves the new
            // AffineConversion as it is.
            unitConv = new AffineConversion();
            for (double i = 0; i < -exponent; i++) {
                unitConv.dividedBy(struct1.getConversion());
            }
        }
        // For a positive exponent the clone already holds one factor of the base, so it is
        // multiplied exponent-1 more times; for 3 that is two multiplications, giving the base
        // cubed.
        for (double i = 0; i < exponent-1; i++) {
            unitConv.times(struct1.getConversion());
        }
        this.setConversion(unitConv);

        // add all the AtomicUnits to the new UnitFormulaStruct
        AtomicUnit[] aus = struct1.getAtomicUnits();
        int power = 1;
        for (int i = 0; i < aus.length; i++) {
            AtomicUnit newAU = (AtomicUnit)aus[i].clone();
            // Each power is scaled by the exponent and truncated to int. For example, a power of 1
            // raised to 2 becomes 2, and a power of 2 raised to -1 becomes -2.
            power = new Double(aus[i].getType().getPower()*exponent).intValue();
            newAU.getType().setPower(power);
            // Adding also records the type, whose power was just changed, in _unitType.
            addAtomicUnit(newAU);
        }
    }

    // handle multiplication or division operations
    private void multiplyOrDivide(boolean multiply) throws ConversionException,
                                                           FormulaException {
        List childStructs = this.getChildStructs();

        // division is only valid if there are two children
        if (!multiply && childStructs.size() != 2) {
            Logger.getLogger(UnitFormulaStruct.class.getName()).log(
                RapLogLevel.WARNING,
                "UnitFormulaStruct.multiplyOrDivide: division requires " +
                "exactly one numerator and one denominator");
            throw new FormulaException(
                "UnitFormulaStruct.multiplyOrDivide: division requires " +
                "exactly one numerator and one denominator");
        }

        UnitFormulaStruct thisStruct = null;
        Conversion thisConv = null;
        // calculate the new Conversion
        for (int i = 0; i < childStructs.size(); i++) {
            // Folds the children left to right: the first child's Conversion is cloned into this
            // node, then each later one is multiplied in, or for division divided in;
            // multiplication accepts any number of children.
            thisStruct = (UnitFormulaStruct)childStructs.get(i);
            if (thisStruct.isNumber()) {
                // A plain number acts as a pure scale factor with zero offset, so 1000*m scales
                // the unit's Conversion by 1000.
                thisConv =
                    new AffineConversion(thisStruct.getNumber(), 0.0);
            }
            else {
                thisConv = thisStruct.getConversion();
            }
            if (i == 0) {
                // Cloned so the later times or dividedBy calls change only this node's Conversion.
                this.setConversion((Conversion)thisConv.clone());
            }
            else if (multiply){
                this.getConversion().times(thisConv);
            }
            else {
                this.getConversion().dividedBy(thisConv);
            }
        }

        // now combine the AtomicUnits
        AtomicUnit[] thisAus = null;
        // Keyed by type name: the summed power so far, and the AtomicUnit object that carries it.
        Map auTypeName2Power = new HashMap();
        Map auTypeName2AU = new HashMap();
        int thisPower = 1;
        int storedPower = 1;
        for (int j = 0; j < childStructs.size(); j++) {
            thisStruct = (UnitFormulaStruct)childStructs.get(j);
            thisAus = thisStruct.getAtomicUnits();
            for (int k = 0; k < thisAus.length; k++){
                String typeName = thisAus[k].getType().getTypeName();
                thisPower = thisAus[k].getType().getPower();
                // for denominator, reverse the power
                if ((!multiply && j != 0)) {
                    // Only the second child of a division reaches here, since division has exactly
                    // two children.
                    thisPower *= -1;
                }
                if (auTypeName2Power.containsKey(typeName)){
                    storedPower = ((Integer)auTypeName2Power.get(typeName)).intValue();
                    thisPower = storedPower + thisPower;
                    // A repeated type reuses the first AtomicUnit seen, so its power is updated
                    // instead of a second entry being made; m*m gives one m with power 2, and m/m
                    // gives power 0.
                    thisAus[k] = (AtomicUnit)auTypeName2AU.get(typeName);
                }
                // This changes the AtomicUnit objects owned by the child nodes, because
                // getAtomicUnits copies only the array.
                thisAus[k].getType().setPower(thisPower);
                auTypeName2Power.put(typeName, new Integer(thisPower));
                auTypeName2AU.put(typeName, thisAus[k]);
            }
        }
        // now add the AtomicUnits
        Map.Entry entry = null;
        String typeName = null;
        AtomicUnit thisAu = null;
        for (Iterator iter = auTypeName2AU.entrySet().iterator();
             iter.hasNext(); ) {
            entry = (Map.Entry)iter.next();
            typeName = (String)entry.getKey();
            // Types whose powers cancel to 0 are dropped, so m/m yields no atomic units and only
            // the Conversion remains; the output order follows HashMap iteration and is not fixed.
            if (((Integer)auTypeName2Power.get(typeName)).intValue() == 0) {
                 continue;
            }
            thisAu = (AtomicUnit)entry.getValue();
            // Cloned so this node's units are separate objects from the children's.
            addAtomicUnit((AtomicUnit)thisAu.clone());
        }
    }

    // handle addition or subtraction operations
    private void addOrSubtract(boolean add) throws ConversionException,
                                                   FormulaException {
        List childStructs = this.getChildStructs();
        AtomicUnit[] aus = null;
        UnitType firstUnitType = null;
        UnitType thisUnitType = null;
        UnitFormulaStruct thisStruct = null;
        // Sum of all plain-number operands, applied once after the loop.
        double numbersTotal = 0;

        // calculate the new Conversion
        for (int i = 0; i < childStructs.size(); i++) {
            thisStruct = (UnitFormulaStruct)childStructs.get(i);
            // Built up by the child's addAtomicUnit calls; the comparison below uses
            // UnitType.equals, which ignores order.
            thisUnitType = thisStruct.getUnitType();

            if ( thisStruct.isNumber() ) {
                // a plain number can't be the first operand of a
                // subtraction, because you can't subtract a unit from a
                // number; otherwise all plain numbers are totalled.
                if ( i == 0 && !add ) {
                    Logger.getLogger(UnitFormulaStruct.class.getName()).log(
                        RapLogLevel.SEVERE,
                        "UnitFormulaStruct.addOrSubtract: Cannot subtract " +
                        "a Unit from a number.");
                    throw new FormulaException(
                        "UnitFormulaStruct.addOrSubtract: Cannot subtract " +
                        "a Unit from a number.");
                }
                // In a subtraction every number after the first operand is summed here, so a-2-3
                // later subtracts 5 in one step; a number may lead an addition, as in 2+m.
                numbersTotal += thisStruct.getNumber();
            }
            else {
                if ( null == firstUnitType ){
                    // The first unit operand fixes the type that every later unit operand must
                    // match.
                    firstUnitType = thisUnitType;
                }
                else if ( !firstUnitType.equals(thisUnitType) ){
                    Logger.getLogger(UnitFormulaStruct.class.getName()).log(
                        RapLogLevel.SEVERE,
                        "UnitFormulaStruct.addOrSubtract: Cannot add or " +
                        "subtract Units of different types.");
                    throw new FormulaException(
                        "UnitFormulaStruct.addOrSubtract: Cannot add or " +
                        "subtract Units of different types.");
                }

                // for addition or subtraction, only the first set of
                // AtomicUnits need be used
                if ( null == aus ){
                    // Because all unit operands share one UnitType, the first operand's atomic
                    // units describe the result.
                    aus = thisStruct.getAtomicUnits();
                }
                if ( null == this.getConversion() ){
                    // The first unit operand's Conversion is cloned, and later unit operands are
                    // added to or subtracted from that clone.
                    this.setConversion(
                        (Conversion)thisStruct.getConversion().clone());
                }
                else if (add) {
                    this.getConversion().plus(thisStruct.getConversion());
                }
                else {
                    this.getConversion().minus(thisStruct.getConversion());
                }
            }
        }

        // True when every operand was a number, since aus is set only by a unit operand.
        if ( null == aus ){
            Logger.getLogger(UnitFormulaStruct.class.getName()).log(
                RapLogLevel.SEVERE,
                "UnitFormulaStruct.addOrSubtract: At least one operand " +
                "must be a Unit.");
            throw new FormulaException(
                "UnitFormulaStruct.addOrSubtract: At least one operand " +
                "must be a Unit.");
        }

        // if any of the operands included just a number add it into here
        // as an operand now.
        if (numbersTotal != 0) {
            // Skipped when the numbers total 0, which leaves the Conversion exactly as the unit
            // operands built it.
            if (add) {
                this.getConversion().plus(numbersTotal);
            }
            else {
                this.getConversion().minus(numbersTotal);
            }
        }

        // now add the AtomicUnits
        for (int i = 0; i < aus.length; i++) {
            addAtomicUnit((AtomicUnit)aus[i].clone());
        }
    }

    // to get a Unit from the parameters specified in the formula
    private Unit retrieveUnit() throws FormulaException {
        // Removes one enclosing pair of parentheses, so (ft) is looked up as ft.
        String formula = stripParens(this.getFormula());
        Unit unit = _unitMgr.getUnit(formula);
        if (null == unit){
            // Not a known unit, so the text must parse as a number; the null return goes back
            // through resolve, and the node gets no atomic units.
            initNumber(formula);
            return null;
        }
        else {
            AtomicUnit[] aus = unit.getAtomicUnits();
            for (int i = 0; i < aus.length; i++) {
                // AtomicUnits are cloned so that power changes a parent makes do not alter the
                // managed Unit's units; the Conversion below is shared, not cloned.
                addAtomicUnit((AtomicUnit)aus[i].clone());
            }
            this.setConversion(unit.getConversion());
            return unit;
        }
    }

    // handle the situation where the unit isn't defined but it's a number
    private void initNumber(String formula) throws FormulaException {
        this.setIsNumber(true);
        try{
            // Accepts any text that Double.parseDouble does, such as 2, 0.5 or 1e3.
            this.setNumber(Double.parseDouble(formula));
        }
        catch (NumberFormatException nfe){
            Logger.getLogger(UnitFormulaStruct.class.getName()).log(
                RapLogLevel.SEVERE,
                "UnitFormulaStruct.initNumber: "+formula+" is neither a " +
                "defined Unit nor a number");
            throw new FormulaException(
                "UnitFormulaStruct.initNumber: "+formula+" is neither a " +
                "defined Unit nor a number");
        }
        // A number gets a default AffineConversion so getConversion is not null; multiplyOrDivide
        // builds its own scale from the number instead.
        this.setConversion(new AffineConversion());
    }

    private String stripParens(String text) {
        // Drops the first and last characters whenever the text starts with an opening
        // parenthesis; only one layer is removed, so ((ft)) becomes (ft).
        if ( text.startsWith("(") ){
            text = text.substring(1, text.length()-1);
        }
        return text;
    }

    public String toString(){
        // Adds the numeric flag, Conversion and atomic units after the base formula description.
        return "UnitFormulaStruct:\n" + super.toString() + "isNumber=" +
               this.isNumber() + "\nConversion=" + this.getConversion() +
               "\nAtomicUnits=" + _aus + "\n";
    }
}
