/*
 * Unchecked exception with an optional message and cause; each constructor passes its arguments
 * straight to RuntimeException.
 */
package edu.lorvalix.rap.util.misc;

public class ExecutionRejectedException extends RuntimeException {

    public ExecutionRejectedException() {
        super();
    }

    public ExecutionRejectedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExecutionRejectedException(String message) {
        super(message);
    }

    public ExecutionRejectedException(Throwable cause) {
        super(cause);
    }

}
