// Stand-in for the maker's shared library (com.belvinia.common), which no registry serves.
package com.belvinia.common.config;

public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(Throwable cause) {
		super(cause);
	}
}
