/*
 * Turns a ConfigurationProvider into runtime objects. parser fills the global configuration bean,
 * the router component list and the cache name map; connection and connectionCache then build
 * clients from those fields, so they must run after parser. The router connection is static, so
 * any instance, including a newly built one, can stop a connection that another instance created.
 */
package com.belvinia.api.provide;

import com.belvinia.api.cache.CacheFile;
import com.belvinia.api.cache.MemCacheClient;
import com.belvinia.api.config.ComponentConfBean;
import com.belvinia.api.config.BelviniaConfBean;
import com.belvinia.api.config.BelviniaConfiguration;
import com.belvinia.api.core.connection.MultiRouterConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionProvide
{
	private ConfigurationProvider configurationProvider;
	/**
	 * Shared by every instance, and replaced on each successful connection call.
	 */
	private static MultiRouterConnection multiRouterConnection;
	private List<ComponentConfBean> compList;
	private BelviniaConfBean belviniaConf;
	private Map<String, List<String>> cacheMap;
	private MemCacheClient memCacheClient;

	public ConnectionProvide(ConfigurationProvider cp)
	{
		this.configurationProvider = cp;
	}

	public void parser()
	{
		// 参数配置的信息
		paserProperty();

		// 获取ip 地址等端口等信息
		paserRouter();
		
		// 获取cache 信息
		paserCache();
	}

	public void paserProperty()
	{
		belviniaConf = new BelviniaConfBean();
		belviniaConf.setCache(Boolean.valueOf(configurationProvider.getIsCache()));
		belviniaConf.setDebug(Boolean.valueOf(configurationProvider.getIsDebug()));
		belviniaConf.setTrace(Boolean.valueOf(configurationProvider.getIsTrace()));
		belviniaConf.setTraceName(configurationProvider.getTraceName());
		// A null or non-numeric timeout throws NumberFormatException here. It is not caught, so
		// parser stops before the router and cache steps.
		belviniaConf.setPacketTimeout(Long.valueOf(configurationProvider.getPacketTimeout()));
		BelviniaConfiguration.setBelviniaConfBean(belviniaConf);
	}

	public void paserRouter()
	{
		List<Map<String, String>> ll = configurationProvider.getRouterConfig();
		compList = new ArrayList<ComponentConfBean>();
		// Builds one component per map, in list order. A null router list fails here with a
		// NullPointerException.
		for (int i = 0; i < ll.size(); i++)
		{
			ComponentConfBean ccb = new ComponentConfBean();
			ccb.setHost(ll.get(i).get("host"));
			ccb.setPort(Integer.valueOf(ll.get(i).get("port")));
			ccb.setSecret(configurationProvider.getSecret());
			ccb.setServiceName(configurationProvider.getServiceName());
			ccb.setServiceHost(configurationProvider.getServiceHost());
			compList.add(ccb);
		}

	}
	
	public void paserCache()
	{
		List<Map<String,String>> cacheConfList = configurationProvider.getCacheConfig();
		cacheMap = new HashMap<String,List<String>>();

		for (int i = 0; i < cacheConfList.size(); i++)
		{
			List<String> l = new ArrayList<String>();
			l.add(cacheConfList.get(i).get("host_port"));
			// Each name maps to a single-element list. When two entries share a name, the later
			// host_port wins.
			cacheMap.put(cacheConfList.get(i).get("name"), l);
		}
		if (configurationProvider.getMcacheFile() != null) {
			CacheFile.setFilePath(configurationProvider.getMcacheFile());
		}
	}

	public void connection()
	{
		try
		{
			// On failure the stack trace is printed and the static field keeps its earlier value,
			// which may be null.
			multiRouterConnection = new MultiRouterConnection(compList);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void connectionCache() {
		try {
			// The timeout is parsed inside the try, so a bad value is printed rather than thrown,
			// and the client stays unset.
			memCacheClient = new MemCacheClient(cacheMap,Long.valueOf(this.configurationProvider.getCacheOperateTimeout()));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disConnection()
	{
		try
		{
			// If no connection was ever built, the resulting NullPointerException is caught and
			// printed.
			multiRouterConnection.stop();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public List<ComponentConfBean> getCompList()
	{
		return compList;
	}

	public void setCompList(List<ComponentConfBean> compList)
	{
		this.compList = compList;
	}

	public BelviniaConfBean getBelviniaConf()
	{
		return belviniaConf;
	}

	public void setBelviniaConf(BelviniaConfBean belviniaConf)
	{
		this.belviniaConf = belviniaConf;
	}

	public static MultiRouterConnection getMultiRouterConnection()
	{
		return multiRouterConnection;
	}

	public static void setMultiRouterConnection(
			MultiRouterConnection multiRouterConnection)
	{
		ConnectionProvide.multiRouterConnection = multiRouterConnection;
	}

	
	
}
