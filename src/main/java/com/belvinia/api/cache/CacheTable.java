/*
 * Builds a shared static map from each CacheMap namespace to its table name string (column 1) and
 * answers lookups from it; initialize() on any instance fills it for all instances.
 */
package com.belvinia.api.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheTable{
    private static ConcurrentHashMap<String,String> tableMap = new ConcurrentHashMap<String,String>();
    
    public void initialize(){
        setCacheTableMap();
    }
    
    public void setCacheTableMap(){
        for(int i=0; i<CacheMap.cacheMap.length; i++){
            tableMap.put(CacheMap.cacheMap[i][0], CacheMap.cacheMap[i][1]);
        }
    }
    
    /**
     * Returns null for an unknown namespace; a null ns throws NullPointerException from
     * ConcurrentHashMap.
     */
    public String get(String ns){
    	if (tableMap.get(ns) != null){
    		return tableMap.get(ns);
    	}
    	return null;
    }
    
    public void put(String ns, String tabName){
    	tableMap.put(ns, tabName);
    }
    
    /**
     * @return the tableMap
     */
    public static ConcurrentHashMap<String, String> getTableMap() {
        return tableMap;
    }

    /**
     * @param tableMap the tableMap to set
     */
    public static void setTableMap(ConcurrentHashMap<String, String> tableMap) {
        CacheTable.tableMap = tableMap;
    }
}
