/*
 * Tests the settings parsers and the connections built from them. Each test writes a settings XML
 * under the classpath root, records it for deletion afterwards, and runs BelviniaConfiguration,
 * ComponentConfiguration or CacheConfiguration on it. The parsers keep their results in static
 * state shared by every test, so the Before method empties the router list and replaces the
 * settings bean first. The last test writes the default path, so that the no-argument constructors
 * of MultiRouterConnection, MemCacheClient and ComponentConnection read it.
 */
package com.belvinia.api.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belvinia.api.Servers;
import com.belvinia.api.cache.MemCacheClient;
import com.belvinia.api.cache.SpyMemcachedClient;
import com.belvinia.api.core.connection.ComponentConnection;
import com.belvinia.api.core.connection.MultiRouterConnection;
import com.belvinia.api.exception.ConnectionException;
import com.belvinia.common.config.ConfigurationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Settings files that the tests write under the classpath root, where the parsers look. */
public class SettingsTest {

	/**
	 * Resolved from the context class loader's root resource, the directory where the parsers look
	 * up relative paths.
	 */
	private final File root = new File(Thread.currentThread().getContextClassLoader().getResource("").getPath());
	private final List<File> written = new ArrayList<File>();

	@Before
	public void emptyRouterList() {
		ComponentConfiguration.setCompList(new ArrayList<ComponentConfBean>());
		BelviniaConfiguration.setBelviniaConfBean(new BelviniaConfBean());
	}

	@After
	public void removeFiles() {
		for (File f : written) {
			f.delete();
		}
	}

	private static String router(String id, String port) {
		return "<router id='" + id + "'><property name='host'> 127.0.0.1 </property><property name='port'>" + port
				+ "</property><property name='secret'>" + Servers.SECRET + "</property></router>";
	}

	private String write(String path, String domain, String routers, String hostPorts) throws Exception {
		// isCache is "TRUE" in capitals and isDebug is "no"; the assertions below show these read
		// as true and false.
		String xml = "<belvinia><property name='domain' value='" + domain + "'/><property name='isCache' value='TRUE'/>"
				+ "<property name='isDebug' value='no'/><property name='prefixNS' value='jabber:x:'/>"
				+ "<component><property name='serviceName' value='comp'/><property name='serviceHost' value='"
				+ Servers.COMPONENT + "'/><routers>" + routers + "</routers></component>"
				+ "<cache><property name='mcacheFile' value='rules.xml'/><servers><server id='mcacheServer'><property name='host_port' value='"
				+ hostPorts + "'/></server></servers></cache></belvinia>";
		File f = new File(root, path);
		// Creates any missing parent directories, for paths that include folders.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.close();
		// Writing one path twice records it twice; the second delete after the test just returns
		// false.
		written.add(f);
		return path;
	}

	@Test
	public void threeParsersReadOneFile() throws Exception {
		String path = write("settings-a.xml", "d.localhost", router("r1", "5001") + router("r2", "5002"), "h1:1,h2:2");
		new BelviniaConfiguration().parserConfiguration(path);
		BelviniaConfBean b = BelviniaConfiguration.getBelviniaConfBean();
		assertEquals("d.localhost", b.getDomain());
		assertTrue(b.isCache());
		assertEquals(false, b.isDebug());
		assertEquals("jabber:x:", b.getPrefixNS());

		// Parsed twice, yet the list ends with two routers, not four, so a repeat parse of one
		// file does not append duplicates.
		new ComponentConfiguration().parserConfiguration(path);
		new ComponentConfiguration().parserConfiguration(path);
		List<ComponentConfBean> routers = ComponentConfiguration.getCompList();
		assertEquals(2, routers.size());
		// Index 1 is r2, so routers keep the file's order; serviceHost comes from the enclosing
		// component element.
		assertEquals("r2", routers.get(1).getId());
		assertEquals("127.0.0.1", routers.get(1).getHost());
		assertEquals(5002, routers.get(1).getPort());
		assertEquals(Servers.SECRET, routers.get(1).getSecret());
		assertEquals(Servers.COMPONENT, routers.get(1).getServiceHost());

		CacheConfiguration cc = new CacheConfiguration();
		cc.parserConfiguration(path);
		// "h1:1,h2:2" is split on the comma into one address per entry under the server id.
		assertEquals(Arrays.asList("h1:1", "h2:2"), cc.getCacheServer().get("mcacheServer"));
		assertEquals("rules.xml", CacheConfiguration.getMcacheFile());
	}

