/*
 * Fronts a memcached-backed response cache for XMPP iq requests that are forwarded through a
 * JabberComponent. cacheStrategy first calls createCacheParas, which looks up the query's
 * namespace in the table, time, node-key and jid maps to fill a CacheParas. It then either
 * forwards the packet or returns an element parsed from a cached XML string. Freshness is judged
 * in one of two ways: by comparing per-table timestamp entries with the request's own timestamp
 * entry, or by age in seconds. The get, set and delete helpers hash every key with
 * StringUtils.getMD5Key and use the mc client, while the presence lookups use the separate mc1
 * client.
 */
package com.belvinia.api.cache;

import com.belvinia.api.core.connection.JabberComponent;
import com.belvinia.api.util.StringUtils;

import java.util.Map;
import java.util.concurrent.Future;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MCache客户端
 */
public class Cache {
	private static final Logger log = LoggerFactory.getLogger(Cache.class);

	/**
	 * Static, so it is shared by every instance. It stays true until one initialize call loads the
	 * XML file without error, after which later initialize calls do nothing; setOpen(true) lets
	 * the next initialize load again.
	 */
	private static boolean isOpen = true;

	/**
	 * Client for the data and timestamp entries used by get, set and delete; mc1 below serves only
	 * the presence lookups.
	 */
	private SpyMemcachedClient mc = MemCacheClient
			.getSpyMemcachedClient("mcacheServer");

	private SpyMemcachedClient mc1 = MemCacheClient
			.getSpyMemcachedClient("pmcacheServer");

	/**
	 * Builds the rKey, tKey and dKey strings, while the four objects below resolve a query
	 * namespace to its table list, cache time, node key and jid source.
	 */
	private CacheKey ck = new CacheKey();

	private CacheTable ct = new CacheTable();

	private CacheTime cti = new CacheTime();

	private CacheNodeKey cnk = new CacheNodeKey();

	private CacheJid cj = new CacheJid();

    public enum Type {
        /**
         *
         * 直接透传
         */
        DIRECT,
        /**
         *
         *透传，有缓存先用缓存
         */
        GETCACHE,
        /**
         *
         * 更新缓存
         */
        UPDATECACHE,
        /**
         *
         * 透传，有缓存先用缓存并更新缓存
         */
        GETCACHE_WITH_UPDATECACHE
    }

	public void initialize() {
		// If loading the XML fails, the flag stays true and the four maps fall back to their own
		// initialize, so the next call tries the file again. On success the file listener is also
		// registered.
		if (isOpen) {
			try {
				new CacheFile().loadCacheXml();
				new CacheFile().addListener();
				isOpen = false;
			} catch (Exception e) {
				ct.initialize();
				cti.initialize();
				cnk.initialize();
				cj.initialize();
			}
		}
	}

	/**
	 * Each call builds a new Cache with its own helper objects and asks MemCacheClient for both
	 * clients again.
	 */
	public static Cache getInstance() {
		return new Cache();
	}

