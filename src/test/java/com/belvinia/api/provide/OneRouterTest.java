package com.belvinia.api.provide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvinia.api.Servers;
import com.belvinia.api.core.connection.Connection;
import com.belvinia.api.core.connection.JabberComponent;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * One stand-in router with a service: messages, component presence, a router that goes away, and
 * disconnecting.
 */
public class OneRouterTest {

	private int port;
	private Process router;
	private BelviniaConnection bc;

	@Before
	public void connect() throws Exception {
		port = Servers.freePort();
		router = Servers.router(port, "svc.one");
		Servers.captureStdout();
		ConfigurationProvider cp = Servers.provider(port);
		cp.setIsDebug("true");
		bc = new BelviniaConnection();
		bc.setConfigurationProvider(cp);
		bc.initConnection();
	}

	@After
	public void stop() {
		bc.disConnection();
		router.destroy();
	}

	private Element message(String id) throws Exception {
		return Servers.parse("<message id='" + id + "' from='" + Servers.COMPONENT
				+ "' to='svc.one'><body>hi " + id + "</body></message>");
	}

	@Test
	public void messagesReachTheService() throws Exception {
		Connection conn = BelviniaConnection.getConnection();
		Element reply = conn.sendPacket(message("m1"));
		assertEquals("m1", reply.attributeValue("id"));
		assertEquals("svc.one", reply.attributeValue("from"));
		assertEquals("hi m1", reply.elementText("body"));
		// send does not wait: the service's echo shows in the debug log.
		conn.send(message("m2"));
		assertTrue(Servers.printed("id=\"m2\" from=\"svc.one\" to=\"comp.localhost\"><body>hi m2</body>"));
	}

	private static boolean waitFor(JabberComponent jc, String name, boolean present) throws InterruptedException {
		for (int i = 0; i < 50 && jc.getCompMap().containsKey(name) != present; i++) {
			Thread.sleep(100);
		}
		return jc.getCompMap().containsKey(name) == present;
	}

	@Test
	public void componentPresenceIsTrackedInCompMap() throws Exception {
		JabberComponent first = new JabberComponent("127.0.0.1", port, Servers.SECRET, "first", "first.localhost");
		JabberComponent second = new JabberComponent("127.0.0.1", port, Servers.SECRET, "second", "second.localhost");
		first.start();
		try {
			assertTrue(waitFor(first, "svc.one", true));
			assertFalse(first.getCompMap().containsKey("second.localhost"));
			second.start();
			assertTrue("available presence not added", waitFor(first, "second.localhost", true));
			second.stop();
			assertTrue("unavailable presence not removed", waitFor(first, "second.localhost", false));
		} finally {
			first.stop();
			second.stop();
		}
	}

	@Test
	public void reconnectsWhenTheRouterComesBack() throws Exception {
		Connection conn = BelviniaConnection.getConnection();
		router.destroy();
		router.waitFor();
		Element iq = Servers.iq("r1", "get", "svc.one", "jabber:iq:test", "");
		assertNull(conn.sendPacket(iq));
		router = Servers.router(port, "svc.one");
		Element reply = null;
		for (int i = 0; i < 40 && reply == null; i++) {
			Thread.sleep(500);
			reply = conn.sendPacket(Servers.iq("r" + i, "get", "svc.one", "jabber:iq:test", ""));
		}
		assertNotNull("no reply after the router came back", reply);
	}

	@Test
	public void disconnectionClosesEverySession() throws Exception {
		Connection conn = BelviniaConnection.getConnection();
		assertNotNull(conn.sendPacket(Servers.iq("d1", "get", "svc.one", "jabber:iq:test", "")));
		bc.disConnection();
		assertNull(conn.sendPacket(Servers.iq("d2", "get", "svc.one", "jabber:iq:test", "")));
	}
}
