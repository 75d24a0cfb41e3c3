package com.belvinia.api.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheJid {

	private static ConcurrentHashMap<String,String> jidMap = new ConcurrentHashMap<String,String>();
	
	public void initialize() {
		setCacheTableMap();
	}

	/**
	 * Row column 0 is the namespace and column 2 is the jid source; a null source is stored as "".
	 */
	public void setCacheTableMap() {
		for(int i=0; i < CacheMap.cacheMap.length; i++) {
			jidMap.put(CacheMap.cacheMap[i][0], CacheMap.cacheMap[i][2] != null ? CacheMap.cacheMap[i][2] : "");
		}
	}
	
	public String get(String ns){
		return jidMap.get(ns);
	}
	
	public void put(String ns, String tabName){
		jidMap.put(ns, tabName);
	}
	
	public static ConcurrentHashMap<String, String> getJidMap() {
		return jidMap;
	}

	public static void setJidMap(ConcurrentHashMap<String, String> jidMap) {
		CacheJid.jidMap = jidMap;
	}
	
}
