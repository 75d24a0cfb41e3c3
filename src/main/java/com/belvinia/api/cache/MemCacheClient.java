/*
 * Creates memcached clients from a server configuration and hands them out by server-group id.
 * Each constructor loads the configuration into the shared CacheConfiguration and then calls
 * connection(). connection() turns every address string of every group into one SpyMemcachedClient
 * and stores the list under the group's key. Both fields are static, so each new instance adds or
 * replaces groups that all callers of getSpyMemcachedClient() see. Failures are printed and
 * swallowed, so a failed setup leaves groups missing rather than throwing.
 */
package com.belvinia.api.cache;

import com.belvinia.api.config.CacheConfiguration;
import com.belvinia.common.config.ConfigurationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MemCacheClient{
	private static CacheConfiguration cc = new CacheConfiguration();
    private static Map<String, List<SpyMemcachedClient>> cacheClientList = new HashMap<String, List<SpyMemcachedClient>>();
    
    /**
     * Reads the configuration through parserConfiguration(); if that throws
     * ConfigurationException, connection() is skipped and no groups are added.
     */
    public MemCacheClient(){
		try{
	        cc.parserConfiguration();
	        connection();
		}catch (ConfigurationException e){
			e.printStackTrace();
		}
    }
    
    public MemCacheClient(Map<String, List<String>> cacheServer){
		try {
	        cc.setCacheServer(cacheServer);
	        connection();  
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same as the map constructor, but each client gets an operation timeout through
     * ConnectionFactoryBuilder.setOpTimeout, which spymemcached counts in milliseconds.
     */
    public MemCacheClient(Map<String, List<String>> cacheServer, long cacheOperateTimeout){
		try {
	        cc.setCacheServer(cacheServer);
	        connection(cacheOperateTimeout);  
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Only reloads the configuration; clients already in cacheClientList stay as they are until a
     * constructor runs connection() again.
     */
    public void parserCacheConfig(String fileName){
		try{
	        cc.parserConfiguration(fileName);
		}catch (ConfigurationException e){
			e.printStackTrace();
		}
    }
    
    private void connection(){
        try{
            Map<String, List<String>> m = cc.getCacheServer();
            Set<?> s   = m.entrySet();
            Iterator<?> it  = s.iterator();
            while(it.hasNext()){
                Map.Entry<?,?> e  = (Map.Entry<?, ?>) it.next();
                List<String> l = (List<String>)e.getValue();
                
                List<SpyMemcachedClient> list = new ArrayList<SpyMemcachedClient>();   
                for(int i=0; i<l.size(); i++){
                	list.add(new SpyMemcachedClient(l.get(i)));
                }
                
                // A group id that is already present is replaced by the new list; if an exception
                // is thrown partway, the groups stored before it remain.
                cacheClientList.put((String)e.getKey(), list);
            }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    private void connection(long cacheOperateTimeout){
        try{
            Map<String, List<String>> m = cc.getCacheServer();
            Set<?> s   = m.entrySet();
            Iterator<?> it  = s.iterator();
            while(it.hasNext()){
                Map.Entry<?,?> e  = (Map.Entry<?, ?>) it.next();
                List<String> l = (List<String>)e.getValue();
                
                List<SpyMemcachedClient> list = new ArrayList<SpyMemcachedClient>();   
                for(int i=0; i<l.size(); i++){
                	list.add(new SpyMemcachedClient(l.get(i), cacheOperateTimeout));
                }
                
                cacheClientList.put((String)e.getKey(), list);
            }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    /**
     * Picks a random client by shuffling the shared list in place and taking its first element,
     * under the class lock so that concurrent callers cannot corrupt the list. An unknown id
     * throws NullPointerException, and an empty list throws IndexOutOfBoundsException.
     */
    public static synchronized SpyMemcachedClient getSpyMemcachedClient(String cacheServerId){
    	List<SpyMemcachedClient> l = cacheClientList.get(cacheServerId);
    	Collections.shuffle(l, new Random(System.currentTimeMillis()));
    	return l.get(0);
    }
    
	public static Map<String, List<SpyMemcachedClient>> getCacheClientList() {
		return cacheClientList;
	}

	public static void setCacheClientList(
			Map<String, List<SpyMemcachedClient>> cacheClientList) {
		MemCacheClient.cacheClientList = cacheClientList;
	}
}
