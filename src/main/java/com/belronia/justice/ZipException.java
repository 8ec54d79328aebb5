package com.belronia.justice;

/**
 * Unchecked exception thrown by {@link ZipUtil} when zipping or unzipping fails.
 */
public class ZipException extends RuntimeException {
	/**
	 * Fixed id, so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public ZipException(String message, Throwable cause) {
		super(message, cause);
	}
}
