/*
 * Contract for a component endpoint that starts, stops, exposes its session and component JID, and
 * sends stanzas.
 */
package com.belvinia.api.core;

import com.belvinia.api.packet.JID;
import com.belvinia.api.packet.XmppStanza;

import java.io.IOException;

public interface XmppEndpoint {
	XmppSession getSession();
	void fastStart() throws IOException;
	void start() throws IOException;
	void stop();
	JID getComponentName();
	//发送stanza
	void send(XmppStanza xs) throws IOException;
}
