// Stand-in for the maker's shared library (com.belvinia.common), which no registry serves.
package com.belvinia.common.monitor.file;

public interface FileListener {

	/** Called each time the watched file changes. */
	void invoke();
}
