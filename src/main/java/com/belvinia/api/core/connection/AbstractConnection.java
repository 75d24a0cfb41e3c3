/*
 * Abstract base for Connection implementations; it declares no members.
 */
package com.belvinia.api.core.connection;

public abstract class AbstractConnection implements Connection {

}