    /**
     * Non-cacheable packets and DIRECT are always sent on. UPDATECACHE always sends.
     * GETCACHE_WITH_UPDATECACHE returns the value stored under the query XML if there is one,
     * otherwise it sends. GETCACHE checks freshness by timestamp or by age. Any exception reaches
     * the caller, so null means no response.
     */
    public Element cacheStrategy(Element packet, Cache.Type type, CacheParas cp, JabberComponent jc)
            throws Exception {
        try {
            // This must run first: it fills cp and, when the jid source is destJid, strips the
            // resource from the packet's destJid before the packet is sent.
            createCacheParas(packet, cp);//设置缓存参数
            Element resp = null;
            Element req = getPack(packet);

            log.info("cache request:" + req.asXML());
            if (!isCachePacket(packet)) {
                // 直接回传请求分组，不带缓存
                resp = jc.sendPacket(jc, packet);
                if (resp != null
                        && resp.attribute("type").getValue().equalsIgnoreCase("result")) {
                    return resp;
                } else {
                    return resp;
                }
            }
            // The serialized query element is the key for the GETCACHE_WITH_UPDATECACHE lookup and
            // also the query part of rKey and dKey.
            String query = req.element("query").asXML();
            if (type == Cache.Type.DIRECT) {//更新缓存不生效
                resp = jc.sendPacket(jc, packet);
                return resp;
            }
            // 为UPDATECACHE和GETCACHE_WITH_UPDATECACHE初始化
            if (type == Cache.Type.UPDATECACHE
                    || type == Cache.Type.GETCACHE_WITH_UPDATECACHE) {

                // The lookup uses the raw query XML as the key, with no table or jid prefix. For
                // UPDATECACHE, resp stays null here, so the packet is always forwarded.
                if (type == Cache.Type.GETCACHE_WITH_UPDATECACHE) {
                    // 有缓存先用缓存
                    resp = (Element) get(query);
                }
                if (resp == null) {
                    resp = jc.sendPacket(jc, packet);
                    if (resp != null
                            && resp.attribute("type").getValue()
                            .equalsIgnoreCase("result")) {
                        return resp;
                    } else {
                        return resp;
                    }
                } else {// 从缓存中取数据
                    log.info("cache active: " + query);
                }
                return resp;
            }

            // Only GETCACHE continues past this point; any other value, such as null, returns null
            // without sending anything.
            if (type != Cache.Type.GETCACHE) {
                return resp;
            }

            // With no table configured for the namespace, nothing below runs and resp stays null,
            // so the packet is forwarded at the end.
            if (cp.getCacheTab() != null
                    && !cp.getCacheTab().equals("")) {
                String rKey = null;
                String tKey = null;
                String dKey = null;
                long rValue = 0;
                // 创建rKey
                rKey = ck.getKey(cp.getCacheTab(),
                        cp.getCacheJid(), query, true);
                // rKey is the table list, jid, query XML and timestamp suffix. Its stored string
                // is the request's timestamp, and a missing entry counts as 0. A non-numeric value
                // makes Long.valueOf throw out of cacheStrategy.
                if(null != rKey){
                    String rv = (String)get(rKey);
                    if(null != rv){
                        rValue = Long.valueOf(rv);
                    }
                }
                log.info("rKey: " + rKey + ", " + "rValue: " + rValue);

                // Timestamp mode: each table in the space-separated list has its own timestamp
                // key, built with the item cache key instead of the query. The cached data is
                // stale if any table's timestamp is newer than rValue.
                if (cp.getCacheTime() <= 0) {// 未设置缓存时间，用时间戳比较
                    String cacheTab = cp.getCacheTab();
                    String[] cTab = cacheTab.split(" ");
                    // 查询tKey判定是否命中缓存
                    for (int index = cTab.length; index > 0
                            && null != cTab[index - 1]; --index) {
                        // Tables are checked from last to first, and the first one newer than
                        // rValue forwards the packet. Example: rValue 100 and tables "a b" with b
                        // at 90 and a at 150: b passes, then a forwards. A table with no stored
                        // timestamp reads 0 and never forces a forward.
                        long tValue = 0;
                        tKey = ck.getKey(cTab[index - 1], cp.getCacheJid(),
                                cp.getCacheKey(), true);
                        if(null != tKey){
                            String tv = (String)get(tKey);
                            if(tv != null){
                                tValue = Long.valueOf(tv);
                            }
                        }
                        log.info("tKey: " + tKey + ", " + "tValue: " + tValue);
                        // tKey与rKey比较时间戳
                        if (tValue > rValue) {
                            // 未命中，回传请求分组，取消缓存
                            resp = jc.sendPacket(jc, packet);
                            if (resp != null
                                    && resp.attribute("type").getValue()
                                    .equalsIgnoreCase("result")) {
                                return resp;
                            } else {
                                return resp;
                            }
                        }
                    }// end for
                    // 命中,取dKey
                    dKey = ck.getKey(cp.getCacheTab(),
                            cp.getCacheJid(), query, false);
                    // dKey is rKey without the timestamp suffix, and its value is XML text parsed
                    // back into an element. A missing value leaves resp null, so the packet is
                    // forwarded below; malformed XML throws out of cacheStrategy.
                    if(null != dKey){
                        String dv = (String)get(dKey);
                        if(dv != null){
                            resp = DocumentHelper
                                    .parseText(dv).getRootElement();
                            log.info("cache result: " + resp.asXML());
                        }
                    }
                }else{
                    // Age mode treats rValue as epoch seconds. Example: with rValue 1000 and
                    // cacheTime 60, the packet is forwarded at 1060 or later, and at 1059 the dKey
                    // value is used. With no rKey entry, rValue is 0, so the packet is forwarded
                    // whenever the clock has passed cacheTime seconds.
                    long nowTime = System.currentTimeMillis() / 1000;
                    if (nowTime >= rValue + cp.getCacheTime()) {
                        resp = jc.sendPacket(jc, packet);
                        if (resp != null
                                && resp.attribute("type").getValue().equalsIgnoreCase("result")) {
                            return resp;
                        } else {
                            return resp;
                        }
                    }
                    dKey = ck.getKey(cp.getCacheTab(),
                            cp.getCacheJid(), query, false);
                    if(null != dKey){
                        String dv = (String)get(dKey);
                        if(dv != null){
                            resp = DocumentHelper.parseText(dv).getRootElement();
                            log.info("cache result: " + resp.asXML());
                        }
                    }
                }
            }

            // This is reached on a miss in either mode or when no table is configured; the
            // forwarded response, or null, is returned unchanged.
            if (resp == null) {
                resp = jc.sendPacket(jc, packet);
                if (resp != null
                        && resp.attribute("type").getValue()
                        .equalsIgnoreCase("result")) {
                }
            } else {// 从缓存中取数据
                log.info("cache active: " + query);
            }
            return resp;

        } catch (Exception e) {
            throw e;
        }
    }