	@Test
	public void autoReloadShowsEdits() throws Exception {
		String path = write("settings-b.xml", "before.localhost", "", "h:1");
		// true asks for auto reload. The file is then rewritten with its time set 5 seconds ahead,
		// and the domain is polled for up to about ten seconds.
		new BelviniaConfiguration().parserConfiguration(path, true);
		assertEquals("before.localhost", BelviniaConfiguration.getBelviniaConfBean().getDomain());
		File f = new File(root, write(path, "after.localhost", "", "h:1"));
		f.setLastModified(System.currentTimeMillis() + 5000);
		for (int i = 0; i < 50 && !"after.localhost".equals(BelviniaConfiguration.getBelviniaConfBean().getDomain()); i++) {
			Thread.sleep(200);
		}
		assertEquals("after.localhost", BelviniaConfiguration.getBelviniaConfBean().getDomain());
	}

	@Test
	public void aBadPortFailsTheParseAndKeepsTheList() throws Exception {
		// Only the middle router has a bad port, and the one after it is valid, so the test checks
		// that the whole parse fails rather than one entry being skipped.
		String path = write("settings-c.xml", "d", router("ok", "5001") + router("bad", "port") + router("after", "5003"), "h:1");
		List<ComponentConfBean> before = ComponentConfiguration.getCompList();
		try {
			new ComponentConfiguration().parserConfiguration(path);
			throw new AssertionError("no exception");
		} catch (ConfigurationException e) {
			assertTrue(e.getCause() instanceof NumberFormatException);
		}
		// The same list object remains and is still empty, so a failed parse leaves the static
		// list untouched rather than half filled.
		assertSame(before, ComponentConfiguration.getCompList());
		assertTrue(before.isEmpty());
	}

	@Test
	public void aComponentConnectionThatCannotConnectThrows() throws Exception {
		try {
			// With the list emptied in the Before method, the no-argument constructor finds no
			// router and fails with its own message.
			new ComponentConnection();
			throw new AssertionError("no exception without a router configured");
		} catch (ConnectionException e) {
			assertEquals("no component configured", e.getMessage());
		}
		ComponentConfBean down = new ComponentConfBean();
		down.setHost("127.0.0.1");
		// A free port with nothing listening, so the connect fails and its IOException becomes the
		// cause.
		down.setPort(Servers.freePort());
		down.setSecret(Servers.SECRET);
		down.setServiceName("down");
		down.setServiceHost("down.localhost");
		try {
			new ComponentConnection(down);
			throw new AssertionError("no exception with the router down");
		} catch (ConnectionException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	@Test
	public void defaultFileConnectsRoutersCachesAndComponent() throws Exception {
		int port = Servers.freePort();
		int cachePort = Servers.freePort();
		Process router = Servers.router(port, "svc.default");
		Process memcached = Servers.memcached(cachePort);
		// Written at the default path, with one router and one cache server at the memcached port,
		// for the no-argument constructors below.
		write(com.belvinia.common.config.AbstractConfiguration.DEFAULT_FILE_PATH, "d", router("r1", String.valueOf(port)), "127.0.0.1:" + cachePort);
		MultiRouterConnection mrc = null;
		ComponentConnection cc = null;
		try {
			mrc = new MultiRouterConnection();
			Element reply = mrc.sendPacket(Servers.iq("m1", "get", "svc.default", "jabber:iq:test", ""));
			assertEquals("m1", reply.attributeValue("id"));
			assertEquals("svc.default", reply.attributeValue("from"));

			new MemCacheClient();
			SpyMemcachedClient client = MemCacheClient.getSpyMemcachedClient("mcacheServer");
			// The client's toString is its host:port address.
			assertEquals("127.0.0.1:" + cachePort, client.toString());
			assertTrue(client.getMemcachedClient().set("settings", 0, "v").get());
			assertEquals("v", client.getMemcachedClient().get("settings"));

			// The list is emptied so that the connection below must load its router from the
			// default file again.
			ComponentConfiguration.setCompList(new ArrayList<ComponentConfBean>());
			cc = new ComponentConnection();
			// A set iq whose item is <n>1</n>; the service returns the item, so n reads "1" in the
			// reply.
			reply = cc.sendPacket(Servers.iq("c1", "set", "svc.default", "jabber:iq:test", "<n>1</n>"));
			assertNotNull(reply);
			assertEquals("c1", reply.attributeValue("id"));
			assertEquals("1", reply.element("query").element("item").elementText("n"));
		} finally {
			// Each connection is stopped only if its constructor finished and assigned it; both
			// processes are killed either way.
			if (mrc != null) {
				mrc.stop();
			}
			if (cc != null) {
				cc.stop();
			}
			router.destroy();
			memcached.destroy();
		}
	}
}
