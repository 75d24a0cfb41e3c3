/*
 * Builds the raw opening and closing stream tags as strings: one opener for a component connection
 * with from and to attributes, and one for a client connection with version and to.
 */
package com.belvinia.api.packet;

public class Stream {
	/**
	 * A mutable static, printed through string concatenation, so the default shows as version
	 * "1.0".
	 */
	public static double clientVersion= 1.0;
	public final static String COMPONENT_ACCEPT_NAMESPACE="jabber:component:accept";
	public final static String JABBER_CLIENT_NAMESPACE="jabber:client";
	
	/**
	 * Get stream for component
	 * @return open stream tag
	 */
	public static String getComponentStream(String serviceName,String serviceHost) {
		StringBuilder buf = new StringBuilder();
		buf.append("<stream:stream");
		buf.append(" xmlns:stream=\"http://etherx.jabber.org/streams\"");
		buf.append(" xmlns=").append("\"" + COMPONENT_ACCEPT_NAMESPACE + "\"");
		buf.append(" from=").append("\"" + serviceName + "\"");
		buf.append(" to=").append("\"" + serviceHost + "\"");
		buf.append(">");
		return buf.toString();
	}
	
	/**
	 * Get stream for client
	 * @return open stream tag
	 */
	public static String getClientStream(String hostName) {
		
		StringBuilder buf = new StringBuilder();
		buf.append("<stream:stream");
		buf.append(" xmlns:stream=\"http://etherx.jabber.org/streams\"");
		buf.append(" xmlns=").append("\"" + JABBER_CLIENT_NAMESPACE + "\"");
		buf.append(" version=").append("\"" + clientVersion + "\"");
		buf.append(" to=").append("\"" + hostName + "\"");
		buf.append(">");
		return buf.toString();
	}
	
	/**
	 * Get closed stream tag
	 * @return closed stream tag
	 */
	public static String getColsedStream() {
		// Closes either opener, since both use the same tag name.
		return "</stream:stream>";
	}

}
