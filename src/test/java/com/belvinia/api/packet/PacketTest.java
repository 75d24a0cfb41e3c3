/*
 * Network-free tests of the packet classes: the handshake digest, stream headers, JID parts, IQ
 * building from the static settings, and how PacketResult reads replies. iqBuilding installs a
 * router bean and a settings bean into static configuration, and these stay in place for anything
 * that runs later in the same JVM.
 */
package com.belvinia.api.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvinia.api.Servers;
import com.belvinia.api.config.BelviniaConfBean;
import com.belvinia.api.config.BelviniaConfiguration;
import com.belvinia.api.config.ComponentConfBean;
import com.belvinia.api.config.ComponentConfiguration;

import java.util.Collections;

import org.dom4j.Element;
import org.junit.Test;

public class PacketTest {

	@Test
	public void handshakeIsTheSha1OfIdAndSecret() {
		HandshakeRequest h = new HandshakeRequest();
		h.createHandshakeRequest("ab", "c");
		// The id comes before the secret in the hashed text, and the element body is the lowercase
		// hex digest.
		assertEquals("<handshake>a9993e364706816aba3e25717850c26c9cd0d89d</handshake>", h.asXML());
	}

	@Test
	public void streamHeadersNameTheirNamespace() {
		assertTrue(Stream.getComponentStream("c", "c.localhost").contains(" xmlns=\"jabber:component:accept\""));
		assertTrue(Stream.getClientStream("localhost").contains(" xmlns=\"jabber:client\""));
	}

	@Test
	public void jidParts() {
		JID jid = new JID("u@d/r");
		assertEquals("u", jid.getNode());
		assertEquals("d", jid.getDomain());
		assertEquals("r", jid.getResource());
		// A bare node gets the default domain and resource filled in.
		assertEquals("u@examplecorp.example/examplecorp", new JID("u").getFullJID());
		// setResource returns a JID, so the call chains; node and domain stay as they were.
		assertEquals("u@d/x", jid.setResource("x").toString());
	}

	static class ItemIQ extends IQ {
		public void setChildElementXML() {
		}
	}

	@Test
	public void iqBuilding() {
		ComponentConfBean ccb = new ComponentConfBean();
		ccb.setServiceHost("comp.localhost");
		// from is taken from the service host of the first configured router bean.
		ComponentConfiguration.setCompList(Collections.singletonList(ccb));
		BelviniaConfBean conf = new BelviniaConfBean();
		// With trace on, createIQ adds a trace attribute: the trace name, a colon, then ten digits
		// of seconds and three decimals.
		conf.setTrace(true);
		conf.setTraceName("web");
		BelviniaConfiguration.setBelviniaConfBean(conf);

		ItemIQ iq = new ItemIQ();
		iq.setTo("svc.localhost");
		iq.setType(IQ.Type.search.toString());
		Element et = iq.createIQ();
		iq.createQuery("jabber:iq:userInfo");
		iq.createItem();
		iq.addItemNode("destJid", "a@localhost");
		// createIQ assigns a non-empty id, and getId returns the same value.
		assertTrue(et.attributeValue("id").length() > 0);
		assertEquals(et.attributeValue("id"), iq.getId());
		assertEquals("comp.localhost", et.attributeValue("from"));
		assertEquals("svc.localhost", et.attributeValue("to"));
		assertEquals("search", et.attributeValue("type"));
		assertTrue(et.attributeValue("trace").matches("web:\\d{10}\\.\\d{3}"));
		assertEquals("a@localhost", iq.getPack().element("query").element("item").elementText("destJid"));
		assertEquals("jabber:iq:userInfo", iq.getPack().element("query").getNamespaceURI());

		ItemIQ noTo = new ItemIQ();
		noTo.setType("get");
		try {
			// With no to set, createIQ throws NullPointerException with "to cannot be null"
			// instead of building an unaddressed iq.
			noTo.createIQ();
			throw new AssertionError("no exception");
		} catch (NullPointerException e) {
			assertEquals("to cannot be null", e.getMessage());
		}
	}

	@Test
	public void packetResult() throws Exception {
		// A result iq maps to code 200 and "success"; an error iq takes its code attribute and
		// text from the error element; a non-iq gives a null code.
		PacketResult ok = new PacketResult(Servers.parse("<iq type='result' id='1'/>"));
		assertEquals("200", ok.getCode());
		assertEquals("success", ok.getMessage());
		PacketResult error = new PacketResult(Servers.parse("<iq type='error' id='1'><error code='404'>Not Found</error></iq>"));
		assertEquals("404", error.getCode());
		assertEquals("Not Found", error.getMessage());
		assertNull(new PacketResult(Servers.parse("<message id='1'/>")).getCode());
	}
}
