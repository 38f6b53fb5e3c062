package edu.lorvalix.rap.util.formula;

/**
 * Thrown when a formula cannot be parsed or resolved.
 */
public class FormulaException extends Exception {

    public FormulaException(String message) {
        super(message);
    }

    public FormulaException(Throwable cause) {
        super(cause);
    }
}
