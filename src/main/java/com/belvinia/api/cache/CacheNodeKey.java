/*
 * Builds a shared map from each CacheMap namespace to its node key path (column 3) and answers
 * lookups from it; because the map is static, initialize() on any instance fills it for all
 * instances.
 */
package com.belvinia.api.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheNodeKey{
    private static ConcurrentHashMap<String,String> nodeMap = new ConcurrentHashMap<String,String>();
    
    public void initialize(){
        setCacheTableMap();
    }
    
    public void setCacheTableMap(){
        for(int i=0; i<CacheMap.cacheMap.length; i++){
        	if(CacheMap.cacheMap[i][3]!=null){
        		nodeMap.put(CacheMap.cacheMap[i][0], CacheMap.cacheMap[i][3]);
        	}else{
        		nodeMap.put(CacheMap.cacheMap[i][0], "");
        	}	
        }
    }
    
    /**
     * Returns "" for a listed namespace that has no path, and null for an unknown one.
     */
    public String get(String ns){
    	return nodeMap.get(ns);
    }
    
    public void put(String ns, String tabName){
    	nodeMap.put(ns, tabName);
    }
    
    /**
     * @return the nodeMap
     */
    public static ConcurrentHashMap<String, String> getNodeMap() {
        return nodeMap;
    }

    /**
     * @param nodeMap the nodeMap to set
     */
    public static void setNodeMap(ConcurrentHashMap<String, String> nodeMap) {
        CacheNodeKey.nodeMap = nodeMap;
    }
}
