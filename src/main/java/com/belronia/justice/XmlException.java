package com.belronia.justice;

/**
 * Unchecked exception thrown by {@link XmlUtil} when XML content is missing or malformed.
 */
public class XmlException extends RuntimeException {
	/**
	 * Fixed id, so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public XmlException(String message) {
		super(message);
	}
}
