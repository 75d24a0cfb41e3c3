/*
 * Wraps one spymemcached MemcachedClient together with the address string it was built from, which
 * toString() returns.
 */
package com.belvinia.api.cache;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.MemcachedClient;

public class SpyMemcachedClient {

    private MemcachedClient memcachedClient;
    private String server;
    
    public SpyMemcachedClient(String server){
    	try{
    		// AddrUtil.getAddresses accepts several host:port entries in one string, so one
    		// wrapper can span several servers. If construction throws, the error is printed and
    		// both fields stay null.
    		memcachedClient = new MemcachedClient(AddrUtil.getAddresses(server));
    		this.server = server;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public SpyMemcachedClient(String server, long cacheOperateTimeout){
    	try{
            ConnectionFactoryBuilder cfb = new ConnectionFactoryBuilder();
            cfb.setOpTimeout(cacheOperateTimeout);
    		memcachedClient = new MemcachedClient(cfb.build(),AddrUtil.getAddresses(server));
    		this.server = server;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    @Override
    public String toString(){
    	return server;
    }

	public MemcachedClient getMemcachedClient() {
		return memcachedClient;
	}

	public void setMemcachedClient(MemcachedClient memcachedClient) {
		this.memcachedClient = memcachedClient;
	}
}
