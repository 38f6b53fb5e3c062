package edu.lorvalix.rap.util.validation;

/**
 * Thrown by Validate when a value fails its check.
 */
public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