    public void createCacheParas(Element packet, CacheParas cp){

        // Only cacheable packets get parameters; for any other packet, cp is left as the caller
        // passed it.
        Element req = getPack(packet);
        if (isCachePacket(packet)) {
            // The namespace URI of the query element is the lookup key for all four maps. With no
            // table for it, cp is left untouched.
            String ns = req.element("query").getNamespace().getText();
            if (ct.get(ns) == null
                    || ct.get(ns).equals("")) {
                // 无缓存表
            } else {
                cp.setCacheTab(ct.get(ns));
                // A cache time of 0 is not copied, so cp keeps its own value, and cacheStrategy
                // uses timestamp mode if that value is 0 or less.
                if (Integer.valueOf(cti.get(ns)) == null
                        || cti.get(ns) == 0) {
                } else {
                    cp.setCacheTime(cti.get(ns));
                }

                // The jid part of the keys is read from query/item only when a jid source is
                // configured and an item child exists.
                if (cj.get(ns) == null
                        || cj.get(ns).equals("")
                        || req.element("query").element("item") == null) {// 无缓存jid
                } else {
                    // The configured jid source names which item child supplies the jid.
                    if (cj.get(ns).equals("destJid")) {
                        Element destJid = req.element("query")
                                .element("item").element("destJid");
                        if (destJid != null) {
                            // The resource part is cut off and written back into the request, so
                            // the forwarded packet also carries the bare form: "u@h/r" becomes
                            // "u@h".
                            String dj = destJid.getTextTrim();
                            if (dj.indexOf("/") > -1) {
                                dj = dj.substring(0, dj.indexOf("/"));
                                destJid.setText(dj);
                            }
                            cp.setCacheJid(dj);
                        }

                    } else if (cj.get(ns).equals("srcJid")) {
                        // An empty srcJid is skipped, whereas the jid branch below copies the text
                        // even when it is empty.
                        if (req.element("query").element("item")
                                .element("srcJid") != null
                                && !req.element("query").element("item")
                                .element("srcJid").getText()
                                .equals("")) {
                            cp.setCacheJid(req.element("query")
                                    .element("item")
                                    .element("srcJid").getText());
                        }
                    } else if (cj.get(ns).equals("jid")) {
                        if (req.element("query").element("item")
                                .element("jid") != null) {
                            cp.setCacheJid(req.element("query")
                                    .element("item").element("jid")
                                    .getText());
                        }
                    }
                }
                if (cnk.get(ns) == null
                        || cnk.get(ns).equals("")
                        || req.element("query").element("item") == null) {// 无缓存key
                } else {
                    // The node key is a slash path, and only its third segment is used, as the
                    // name of the item child whose text becomes the cache key; for example "a/b/c"
                    // yields c. A path with fewer than three segments throws.
                    String[] s = cnk.get(ns).split("/");
                    if (null != (req.element("query").element("item")
                            .element(s[2]))) {
                        cp.setCacheKey(req.element("query")
                                .element("item").element(s[2]).getText());
                    }
                }

                // 以下为个例
                if (ns.equals("jabber:iq:noticeUserCount")) {
                    // For this namespace the jid is cleared and the table list becomes a
                    // per-destJid table plus a shared one, so timestamp mode checks both.
                    // item/destJid must exist or this throws.
                    cp.setCacheJid(null);
                    cp.setCacheTab("tbl_noticeUser_"
                            + req.element("query").element("item")
                            .element("destJid").getText()
                            + " tbl_noticeBelvinia");
                }
            }
        }
    }

