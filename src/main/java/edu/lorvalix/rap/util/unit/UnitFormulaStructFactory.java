/*
 * Supplies the formula parser with UnitFormulaStruct nodes, each built with the UnitManager set
 * here; setUnitManager affects only structs created after the call.
 */
package edu.lorvalix.rap.util.unit;

import edu.lorvalix.rap.util.formula.FormulaStruct;
import edu.lorvalix.rap.util.formula.FormulaStructFactory;

public class UnitFormulaStructFactory implements FormulaStructFactory {
    private UnitManager _unitMgr;

    public UnitFormulaStructFactory(UnitManager unitMgr){
        this.setUnitManager(unitMgr);
    }

    public FormulaStruct newStruct(){
        return new UnitFormulaStruct(_unitMgr);
    }

    public void setUnitManager(UnitManager unitMgr){
        _unitMgr = unitMgr;
    }
}
