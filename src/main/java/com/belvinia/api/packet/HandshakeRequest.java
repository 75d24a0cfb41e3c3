/*
 * Builds a handshake element whose text is SHA1.hash of the session id followed by the secret;
 * asXML and getHandshakeRequest return null until createHandshakeRequest has run.
 */
package com.belvinia.api.packet;

import com.belvinia.common.security.algorithms.SHA1;

public class HandshakeRequest extends Packet implements XmppQuery {

	private String m_sPacket;

	public void createHandshakeRequest(String sSessionId, String sSecret) {
		StringBuilder buf = new StringBuilder();
		buf.append("<handshake>");
		buf.append(SHA1.hash(sSessionId + sSecret));
		buf.append("</handshake>");
		m_sPacket = buf.toString();
	}

	public String getHandshakeRequest() {
		return m_sPacket;
	}

	public String asXML() {
		return m_sPacket;
	}

	public String getId() {
		return null;
	}

}