    /**
     * Only iq packets of type get, search or search_or with a query child are cacheable. An iq
     * without a type attribute throws.
     */
    public boolean isCachePacket(Element packet) {

        // The name and query checks come first, so packets of other kinds never read the type
        // attribute.
        if (packet.getName().equals("iq") && packet.element("query") != null
                && (packet.attributeValue("type").equals("get")
                || packet.attributeValue("type")
                .equals("search") || packet
                .attributeValue("type").equals(
                        "search_or"))) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Returns the packet itself, so edits made on req in createCacheParas change the packet that
     * is forwarded.
     */
    public Element getPack(Element packet) {

        return packet;
    }



	/**
	 * @param jids
	 *        格式为 jid:descLine,jid:descLine......
	 * @return (0,1,0,0,1,0...)
	 * @throws Exception
	 */
	public String getMutilPKey(String jids) throws Exception {
		try {
			if (null == jids)
				return null;
			String[] keys = null;
			// Each comma-separated entry becomes the MD5 form of its presence key, and all keys
			// are read from mc1 in one bulk request. An empty string still yields one entry.
			String[] s = jids.split(",");
			CacheKey ck = new CacheKey();
			keys = new String[s.length];
			for (int i = 0; i < s.length; i++) {
				keys[i] = StringUtils.getMD5Key(ck.getPresenceKey(s[i]));
			}
			Future<Map<String, Object>> fm = this.mc1.getMemcachedClient()
					.asyncGetBulk(keys);
			StringBuilder sb = new StringBuilder();
			// fm.get() waits for the bulk result. The output keeps the input order and count, with
			// "0" for each missing key: "a,b" with only b stored gives "0," followed by b's value.
			for (int i = 0; i < keys.length; i++) {
				if (null != fm.get().get(keys[i])) {
					sb.append(fm.get().get(keys[i]));
				} else {
					sb.append("0");
				}
				sb.append(",");
			}
			return sb.toString().substring(0, sb.lastIndexOf(","));
		} catch (Exception e) {
			// Any failure, including a failed or interrupted bulk get, is printed and the method
			// returns null.
			e.printStackTrace();
		}
		return null;
	}

	public String getPKey(String jid) throws Exception {
		try {
			// Unlike getMutilPKey, this passes the presence key to mc1 without hashing it. A
			// missing value gives "0" and a failure gives null. The entry is read twice, once for
			// the test and once for the value.
			return this.mc1.getMemcachedClient().get(
					new CacheKey().getPresenceKey(jid)) != null ? (String) this.mc1
					.getMemcachedClient().get(
							new CacheKey().getPresenceKey(jid)) : "0";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public synchronized Object get(String key) throws Exception {
		try {
			if (mc == null) {
				return null;
			}
			// Callers pass readable keys, and the stored key is their StringUtils.getMD5Key form.
			// Null is returned for no client, a miss or an error alike.
			return mc.getMemcachedClient().get(StringUtils.getMD5Key(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public synchronized Boolean set(String key, Object o) throws Exception {
		try {
			System.out.println(mc);
			if (mc != null) {
				// Expiry 0 stores the entry with no time limit. f.get() blocks until memcached
				// answers, and false means no client, a refusal or an error.
				Future<Boolean> f = mc.getMemcachedClient().set(
						StringUtils.getMD5Key(key), 0, o);
				return f.get();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.FALSE;
	}

	public synchronized Boolean set(String key, Object o, int expTime)
			throws Exception {
		try {
			if (mc != null) {
				// expTime is passed straight to the client as the memcached expiry.
				Future<Boolean> f = mc.getMemcachedClient().set(
						StringUtils.getMD5Key(key), expTime, o);
				return f.get();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.FALSE;
	}

	public synchronized boolean delete(String key) throws Exception {
		try {
			if (mc != null) {
				// Returns whether the server removed the entry; false also covers no client and
				// errors.
				Future<Boolean> f = mc.getMemcachedClient().delete(
						StringUtils.getMD5Key(key));
				return f.get();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.FALSE;
	}

    public static boolean isOpen() {
        return isOpen;
    }

    public static void setOpen(boolean isOpen) {
        Cache.isOpen = isOpen;
    }

}
