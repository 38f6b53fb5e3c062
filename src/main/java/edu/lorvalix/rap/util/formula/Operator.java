package edu.lorvalix.rap.util.formula;

/**
 * The operators a FormulaParser recognises, each with the character that writes it.
 */
public final class Operator {
    public static final Operator ADD = new Operator('+');
    public static final Operator SUBTRACT = new Operator('-');
    public static final Operator MULTIPLY = new Operator('*');
    public static final Operator DIVIDE = new Operator('/');
    public static final Operator EXPONENT = new Operator('^');

    private char _symbol;

    private Operator(char symbol) {
        _symbol = symbol;
    }

    /** Returns the operator written by the character c, or null if c is none. */
    static Operator forSymbol(char c) {
        switch (c) {
            case '+': return ADD;
            case '-': return SUBTRACT;
            case '*': return MULTIPLY;
            case '/': return DIVIDE;
            case '^': return EXPONENT;
            default:  return null;
        }
    }

    public String toString() {
        return String.valueOf(_symbol);
    }
}
