package edu.lorvalix.rap.util.formula;

/**
 * Creates the nodes a FormulaParser fills in, so that the kind of node decides how a parsed
 * formula is resolved.
 */
public interface FormulaStructFactory {
    public FormulaStruct newStruct();
}
