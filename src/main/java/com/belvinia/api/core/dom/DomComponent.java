package com.belvinia.api.core.dom;

import com.belvinia.api.core.streams.XmlStreamFactory;
import com.belvinia.api.core.util.RestartingEndpoint;
import com.belvinia.api.packet.XmppQuery;
import com.belvinia.api.packet.XmppStanza;

import java.io.IOException;

import org.dom4j.Element;

/**
 * DOM component
 *
 */
public class DomComponent extends RestartingEndpoint {

	/**
	 * Created after the super constructor so that session already exists. The transformer
	 * registers itself with that session.
	 */
	protected Xmpp2DomTransformer transformer;

	public DomComponent(XmlStreamFactory streamFactory, String sNamespace) {
		super(streamFactory, sNamespace);
		transformer = new Xmpp2DomTransformer(session);
	}

	public DomComponent(String sHost, int nPort, String sNamespace) {
		super(sHost, nPort, sNamespace);
		transformer = new Xmpp2DomTransformer(session);
	}

	public DomComponent(String sHost, int nPort, String sNamespace, String sServiceName, String sServiceHost) {
		super(sHost, nPort, sNamespace, sServiceName, sServiceHost);
		transformer = new Xmpp2DomTransformer(session);
	}

	public Xmpp2DomTransformer getDomTransformer() {
		return transformer;
	}

	/**
	 * Sends an XmppPacket, and return the DOM representation of the response.
	 * @param request the packet to send.
	 * @return the response from the XMPP server in DOM format.
	 * @throws IOException should a communications error occur.
	 */
	public Element sendPacket(XmppQuery request) throws IOException {
		// Each request uses a new PacketSender, so concurrent requests do not share the id or
		// response they wait on.
		return new PacketSender(transformer).sendPacket(request);
	}

	/**
	 * Sends an XmppPacket, and return the DOM representation of the response.
	 * @param request the packet to send.
	 * @return the response from the XMPP server in DOM format.
	 * @throws IOException should a communications error occur.
	 */
	public Element sendPacket(Element request) throws IOException {
		return new PacketSender(transformer).sendPacket(request);
	}

	/**
	 * Writes the stanza without waiting for a reply.
	 */
	public void send(XmppStanza packet) throws IOException {
		getSession().write(packet.asXML());
	}

}
