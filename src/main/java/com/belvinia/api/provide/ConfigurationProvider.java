/*
 * Holds startup settings as plain strings and string maps, which ConnectionProvide converts later:
 * flags are parsed as booleans, timeouts as longs, and list entries are read by fixed keys.
 * Nothing is validated here, so a missing or malformed value surfaces only when the settings are
 * parsed.
 */
package com.belvinia.api.provide;

import java.util.List;
import java.util.Map;

public class ConfigurationProvider
{

	/**
	 * 是否开启Cache
	 */
	private String isCache;
	
	/**
	 * 是否开启Debug
	 */
	private String isDebug;
	
	/**
	 *是否产生stanza 打印日志的id
	 */
	private String isTrace;
	
	/**
	 * 包名称
	 */
	private String traceName;
	
	/**
	 * 服务名称
	 */
	private String serviceName;
	
	/**
	 * 服务主机
	 */
	private String serviceHost;
	
	/**
	 * 服务密钥 由op 后台提供
	 */
	private String secret;
	
	/**
	 * RouterIP配置信息
	 */
	private List<Map<String,String>> routerConfig;
	
	/**
	 * cacheIP
	 */
	private List<Map<String,String>> cacheConfig;
	
	/**
	 * Optional path that is passed on to the cache file setting only when it is not null.
	 */
	private String mcacheFile;
	
	/**
	 * 发射和接受消息的超时时间
	 */
	private String packetTimeout;
	
	/**
	 * cache 发射和接受消息的超时时间
	 */
	private String cacheOperateTimeout;
	

	/**
	 * Read with Boolean.valueOf, as are the debug and trace flags, so only "true" in any letter
	 * case enables it. Null or any other text disables it.
	 */
	public String getIsCache()
	{
		return isCache;
	}

	public void setIsCache(String isCache)
	{
		this.isCache = isCache;
	}

	public String getIsDebug()
	{
		return isDebug;
	}

	public void setIsDebug(String isDebug)
	{
		this.isDebug = isDebug;
	}

	public String getIsTrace() {
		return isTrace;
	}

	public void setIsTrace(String isTrace) {
		this.isTrace = isTrace;
	}

	public String getTraceName() {
		return traceName;
	}

	public void setTraceName(String traceName) {
		this.traceName = traceName;
	}

	public String getSecret()
	{
		return secret;
	}

	public void setSecret(String secret)
	{
		this.secret = secret;
	}
	

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Each map must carry "host" and a decimal "port" string. Every entry becomes one router
	 * component that shares the secret and service settings.
	 */
	public List<Map<String, String>> getRouterConfig()
	{
		return routerConfig;
	}

	public void setRouterConfig(List<Map<String, String>> routerConfig)
	{
		this.routerConfig = routerConfig;
	}

	/**
	 * Each map is read by its "name" and "host_port" keys, and a later entry with the same name
	 * replaces an earlier one.
	 */
	public List<Map<String, String>> getCacheConfig()
	{
		return cacheConfig;
	}

	public void setCacheConfig(List<Map<String, String>> cacheConfig)
	{
		this.cacheConfig = cacheConfig;
	}

	public String getMcacheFile()
	{
		return mcacheFile;
	}

	public void setMcacheFile(String mcacheFile)
	{
		this.mcacheFile = mcacheFile;
	}

	/**
	 * Must hold a decimal long, because it is converted with Long.valueOf during parsing.
	 */
	public String getPacketTimeout() {
		return packetTimeout;
	}

	public void setPacketTimeout(String packetTimeout) {
		this.packetTimeout = packetTimeout;
	}

	public String getCacheOperateTimeout() {
		return cacheOperateTimeout;
	}

	public void setCacheOperateTimeout(String cacheOperateTimeout) {
		this.cacheOperateTimeout = cacheOperateTimeout;
	}

	public String getServiceHost()
	{
		return serviceHost;
	}

	public void setServiceHost(String serviceHost)
	{
		this.serviceHost = serviceHost;
	}
	
	

}
