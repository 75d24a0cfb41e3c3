/*
 * Wraps connection startup and shutdown around a caller-supplied configuration. Each start or stop
 * call builds a fresh ConnectionProvide, while the router connection it creates is held statically
 * and read back through getConnection.
 */
package com.belvinia.api.provide;

import com.belvinia.api.core.connection.Connection;

public class BelviniaConnection
{
	private ConfigurationProvider configurationProvider;

	public void initConnection()
	{
		ConnectionProvide cp = new ConnectionProvide(getConfigurationProvider());
		cp.parser();
		cp.connection();
		cp.connectionCache();
	}

	public void disConnection()
	{
		ConnectionProvide cp = new ConnectionProvide(getConfigurationProvider());
		cp.disConnection();
	}
	
	/**
	 * Returns null until a router connection has been built successfully.
	 */
	public static Connection getConnection()
	{
		return ConnectionProvide.getMultiRouterConnection();
	}

	public ConfigurationProvider getConfigurationProvider()
	{
		return configurationProvider;
	}

	public void setConfigurationProvider(
			ConfigurationProvider configurationProvider)
	{
		this.configurationProvider = configurationProvider;
	}

	

}
