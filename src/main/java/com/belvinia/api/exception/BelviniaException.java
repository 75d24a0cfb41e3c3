/*
 * Checked exception for this API; its four constructors hand the message and cause unchanged to
 * Exception and add no state.
 */
package com.belvinia.api.exception;

public class BelviniaException extends Exception {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 8777792267561690050L;

	public BelviniaException() {
		super();
	}

	public BelviniaException(String message) {
		super(message);
	}

	public BelviniaException(Throwable cause) {
		super(cause);
	}

	public BelviniaException(String message, Throwable cause) {
		super(message, cause);
	}
}
