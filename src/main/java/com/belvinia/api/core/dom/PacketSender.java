package com.belvinia.api.core.dom;

import com.belvinia.api.config.BelviniaConfiguration;
import com.belvinia.api.core.connection.JabberComponent;
import com.belvinia.api.packet.XmppQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class PacketSender implements PacketListener {

	private Object packetMonitor = new Object();
	private Xmpp2DomTransformer m_transformer;
	private String packetId;
	private Element response;

	public static final long DEFAULT_PACKET_TIMEOUT = 20000;

	/**
	 * A missing or zero configured timeout falls back to 20000 ms.
	 */
	public Long getPacketTimeout() {
		Long l = BelviniaConfiguration.getBelviniaConfBean().getPacketTimeout();
		if (null == l || l.longValue() == 0) {
			l = DEFAULT_PACKET_TIMEOUT;
		}
		return l;
	}

	public PacketSender(Xmpp2DomTransformer transformer) {
		m_transformer = transformer;
	}

	/**
	 * Element requests register this sender on m_transformer and on the transformer of every
	 * component in this list. The list is empty unless the two-argument constructor is used.
	 */
	private List<JabberComponent> list = new ArrayList<JabberComponent>();

	public PacketSender(Xmpp2DomTransformer transformer, List<JabberComponent> jcList) {
		list = jcList;
		m_transformer = transformer;
	}

	/**
	 * Once an id is set, only an iq or message with that id is accepted. Without an id, any packet
	 * except presence is accepted.
	 */
	public void incomingPacket(Element packet) {

		// check to see if packetId matches
		if (packetId != null
				&& (!packetId.equals(packet.attributeValue("id")) || (!packet.getName().equals("iq") && !packet
						.getName().equals("message")))) {
			return;
		}

		if (packet.getName().equals("presence")) {
			return;
		}

		// response is set before the notify, so the waiting thread sees it when it wakes.
		response = packet;
		synchronized (packetMonitor) {
			packetMonitor.notifyAll();
		}
	}

	/**
	 * Sends a Jabber protocol packet through the current connection, and waits
	 * for a response packet. The return value will contain the DOM
	 * representation of the response packet.
	 * 
	 * @param request
	 *            an XmppPacket to transmit to the XMPP server.
	 * @return the response packet in DOM format.
	 * @throws IOException
	 *             if writing to the session fails.
	 */

	public Element sendPacket(XmppQuery request) throws IOException {

		return sendPacket(request, getPacketTimeout());
	}

	public Element sendPacket(Element request) throws IOException {

		return sendPacket(request, getPacketTimeout());
	}

	/**
	 * Sends a Jabber protocol packet through the current connection, and waits
	 * for a response packet. The return value will contain the DOM
	 * representation of the response packet.
	 * 
	 * @param request
	 *            an XmppPacket to transmit to the XMPP server.
	 * @param timeout
	 *            the timeout value to block before returning nothing.
	 * @return the response packet in DOM format.
	 * @throws IOException
	 *             if writing to the session fails.
	 */
	public Element sendPacket(XmppQuery request, long timeout) throws IOException {
		// set the request Id log
		packetId = request.getId();

		sendPacket(request.asXML(), timeout);
		return response;
	}

	public Element sendPacket(String packet, long timeout) throws IOException {
		m_transformer.addListener(this);
		try {
			// Every "&#" from the encoder is written as "&amp;#"; for example "&#38;" becomes
			// "&amp;#38;".
			synchronized (packetMonitor) {
				// Written while packetMonitor is held, so a quick reply's notify waits for the
				// wait below instead of being lost.
				m_transformer.getSession().write(XMLEncoder.encode(packet).replaceAll("&#", "&amp;#"));
				try {
					// Returns null if nothing arrives within the timeout.
					packetMonitor.wait(timeout);
				} catch (Exception ex) {
				}

			}
		} finally {
			m_transformer.removeListener(this);
		}

		return response;
	}

	public Element sendPacket(Element packet, long timeout) throws IOException {
		// set the request Id log
		packetId = packet.attributeValue("id");
		// Listens on its own transformer and on every router's transformer, because the reply may
		// come back on any of their sessions.
		m_transformer.addListener(this);
		for (JabberComponent jc : list) {
			jc.getDomTransformer().addListener(this);
		}
		try {
			synchronized (packetMonitor) {
				m_transformer.getSession().write(XMLEncoder.encode(packet.asXML()).replaceAll("&#", "&amp;#"));
				try {
					packetMonitor.wait(timeout);
				} catch (Exception ex) {
				}
			}
		} finally {
			m_transformer.removeListener(this);
			for (JabberComponent jc : list) {
				jc.getDomTransformer().removeListener(this);
			}
		}
		return response;
	}

	public void send(XmppQuery request) throws IOException {
		send(request.asXML());
	}

	public void send(Element request) throws IOException {
		send(request.asXML());
	}

	/**
	 * The listener is removed right after the write, so no reply is awaited.
	 */
	public void send(String request) throws IOException {
		m_transformer.addListener(this);
		try {
			m_transformer.getSession().write(request);
		} finally {
			m_transformer.removeListener(this);
		}
	}

}
