/*
 * Loads cache settings from XML: the root's cache element supplies the static mcacheFile path
 * through its property children, and each server under cache/servers adds an entry to this
 * instance's map, from server id to the host_port values split on commas. The overloads set the
 * path or auto-reload flag and then run the same parse. Errors are printed and swallowed, so
 * servers added before the failure stay in the map.
 */
package com.belvinia.api.config;

import com.belvinia.common.config.AbstractConfiguration;
import com.belvinia.common.config.ConfigurationException;
import com.belvinia.api.util.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;

public class CacheConfiguration extends AbstractConfiguration {
	/**
	 * Per instance, unlike mcacheFile; a parse only adds or overwrites ids, so an id removed from
	 * the file stays here after a reload.
	 */
	private Map<String,List<String>> cacheServer = new ConcurrentHashMap<String,List<String>>(); //<id,host:port>
	/**
	 * Static and shared by every instance; a parse that finds an mcacheFile property replaces it
	 * for all of them.
	 */
	private static String mcacheFile = "conf/mcache.xml";
	private static final FileUtil fu = new FileUtil();
	
	public void parserConfiguration() throws ConfigurationException {
		try {
			Element et = fu.parseXML(fu.loadFile(this.getFilePath()));
			if (null != et) {
				
				// A root without a cache element throws NullPointerException here, which is caught
				// below, so nothing is read.
				for(Iterator<?> it = et.element("cache").elementIterator("property");it.hasNext();)
				{
					Element ent = (Element)it.next();
					if(null != ent.attribute("name") && "mcacheFile".equals(ent.attributeValue("name")))
					{
						CacheConfiguration.setMcacheFile(ent.attributeValue("value"));
					}
				}
				
				for(Iterator<?> itr = et.element("cache").element("servers").elementIterator("server");itr.hasNext();)
				{
					Element ent = (Element)itr.next();
					// Only the first property child of each server is checked; a server with no
					// property child throws, and the servers after it are not read.
					if(null != ent.element("property").attribute("name") && "host_port".equals(ent.element("property").attributeValue("name")) && null != ent.element("property").attributeValue("value")){
						List<String> l = new ArrayList<String>();
						String[] s;
						// Example: "a:11211,b:11211" gives ["a:11211", "b:11211"]; parts are not
						// trimmed, so "a:1, b:2" keeps a leading space, and split drops trailing
						// empties, so "a:1," gives ["a:1"].
						if(ent.element("property").attributeValue("value").indexOf(",")>-1){
							s = ent.element("property").attributeValue("value").split(",");
							for(String ss:s){
								l.add(ss);
							}
						}else{
							l.add(ent.element("property").attributeValue("value"));
						}
						
						// A server without an id puts a null key, which ConcurrentHashMap rejects
						// with NullPointerException, ending the loop; a repeated id replaces the
						// earlier list.
						cacheServer.put(ent.attributeValue("id"), l);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 覆写parserConfiguration,设置配置文件名
	 */
	public void parserConfiguration(String fileName)
			throws ConfigurationException {
		this.setFilePath(fileName);
		this.parserConfiguration();
	}
	
	/**
	 * 覆写parserConfiguration,设置配置文件名，及是否自动监控文件更新，如果设置真则自动更新配置
	 */
	public void parserConfiguration(String fileName, boolean isAutoReload)
			throws ConfigurationException {
		this.setFilePath(fileName);
		this.setAutoReload(isAutoReload);
		this.parserConfiguration();
	}
	
	/**
	 * 覆写parserConfiguration,是否自动监控文件更新，如果设置真则自动更新配置
	 */
	public void parserConfiguration(boolean isAutoReload) throws ConfigurationException {
		this.setAutoReload(isAutoReload);
		this.parserConfiguration();
	}
	
	public Map<String, List<String>> getCacheServer() {
		return cacheServer;
	}

	public void setCacheServer(Map<String, List<String>> cacheServer) {
		this.cacheServer = cacheServer;
	}
	public static String getMcacheFile() {
		return mcacheFile;
	}

	public static void setMcacheFile(String mcacheFile) {
		CacheConfiguration.mcacheFile = mcacheFile;
	}
}
