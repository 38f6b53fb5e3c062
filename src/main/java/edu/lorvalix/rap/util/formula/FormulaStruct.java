package edu.lorvalix.rap.util.formula;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a parsed formula. The parser sets the text of the node and, for a branch, the operator
 * and the child nodes it combines. Subclasses decide what the node resolves to.
 */
public abstract class FormulaStruct {
    private String _formula;
    private Operator _operator;
    private List _childStructs = new ArrayList();
    private boolean _isNumber = false;
    private double _number;
    private boolean _isLeafNode = false;

    /** Resolves this node, and its children first, to the value it stands for. */
    public abstract Object resolve(Object input) throws FormulaException;

    public String getFormula() {
        return _formula;
    }

    public void setFormula(String formula) {
        _formula = formula;
    }

    /** Null for a leaf. */
    public Operator getOperator() {
        return _operator;
    }

    public void setOperator(Operator operator) {
        _operator = operator;
    }

    /** The children in formula order; the list itself, not a copy. */
    public List getChildStructs() {
        return _childStructs;
    }

    public void addChildStruct(FormulaStruct child) {
        _childStructs.add(child);
    }

    public boolean isNumber() {
        return _isNumber;
    }

    public void setIsNumber(boolean isNumber) {
        _isNumber = isNumber;
    }

    public double getNumber() {
        return _number;
    }

    public void setNumber(double number) {
        _number = number;
    }

    public void setIsLeafNode(boolean isLeafNode) {
        _isLeafNode = isLeafNode;
    }

    public String toString() {
        return "formula=" + _formula + "\noperator=" + _operator +
               "\nisLeafNode=" + _isLeafNode + "\nchildStructs=" +
               _childStructs.size() + "\n";
    }
}
