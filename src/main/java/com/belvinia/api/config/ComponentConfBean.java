/*
 * Holds one router's connection settings as plain properties with no checks of its own.
 * SettingsTest shows ComponentConfiguration filling one bean per router element, and
 * ComponentConnection connecting with one bean.
 */
package com.belvinia.api.config;

/**
 * One router entry: where to connect and how the component names itself there.
 */
public class ComponentConfBean {
	private String id;
	private String host;
	/**
	 * Stays 0 until set; the parser rejects a non-numeric port rather than storing one here.
	 */
	private int port;
	private String secret;
	private String serviceName;
	private String serviceHost;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getSecret() {
		return secret;
	}
	public void setSecret(String secret) {
		this.secret = secret;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getServiceHost() {
		return serviceHost;
	}
	public void setServiceHost(String serviceHost) {
		this.serviceHost = serviceHost;
	}
	
}
