/*
 * Builds a shared static map from each CacheMap namespace to its cache time in seconds, parsed
 * from column 4, and answers lookups from it. Unlisted namespaces fall back to noCacheTime (0).
 * The separate cacheTime field is a settable default of 60 that the map lookups do not use.
 */
package com.belvinia.api.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheTime{
    private static ConcurrentHashMap<String,Integer> timeMap = new ConcurrentHashMap<String,Integer>();
    
    private static int cacheTime = 60;
    
    private static final int noCacheTime = 0;
    
    public void initialize(){
        setCacheTimeMap();
    }
    
    public void setCacheTimeMap(){
        for(int i=0; i<CacheMap.cacheMap.length; i++){
            timeMap.put(CacheMap.cacheMap[i][0], Integer.valueOf(CacheMap.cacheMap[i][4]));
        }
    }
    
    /**
     * The null check on timeMap covers an earlier setTimeMap(null). For example, after
     * initialize(), get("jabber:iq:userCount") returns 86400, while an unknown namespace returns
     * 0.
     */
    public int get(String ns){
    	if (null != timeMap && null != timeMap.get(ns)){
    		return timeMap.get(ns);
    	}
    	return noCacheTime;
    }
    
    public void put(String ns, int time){
    	timeMap.put(ns, time);
    }
    
    /**
     * @return the cacheTime
     */
    public static int  getCacheTime() {
        return cacheTime;
    }

    /**
     * @param cacheTime the cacheTime to set
     */
    public static void setCacheTime(int cacheTime) {
        CacheTime.cacheTime = cacheTime;
    }
    
    /**
     * @return the noCacheTime
     */
    public static int  getNoCacheTime() {
        return noCacheTime;
    }
    
    /**
     * @return the timeMap
     */
    public static ConcurrentHashMap<String,Integer>  getTimeMap() {
        return timeMap;
    }
    
    /**
     * @param timeMap the timeMap to set
     */
    public static void setTimeMap(ConcurrentHashMap<String,Integer> timeMap) {
        CacheTime.timeMap = timeMap;
    }
}
