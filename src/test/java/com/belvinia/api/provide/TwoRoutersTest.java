/*
 * Starts two router processes through Servers, one per free port and each with its own service
 * name. It then connects one BelviniaConnection whose ConfigurationProvider lists both ports.
 * connect runs once before all tests and reads the session count from Servers.captureStdout()
 * before and after initConnection, so newSessions counts only the sessions that call logged. The
 * tests send iq stanzas through the shared Connection, and one builds its own
 * MultiRouterConnection against router A's port. disconnect closes the connection and destroys
 * both processes.
 */
package com.belvinia.api.provide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvinia.api.Servers;
import com.belvinia.api.config.ComponentConfBean;
import com.belvinia.api.config.ComponentConfiguration;
import com.belvinia.api.core.connection.Connection;
import com.belvinia.api.core.connection.MultiRouterConnection;
import com.belvinia.api.packet.IQ;
import com.belvinia.api.packet.PacketResult;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Two stand-in routers, each announcing its own service, joined through BelviniaConnection. */
public class TwoRoutersTest {

	private static int portA;
	private static Process routerA;
	private static Process routerB;
	private static BelviniaConnection bc;

	static class UserIQ extends IQ {
		UserIQ(String to) {
			setTo(to);
			setType(IQ.Type.get.toString());
			createIQ();
			createQuery("jabber:iq:test");
			createItem();
			addItemNode("destJid", "alice@localhost");
		}

		public void setChildElementXML() {
		}
	}

	@BeforeClass
	public static void connect() throws Exception {
		portA = Servers.freePort();
		int portB = Servers.freePort();
		routerA = Servers.router(portA, "svc.a");
		routerB = Servers.router(portB, "svc.b");
		// Read before initConnection so that sessions already in the captured output are left out
		// of newSessions.
		int before = authenticated();
		ConfigurationProvider cp = Servers.provider(portA, portB);
		cp.setIsDebug("true");
		bc = new BelviniaConnection();
		bc.setConfigurationProvider(cp);
		bc.initConnection();
		newSessions = authenticated() - before;
	}

	private static int newSessions;

	private static int authenticated() {
		// Counts the marker. With limit -1, trailing empty pieces are kept, so "x Session
		// Authenticated\r\n" splits into two pieces and counts as one. A marker without the CRLF
		// is not counted.
		return Servers.captureStdout().toString().split("Session Authenticated\r\n", -1).length - 1;
	}

	@AfterClass
	public static void disconnect() {
		bc.disConnection();
		routerA.destroy();
		routerB.destroy();
	}

	@Test
	public void connectsToEveryRouterAndLogsItsEvents() {
		assertNotNull(BelviniaConnection.getConnection());
		// One authenticated session for each of the two routers.
		assertEquals(2, newSessions);
	}

	@Test
	public void eachServiceAnswersThroughTheRouterThatAnnouncedIt() throws Exception {
		Connection conn = BelviniaConnection.getConnection();
		for (String svc : new String[] { "svc.a", "svc.b" }) {
			Element iq = Servers.iq("e-" + svc, "get", svc, "jabber:iq:test", "<destJid>bob@localhost</destJid>");
			Element reply = conn.sendPacket(iq);
			assertEquals("e-" + svc, reply.attributeValue("id"));
			// The from must be the service name itself, so the reply came from the service it was
			// sent to.
			assertEquals(svc, reply.attributeValue("from"));
			assertEquals("200", new PacketResult(reply).getCode());

			UserIQ userIQ = new UserIQ(svc);
			reply = conn.sendPacket(userIQ);
			assertEquals(userIQ.getPack().attributeValue("id"), reply.attributeValue("id"));
			assertEquals("success", new PacketResult(reply).getMessage());

			reply = conn.sendPacket(Servers.iq("t-" + svc, "set", svc, "jabber:iq:test", ""), true);
			assertEquals("t-" + svc, reply.attributeValue("id"));
			assertEquals("result", reply.attributeValue("type"));
		}
	}

	@Test
	public void aRouterThatIsDownDoesNotStopTheNextOne() throws Exception {
		List<ComponentConfBean> routers = new ArrayList<ComponentConfBean>();
		// The first entry points at a port no router in this test was started on and the second at
		// router A, so a reply can only come if the connection goes on past the first.
		for (int port : new int[] { Servers.freePort(), portA }) {
			ComponentConfBean ccb = new ComponentConfBean();
			ccb.setHost("127.0.0.1");
			ccb.setPort(port);
			ccb.setSecret(Servers.SECRET);
			ccb.setServiceName("late");
			ccb.setServiceHost("late.localhost");
			routers.add(ccb);
		}
		// The connection makes its list the shared one, which IQ reads its "from" from.
		List<ComponentConfBean> shared = ComponentConfiguration.getCompList();
		MultiRouterConnection mrc = new MultiRouterConnection(routers);
		try {
			Element reply = mrc.sendPacket(Servers.parse("<iq id='late1' type='get' from='late.localhost' to='svc.a'>"
					+ "<query xmlns='jabber:iq:test'><item/></query></iq>"));
			assertEquals("late1", reply.attributeValue("id"));
		} finally {
			mrc.stop();
			ComponentConfiguration.setCompList(shared);
		}
	}

	@Test
	public void unannouncedNameAndNullPacket() throws Exception {
		Connection conn = BelviniaConnection.getConnection();
		// No router announced this name, so sendPacket is expected to give null.
		assertNull(conn.sendPacket(Servers.iq("u1", "get", "nobody.localhost", "jabber:iq:test", "")));
		try {
			conn.sendPacket((Element) null, true);
			// Thrown outside the catch, so the test fails when no exception comes.
			throw new AssertionError("no exception");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("null"));
		}
	}
}
