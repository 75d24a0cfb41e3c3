/*
 * Signals a connection failure, carrying either a message of its own or the wrapped cause.
 */
package com.belvinia.api.exception;

public class ConnectionException extends BelviniaException {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
