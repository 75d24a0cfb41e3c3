/*
 * Builds the string keys under which cache entries are stored: per-table timestamp keys, request
 * timestamp keys, data keys and presence keys. Table lists are space-separated names. Parts are
 * joined with underscores, and the _timestamp suffix marks keys that hold times rather than data.
 * Cache builds all of its timestamp and data keys with getKey and hashes every key before storage.
 */
package com.belvinia.api.cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheKey {
	private static final Logger log = LoggerFactory.getLogger(CacheKey.class);
	
	private static final String TIMESTAMP = "timestamp";

	public enum Type {
        TKEY,
        RKEY,
        DKEY
    }

	/**
	 * When there are several tables, each is followed by a space before the underscore, so tables
	 * "a b", jid "j" and key "k" give "a b _j_k_timestamp", while one table "a" gives
	 * "a_j_k_timestamp". A non-null empty jid still adds an underscore. With no table the result
	 * is "".
	 */
	public String getTKey(CacheParas cp) throws Exception{
		StringBuilder tKey = new StringBuilder();
		String[] cTab = null;
		int tLen = 0;
		if(cp.getCacheTab() == null || cp.getCacheTab().equals("")) {
		} else {
			cTab = cp.getCacheTab().split(" ");
			tLen = cTab.length;
			log.info("table num：" + tLen);
			if(tLen > 0) {
				if(tLen == 1) {
					tKey.append(cTab[0]);
				} else {
					for(int i = 0; i < tLen; i++) {
						tKey.append(cTab[i]);
						tKey.append(" ");
					}
				}
				tKey.append("_");
			}
			if(cp.getCacheJid() != null)  {
				tKey.append(cp.getCacheJid());
				tKey.append("_");
			}
			if(cp.getCacheKey() != null && !cp.getCacheKey().equals(""))  {
				tKey.append(cp.getCacheKey());
				tKey.append("_");
			} 
			tKey.append(TIMESTAMP);
			log.info("tKey: " + tKey.toString());
		}
		return tKey.toString();
	}

	/**
	 * Uses only the first table: "a b", jid "j" and query "<q/>" give "a_j_<q/>". An empty jid is
	 * left out, no table gives an empty result, and a null or empty query throws.
	 */
	public String getDKey(CacheParas cp, String query) {
		StringBuilder dKey = new StringBuilder();
		String[] cTab = null;
		int tLen = 0;
		if(cp.getCacheTab() == null || cp.getCacheTab().equals("")) {
		} else {
			cTab = cp.getCacheTab().split(" ");
			tLen = cTab.length;
			log.info("table num：" + tLen);
		}
		if(query != null && !query.equals("")) {
			if(tLen > 0) {
				dKey.append(cTab[0]);
				dKey.append("_");
				if(cp.getCacheJid() != null && !cp.getCacheJid().equals(""))  {
					dKey.append(cp.getCacheJid());
					dKey.append("_");
				} 
				dKey.append(query);
			} 
			log.info("dKey: " + dKey.toString());
			return dKey.toString();
		} else {
			throw new NullPointerException("query cannot be null");
		}
	}
	
	/**
	 * 返回rKey, 形如: rKey = cTab[0] + "_" + cacheJid + "_" + query + "_" + TIMESTAMP
	 * @param cp
	 * @param query
	 * @return
	 */
	public String getRKey(CacheParas cp, String query) {
		// Same as getDKey plus "_timestamp", so "a b", "j" and "<q/>" give "a_j_<q/>_timestamp";
		// with no table the result is "".
		StringBuilder rKey = new StringBuilder();
		String[] cTab = null;
		int tLen = 0;
		if(cp.getCacheTab() == null || cp.getCacheTab().equals("")) {
		} else {
			cTab = cp.getCacheTab().split(" ");
			tLen = cTab.length;
			log.info("table num：" + tLen);
		}
		if(query != null && !query.equals("")) {
			if(tLen > 0) {
				rKey.append(cTab[0]);
				rKey.append("_");
				if(cp.getCacheJid() != null && !cp.getCacheJid().equals(""))  {
					rKey.append(cp.getCacheJid());
					rKey.append("_");
				}
				rKey.append(query);
				rKey.append("_");
				rKey.append(TIMESTAMP);
			} 
			log.info("rKey: " + rKey.toString());
			return rKey.toString();
		} else {
			throw new NullPointerException("query cannot be null");
		}
	}

	/**
	 * Unlike the methods above, this keeps the whole cacheTab, spaces included: getKey("a b", "j",
	 * "<q/>", true) gives "a b_j_<q/>_timestamp". A null or empty jid or key is skipped, while a
	 * null cacheTab is appended as "null".
	 */
	public String getKey(String cacheTab, String cacheJid, String cacheKey, boolean isSuffix){
		StringBuilder retKey = new StringBuilder();
		retKey.append(cacheTab);
		if(cacheJid != null && !cacheJid.equals(""))  {
			retKey.append("_");
			retKey.append(cacheJid);
		}
		if(null != cacheKey && !cacheKey.equals(""))  {
			retKey.append("_");
			retKey.append(cacheKey);
		}
		if(isSuffix) {
			retKey.append("_");
			retKey.append(TIMESTAMP);
		}
		return retKey.toString();
	}
	
	public String getPresenceKey(String destJid) {
		log.info("presenceKey: presence_"+destJid);
		return "presence_"+destJid;
	}	
	
}
