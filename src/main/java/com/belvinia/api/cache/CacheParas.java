/*
 * Plain holder for the cache settings of one request (jid, key, table and time), with no checks on
 * the values.
 */
package com.belvinia.api.cache;

public class CacheParas {

    private String cacheJid = null;

    private String cacheKey = null;

    /**
     * Defaults to 0, the same value CacheTime.getNoCacheTime() returns.
     */
    private int cacheTime = 0;
    
    private String cacheTab = null;

    public String getCacheJid() {
        return cacheJid;
    }

    public void setCacheJid(String cacheJid) {
        this.cacheJid = cacheJid;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

	public String getCacheTab() {
		return cacheTab;
	}

	public void setCacheTab(String cacheTab) {
		this.cacheTab = cacheTab;
	}

	public void setCacheTime(int cacheTime) {
		this.cacheTime = cacheTime;
	}

	public int getCacheTime() {
		return cacheTime;
	}

}
