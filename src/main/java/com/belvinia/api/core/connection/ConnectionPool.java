package com.belvinia.api.core.connection;

/**
 * 连接池
 *
 */

public class ConnectionPool {
	
}
