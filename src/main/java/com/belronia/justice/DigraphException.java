package com.belronia.justice;

/**
 * Instances of this class are thrown whenever exceptions occur in a
 * <code>{@link Digraph}</code> class.
 */
public class DigraphException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /* Constructors */

    /**
     * Constructs an exception with no message or cause.
     */
    public DigraphException() {
        super();
    }

    /**
     * Constructs an exception with the given cause instance.
     */
    public DigraphException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs an exception with the given error message and cause instance.
     */
    public DigraphException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs an exception with the given error message.
     */
    public DigraphException(String message) {
        super(message);
    }

}
