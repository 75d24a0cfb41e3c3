/*
 * Builds a one-router configuration from the port given as the first argument, starts the shared
 * connection, and sends an iq with sendPacket, which returns the reply element. It then sends a
 * message with send, which does not wait for an answer. The provider must be set on
 * BelviniaConnection before initConnection, getConnection is read only after that, and
 * disConnection comes last.
 */
import com.belvinia.api.core.connection.Connection;
import com.belvinia.api.packet.IQ;
import com.belvinia.api.packet.PacketResult;
import com.belvinia.api.provide.BelviniaConnection;
import com.belvinia.api.provide.ConfigurationProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Connects to a router on 127.0.0.1:PORT that announces svc.localhost, asks it for a user count,
 * sends it a message, and disconnects. Run by examples/run, which starts the stand-in router.
 */
public class Example {

	/** The caller's own iq: one query with one item. */
	static class UserCountIQ extends IQ {
		UserCountIQ(String user) {
			setTo("svc.localhost");
			setType(IQ.Type.get.toString());
			createIQ();
			createQuery("jabber:iq:userCount");
			createItem();
			addItemNode("destJid", user);
		}

		/**
		 * Adds nothing, because the constructor already builds the whole query with createQuery,
		 * createItem and addItemNode.
		 */
		public void setChildElementXML() {
		}
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> router = new HashMap<String, String>();
		router.put("host", "127.0.0.1");
		// args[0] is required: run without an argument, this line throws
		// ArrayIndexOutOfBoundsException before any connection is made.
		router.put("port", args[0]);
		List<Map<String, String>> routers = new ArrayList<Map<String, String>>();
		routers.add(router);

		ConfigurationProvider cp = new ConfigurationProvider();
		cp.setRouterConfig(routers);
		// An empty cache list, so no memcached server is configured for this run.
		cp.setCacheConfig(Collections.<Map<String, String>>emptyList());
		cp.setSecret("secret");
		cp.setServiceName("example");
		cp.setServiceHost("example.localhost");
		cp.setPacketTimeout("5000");
		cp.setCacheOperateTimeout("1000");
		cp.setIsDebug("false");

		BelviniaConnection bc = new BelviniaConnection();
		bc.setConfigurationProvider(cp);
		bc.initConnection();
		Connection conn = BelviniaConnection.getConnection();

		Element reply = conn.sendPacket(new UserCountIQ("alice@localhost"));
		// A null reply is printed as "null" instead of being dereferenced.
		System.out.println("reply: " + (reply == null ? null : reply.asXML()));
		System.out.println("code: " + new PacketResult(reply).getCode());

		Element message = DocumentHelper.parseText(
				"<message to='svc.localhost' from='example.localhost'><body>hello</body></message>").getRootElement();
		conn.send(message);
		System.out.println("message sent");

		bc.disConnection();
	}
}
