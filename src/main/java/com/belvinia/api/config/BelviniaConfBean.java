/*
 * Plain mutable holder of the service settings, with a getter and setter per field and no checks
 * on any value.
 */
package com.belvinia.api.config;

/**
 * These defaults hold until BelviniaConfiguration overwrites them; traceName and packetTimeout are
 * not read by that parser, so they keep these values unless set directly.
 */
public class BelviniaConfBean {
	private String domain = "service.example";
	private String belviniaKey = "CHANGE_ME_KEY";
	/**
	 * The boolean fields are read through isX and written through setX, so the field and property
	 * names differ by the is prefix.
	 */
	private boolean isCache = false;
	private boolean isDebug = true;
	private boolean isTrace = false;
	private String traceName = "www-web";
	private String prefixNS = "jabber:iq:";
	/**
	 * Boxed, so setPacketTimeout(null) is accepted and getPacketTimeout then returns null;
	 * unboxing that into a long would throw NullPointerException.
	 */
	private Long packetTimeout = 20000L;
	
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getBelviniaKey() {
		return belviniaKey;
	}
	public void setBelviniaKey(String belviniaKey) {
		this.belviniaKey = belviniaKey;
	}
	public boolean isCache() {
		return isCache;
	}
	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}
	public boolean isDebug() {
		return isDebug;
	}
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
	public boolean isTrace() {
		return isTrace;
	}
	public void setTrace(boolean isTrace) {
		this.isTrace = isTrace;
	}
	public String getTraceName() {
		return traceName;
	}
	public void setTraceName(String traceName) {
		this.traceName = traceName;
	}
	public String getPrefixNS() {
		return prefixNS;
	}
	public void setPrefixNS(String prefixNS) {
		this.prefixNS = prefixNS;
	}
	public Long getPacketTimeout() {
		return packetTimeout;
	}
	public void setPacketTimeout(Long packetTimeout) {
		this.packetTimeout = packetTimeout;
	}
	
}
