/*
 * Tests the cache layer against a live router and two memcached servers, one for each configured
 * server name. connect starts them on free ports and builds the shared connection with caching on
 * and a rules file named. Each test seeds entries through Cache and CacheKey, then checks whether
 * a get iq is answered from the cache or by the service. A cached answer shows its stored query
 * content (count, name, rand or table), while the service returns the request's item. All tests
 * share one connection and one Cache, so each test keeps its keys apart with its own jid or
 * namespace.
 */
package com.belvinia.api.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.belvinia.api.Servers;
import com.belvinia.api.core.connection.Connection;
import com.belvinia.api.provide.BelviniaConnection;
import com.belvinia.api.provide.ConfigurationProvider;
import com.belvinia.api.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** isCache "true": a stand-in router with a service, and memcached for mcacheServer and pmcacheServer. */
public class CacheTest {

	private static Process router;
	private static int mPort;
	private static Process mcache;
	private static Process pmcache;
	private static BelviniaConnection bc;
	private static final String RULES = "cache-rules-test.xml";
	/**
	 * Builds the same rKey and dKey strings the lookup uses, so entries written here are found by
	 * real requests.
	 */
	private static final CacheKey ck = new CacheKey();

	/**
	 * The name becomes the key MemCacheClient selects clients by, as
	 * getSpyMemcachedClient("pmcacheServer") shows below.
	 */
	private static Map<String, String> server(String name, int port) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("name", name);
		m.put("host_port", "127.0.0.1:" + port);
		return m;
	}

	@BeforeClass
	public static void connect() throws Exception {
		int routerPort = Servers.freePort();
		mPort = Servers.freePort();
		int pPort = Servers.freePort();
		// The router announces svc.cache, the address that every request in these tests is sent
		// to.
		router = Servers.router(routerPort, "svc.cache");
		mcache = Servers.memcached(mPort);
		pmcache = Servers.memcached(pPort);
		ConfigurationProvider cp = Servers.provider(routerPort);
		List<Map<String, String>> caches = new ArrayList<Map<String, String>>();
		caches.add(server("mcacheServer", mPort));
		caches.add(server("pmcacheServer", pPort));
		cp.setCacheConfig(caches);
		// Both must be set before initConnection below. The rules test later writes RULES under
		// the classpath root.
		cp.setIsCache("true");
		cp.setMcacheFile(RULES);
		bc = new BelviniaConnection();
		bc.setConfigurationProvider(cp);
		bc.initConnection();
	}

	@AfterClass
	public static void disconnect() {
		// Disconnects while the servers are still running, then kills all three processes.
		bc.disConnection();
		router.destroy();
		mcache.destroy();
		pmcache.destroy();
	}

	/**
	 * Uses the default sendPacket, which may answer from the cache; the overload taking false
	 * skips the cache.
	 */
	private static Element ask(String id, String ns, String item) throws Exception {
		Connection conn = BelviniaConnection.getConnection();
		return conn.sendPacket(Servers.iq(id, "get", "svc.cache", ns, item));
	}

	/** The query of a request, as cacheStrategy puts it in the rKey and dKey. */
	private static String query(String ns, String item) throws Exception {
		// Builds the same iq as ask but keeps only its serialized query, so the key text matches
		// the request exactly. The id "q" does not matter because it sits outside the query.
		return Servers.iq("q", "get", "svc.cache", ns, item).element("query").asXML();
	}

	/** Stores the rKey time, and the dKey data when given, as cacheStrategy looks them up. */
	private static void cache(String table, String jid, String query, String time, String data) throws Exception {
		Cache c = Cache.getInstance();
		// true gives the rKey, which holds the seconds timestamp; false gives the dKey, which
		// holds the cached reply body.
		c.set(ck.getKey(table, jid, query, true), time);
		// With null data only the timestamp is stored, which lets a test age or stamp an entry
		// without changing its content.
		if (data != null) {
			c.set(ck.getKey(table, jid, query, false), data);
		}
	}

	private static String now(long secondsAgo) {
		// Unix seconds, not milliseconds: now(60) is the current second minus 60.
		return String.valueOf(System.currentTimeMillis() / 1000 - secondsAgo);
	}

	@Test
	public void setGetDelete() throws Exception {
		Cache c = Cache.getInstance();
		assertEquals(true, c.set("plain key", "value"));
		assertEquals("value", c.get("plain key"));
		assertEquals(true, c.delete("plain key"));
		assertNull(c.get("plain key"));
	}

	@Test
	public void freshByAgeThenStale() throws Exception {
		String ns = "jabber:iq:userCount";
		String item = "<destJid>age@localhost</destJid>";
		String q = query(ns, item);
		// The entry is 60 seconds old, well inside the limit that 86401 seconds exceeds below. The
		// reply is therefore built from the dKey, with the request's id, the service as from and
		// the component as to.
		cache("tbl_userCount", "age@localhost", q, now(60), "<query xmlns='" + ns + "'><count>42</count></query>");
		Element reply = ask("a1", ns, item);
		assertEquals("a1", reply.attributeValue("id"));
		assertEquals("result", reply.attributeValue("type"));
		assertEquals("svc.cache", reply.attributeValue("from"));
		assertEquals(Servers.COMPONENT, reply.attributeValue("to"));
		assertEquals("42", reply.element("query").elementText("count"));
		// Asked not to use the cache, the request goes to the service.
		reply = BelviniaConnection.getConnection().sendPacket(Servers.iq("a1b", "get", "svc.cache", ns, item), false);
		assertEquals("svc.cache", reply.attributeValue("from"));
		assertNull(reply.element("query").element("count"));

		// Only the timestamp is rewritten, to 86401 seconds ago (one second past a day). The entry
		// then counts as stale, and the service answers with the echoed item and no count.
		cache("tbl_userCount", "age@localhost", q, now(86401), null);
		reply = ask("a2", ns, item);
		assertEquals("svc.cache", reply.attributeValue("from"));
		assertNull(reply.element("query").element("count"));
		assertNotNull(reply.element("query").element("item"));
	}

	@Test
	public void freshByTimestamps() throws Exception {
		String ns = "jabber:iq:userInfo";
		String item = "<destJid>ts@localhost</destJid>";
		String q = query(ns, item);
		// Two stamps are stored: the query's own, 100 seconds old, and a per-jid one (null query),
		// 200 seconds old. The cached data is newer than the jid mark, so it is served.
		cache("tbl_userInfo", "ts@localhost", q, now(100), "<query xmlns='" + ns + "'><name>cached</name></query>");
		cache("tbl_userInfo", "ts@localhost", null, now(200), null);
		assertEquals("cached", ask("t1", ns, item).element("query").elementText("name"));

		// The per-jid mark is moved to now, which makes it newer than the 100-second-old data, so
		// the next request goes to the service.
		cache("tbl_userInfo", "ts@localhost", null, now(0), null);
		assertNotNull(ask("t2", ns, item).element("query").element("item"));
	}

	@Test
	public void keyedByDestJidWithoutResource() throws Exception {
		String ns = "jabber:iq:userRand";
		String q = query(ns, "<destJid>jid@localhost</destJid>");
		// Stored under the bare jid, while the request below names the resource /phone. The hit
		// shows the key is taken from destJid with the resource dropped.
		cache("tbl_userRand", "jid@localhost", q, now(0), "<query xmlns='" + ns + "'><rand>7</rand></query>");
		Element reply = ask("j1", ns, "<destJid>jid@localhost/phone</destJid>");
		assertEquals("7", reply.element("query").elementText("rand"));
	}

	@Test
	public void uncachedNamespacesAndSetsGoToTheService() throws Exception {
		// A namespace with no cache rule bypasses the cache.
		Element reply = ask("n1", "jabber:iq:notListed", "<destJid>x@localhost</destJid>");
		assertEquals("n1", reply.attributeValue("id"));
		assertNotNull(reply.element("query").element("item"));

		String ns = "jabber:iq:userCount";
		String item = "<destJid>set@localhost</destJid>";
		String q = query(ns, item);
		// A fresh entry exists, yet a set-type iq still gets the service's reply, so only get
		// requests are answered from the cache.
		cache("tbl_userCount", "set@localhost", q, now(0), "<query xmlns='" + ns + "'><count>1</count></query>");
		reply = BelviniaConnection.getConnection().sendPacket(Servers.iq("s1", "set", "svc.cache", ns, item));
		assertNotNull(reply.element("query").element("item"));
	}

	@Test
	public void iqsWithoutItemOrQueryGoToTheService() throws Exception {
		Connection conn = BelviniaConnection.getConnection();
		String iq = "<iq type='get' from='" + Servers.COMPONENT + "' to='svc.cache'";
		// One iq has a query but no item and the other has neither; both must still be sent and
		// answered.
		Element reply = conn.sendPacket(Servers.parse(iq + " id='w1'><query xmlns='jabber:iq:userCount'/></iq>"));
		assertEquals("w1", reply.attributeValue("id"));
		assertEquals("svc.cache", reply.attributeValue("from"));
		reply = conn.sendPacket(Servers.parse(iq + " id='w2'/>"));
		assertEquals("w2", reply.attributeValue("id"));
	}

	@Test
	public void concurrentPicksKeepEveryClientOfAServer() throws Exception {
		Map<String, List<String>> servers = new HashMap<String, List<String>>();
		String address = "127.0.0.1:" + mPort;
		// Three entries with the same address give the pool "picks" three clients. The test checks
		// that concurrent picks never drop or swap one.
		servers.put("picks", Arrays.asList(address, address, address));
		// Constructing MemCacheClient registers the pool in the static list read by
		// getCacheClientList and getSpyMemcachedClient.
		new MemCacheClient(servers, 2000);
		Set<SpyMemcachedClient> pool = new HashSet<SpyMemcachedClient>(MemCacheClient.getCacheClientList().get("picks"));
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					// Four threads doing 20000 picks each make 80000 calls, so interleaved picks
					// are very likely.
					for (int i = 0; i < 20000; i++) {
						MemCacheClient.getSpyMemcachedClient("picks");
					}
				}
			};
			threads[t].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertEquals(pool, new HashSet<SpyMemcachedClient>(MemCacheClient.getCacheClientList().get("picks")));
	}

	@Test
	public void presenceReadsPmcacheServer() throws Exception {
		SpyMemcachedClient pm = MemCacheClient.getSpyMemcachedClient("pmcacheServer");
		// getPKey reads the plain key, getMutilPKey its MD5 form: each misses the other's.
		pm.getMemcachedClient().set("presence_plain@localhost", 0, "1").get();
		pm.getMemcachedClient().set(StringUtils.getMD5Key("presence_hashed@localhost"), 0, "1").get();
		Cache c = Cache.getInstance();
		// A stored plain key returns "1" and a miss returns "0". getMutilPKey takes a comma list
		// and answers in the same order, so "0,1" means plain missed its MD5 form and hashed hit.
		assertEquals("1", c.getPKey("plain@localhost"));
		assertEquals("0", c.getPKey("hashed@localhost"));
		assertEquals("0,1", c.getMutilPKey("plain@localhost,hashed@localhost"));
	}

	private static void write(File f, String cacheTable) throws Exception {
		// A minimal rules file: one comp for svc.cache with a single qns rule that maps
		// jabber:iq:ruleTest to the given table. The rule has a day of cache time and an empty
		// cacheKey and cacheJid, which is why the entries are seeded with a null jid.
		String xml = "<mcache version='1'><defServers/><comp host='svc.cache'><mcacheServers/><mcacheParas>"
				+ "<qns name='jabber:iq:ruleTest' cacheTable='" + cacheTable + "' cacheTime='86400' cacheKey='' cacheJid=''/>"
				+ "</mcacheParas></comp></mcache>";
		FileOutputStream out = new FileOutputStream(f);
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	@Test
	public void rulesFromTheNamedFileAndItsChanges() throws Exception {
		String ns = "jabber:iq:ruleTest";
		// An empty item, so the query holds an empty item element and no destJid.
		String q = query(ns, "");
		for (String table : new String[] { "tbl_one", "tbl_two" }) {
			// Both tables hold an entry for the same query, differing only in content, so the
			// reply shows which table the rules point to.
			cache(table, null, q, now(0), "<query xmlns='" + ns + "'><table>" + table + "</table></query>");
		}
		// Written under the classpath root, where the rules file name is resolved.
		File rules = new File(Thread.currentThread().getContextClassLoader().getResource("").getPath(), RULES);
		write(rules, "tbl_one");
		try {
			assertEquals("tbl_one", ask("f1", ns, "").element("query").elementText("table"));
			write(rules, "tbl_two");
			// The modification time is pushed 5 seconds ahead so the rewrite looks newer than the
			// first write, even on a coarse file clock.
			rules.setLastModified(System.currentTimeMillis() + 5000);
			String table = null;
			// Polls up to 50 times, 200 ms apart (about ten seconds), until a reply names the new
			// table.
			for (int i = 0; i < 50 && !"tbl_two".equals(table); i++) {
				Thread.sleep(200);
				table = ask("f" + i, ns, "").element("query").elementText("table");
			}
			assertEquals("tbl_two", table);
		} finally {
			// Without the file, the next request falls back to CacheMap's own rows.
			rules.delete();
			// Called after the delete so the tests that follow run with the cache open.
			Cache.setOpen(true);
		}
	}
}
