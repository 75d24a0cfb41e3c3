/*
 * Tests the connection layer against one live router that announces svc.one. It covers packet
 * round trips, other components' presence in the component map, listener dispatch, reconnecting
 * after the router restarts, and failure after disconnection. Each test gets a new router on a
 * fresh port and a new debug connection, both torn down afterwards, so no session is shared
 * between tests. Debug output is read from captured standard output, which must be captured before
 * the connection is made.
 */
package com.belvinia.api.provide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belvinia.api.Servers;
import com.belvinia.api.core.connection.Connection;
import com.belvinia.api.core.connection.JabberComponent;
import com.belvinia.api.core.dom.PacketListener;
import com.belvinia.api.exception.ConnectionException;

import java.util.ArrayList;
import java.util.List;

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
		// Captured before initConnection, because the debug log writes to the System.out the
		// component finds when it is made.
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
		// The service echoes the message body back, from svc.one.
		assertEquals("hi m1", reply.elementText("body"));
		// send does not wait: the service's echo shows in the debug log.
		conn.send(message("m2"));
		assertTrue(Servers.printed("id=\"m2\" from=\"svc.one\" to=\"comp.localhost\"><body>hi m2</body>"));
	}

	private static boolean waitFor(JabberComponent jc, String name, boolean present) throws InterruptedException {
		// Polls up to 50 times, 100 ms apart, until the name's presence matches the wanted state.
		// The final check reports the result after a timeout.
		for (int i = 0; i < 50 && jc.getCompMap().containsKey(name) != present; i++) {
			Thread.sleep(100);
		}
		return jc.getCompMap().containsKey(name) == present;
	}

	@Test
	public void componentPresenceIsTrackedInCompMap() throws Exception {
		// Two more components on the same router, so the presence of one reaches the other.
		JabberComponent first = new JabberComponent("127.0.0.1", port, Servers.SECRET, "first", "first.localhost");
		JabberComponent second = new JabberComponent("127.0.0.1", port, Servers.SECRET, "second", "second.localhost");
		first.start();
		try {
			// svc.one is in the map from the start; second.localhost enters only after second
			// starts and leaves after it stops.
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
	public void aComponentHearsItsOwnRepliesAndEveryListenerEachPacket() throws Exception {
		final JabberComponent jc = new JabberComponent("127.0.0.1", port, Servers.SECRET, "own", "own.localhost");
		jc.start();
		try {
			final List<Element> once = new ArrayList<Element>();
			final List<Element> every = new ArrayList<Element>();
			jc.getDomTransformer().addListener(new PacketListener() {
				public void incomingPacket(Element packet) {
					once.add(packet);
					// Removes itself inside the callback, during dispatch. The check below shows
					// the next listener still gets that packet.
					jc.getDomTransformer().removeListener(this);
				}
			});
			jc.getDomTransformer().addListener(new PacketListener() {
				public void incomingPacket(Element packet) {
					every.add(packet);
				}
			});
			Element reply = jc.sendPacket(Servers.parse("<iq id='o1' type='get' from='own.localhost' to='svc.one'>"
					+ "<query xmlns='jabber:iq:test'/></iq>"));
			assertNotNull("no reply to the component's own request", reply);
			assertEquals("o1", reply.attributeValue("id"));
			assertEquals(1, once.size());
			assertTrue("the listener after a removed one missed the packet", every.contains(once.get(0)));
		} finally {
			jc.stop();
		}
	}

	@Test
	public void iqsWithoutItemOrQueryAreAnswered() throws Exception {
		Connection conn = BelviniaConnection.getConnection();
		String iq = "<iq type='get' from='" + Servers.COMPONENT + "' to='svc.one'";
		assertEquals("q1", conn.sendPacket(Servers.parse(iq + " id='q1'><query xmlns='jabber:iq:test'/></iq>")).attributeValue("id"));
		assertEquals("q2", conn.sendPacket(Servers.parse(iq + " id='q2'/>")).attributeValue("id"));
	}

	@Test
	public void reconnectsWhenTheRouterComesBack() throws Exception {
		Connection conn = BelviniaConnection.getConnection();
		router.destroy();
		// Waits for the process to exit, so the send below meets a dead router and the port is
		// free for the restart.
		router.waitFor();
		Element iq = Servers.iq("r1", "get", "svc.one", "jabber:iq:test", "");
		try {
			conn.sendPacket(iq);
			throw new AssertionError("no exception while the router is down");
		} catch (ConnectionException e) {
		}
		router = Servers.router(port, "svc.one");
		Element reply = null;
		// Up to 40 tries, 500 ms apart (about twenty seconds), with a fresh id each time. Failures
		// while the reconnect is pending are ignored.
		for (int i = 0; i < 40 && reply == null; i++) {
			Thread.sleep(500);
			try {
				reply = conn.sendPacket(Servers.iq("r" + i, "get", "svc.one", "jabber:iq:test", ""));
			} catch (ConnectionException e) {
			}
		}
		assertNotNull("no reply after the router came back", reply);
	}

	@Test
	public void aComponentStoppedWhileRetryingStartsAgain() throws Exception {
		JabberComponent jc = new JabberComponent("127.0.0.1", port, Servers.SECRET, "again", "again.localhost");
		jc.start();
		try {
			router.destroy();
			router.waitFor();
			// The restarter is now retrying every 5 s; stopping ends it.
			Thread.sleep(1000);
			// Stopping during the retries ends the restarter, so the start below opens a session
			// of its own, which isOpen then confirms.
			jc.stop();
			router = Servers.router(port, "svc.one");
			jc.start();
			assertTrue(jc.getSession().isOpen());
		} finally {
			jc.stop();
		}
	}

	@Test
	public void disconnectionClosesEverySession() throws Exception {
		Connection conn = BelviniaConnection.getConnection();
		assertNotNull(conn.sendPacket(Servers.iq("d1", "get", "svc.one", "jabber:iq:test", "")));
		// Disconnects here and again in the After method. After this, both sendPacket and send
		// must throw ConnectionException.
		bc.disConnection();
		try {
			conn.sendPacket(Servers.iq("d2", "get", "svc.one", "jabber:iq:test", ""));
			throw new AssertionError("sendPacket after disconnection: no exception");
		} catch (ConnectionException e) {
		}
		try {
			conn.send(message("d3"));
			throw new AssertionError("send after disconnection: no exception");
		} catch (ConnectionException e) {
		}
	}
}
