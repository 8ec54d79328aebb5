package com.belronia.justice;

/**
 * Unchecked exception thrown when a {@link Subprocess} cannot run or does not succeed.
 */
public class SubprocessException extends RuntimeException {
	/**
	 * The fixed id keeps serialized instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	public SubprocessException(String message) {
		super(message);
	}

	public SubprocessException(String message, Throwable cause) {
		super(message, cause);
	}
}
