package com.belronia.justice;

/**
 * Unchecked exception thrown by {@link Validator} when a parameter fails its check.
 */
public class ValidationException extends RuntimeException {
	/**
	 * Fixed id, so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
