/*
 * Builds connection settings from the root's component element: for each router under
 * component/routers it makes a bean, fills serviceName and serviceHost from the component-level
 * properties, then id, host, port and secret from the router. The mutilConn flag is static and set
 * as a side effect of the same loop. The overloads set the path or auto-reload flag and then run
 * this parse.
 */
package com.belvinia.api.config;

import com.belvinia.common.config.AbstractConfiguration;
import com.belvinia.common.config.ConfigurationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * Builds one ComponentConfBean per router element, and makes the new list the shared static one.
 */
public class ComponentConfiguration extends AbstractConfiguration {
	
	/**
	 * Shared by all instances, and replaced whole by each parse that succeeds.
	 */
	private static List<ComponentConfBean> compList = new ArrayList<ComponentConfBean>();
	/**
	 * Scratch reference reused for each router; after a parse it points at the last bean built.
	 */
	private ComponentConfBean componentConfBean;
	
	/**
	 * Set only while routers are read, so a file with no router elements leaves it at its previous
	 * value.
	 */
	private static boolean mutilConn = false;
	
	public void parserConfiguration() throws ConfigurationException {
		try {
			Element et = fu.parseXML(fu.loadFile(this.getFilePath()));
			if (null != et) {
				List<ComponentConfBean> list = new ArrayList<ComponentConfBean>();
				// A missing component or routers element throws NullPointerException, which is
				// wrapped and rethrown below.
				Iterator<?> itr = et.element("component").element("routers").elementIterator("router");
				while(itr.hasNext()){
					componentConfBean = new ComponentConfBean();
					// Component-level properties are re-read for every router, so each bean gets
					// the same serviceName and serviceHost.
					for(Iterator<?> it = et.element("component").elementIterator("property");it.hasNext();)
					{
						Element ett = (Element)it.next();
						if(null != ett.attribute("name") && "mutilConn".equals(ett.attributeValue("name")))
						{
							ComponentConfiguration.setMutilConn(Boolean.valueOf(ett.attributeValue("value")));
						}
						if(null != ett.attribute("name") && "serviceName".equals(ett.attributeValue("name")))
						{
							componentConfBean.setServiceName(ett.attributeValue("value"));
						}
						if(null != ett.attribute("name") && "serviceHost".equals(ett.attributeValue("name")))
						{
							componentConfBean.setServiceHost(ett.attributeValue("value"));
						}
					}
					
					Element ett = (Element)itr.next();
					// A router without an id leaves the bean's id at whatever ComponentConfBean
					// starts with.
					if(null != ett.attributeValue("id"))
					{
						componentConfBean.setId(ett.attributeValue("id"));
					}
					for(Iterator<?> ite = ett.elementIterator("property");ite.hasNext();)
					{
						Element elt = (Element)ite.next();
						if(null != elt.attribute("name") && "host".equals(elt.attributeValue("name")))
						{
							// Router values come from the element text, trimmed, while
							// component-level values come from the value attribute.
							componentConfBean.setHost(elt.getTextTrim());
						}
						if(null != elt.attribute("name") && "port".equals(elt.attributeValue("name")))
						{
							// A non-numeric port throws NumberFormatException, caught below, so
							// the whole parse fails and the shared list stays as it was.
							componentConfBean.setPort(Integer.valueOf(elt.getTextTrim()));
						}	
						if(null != elt.attribute("name") && "secret".equals(elt.attributeValue("name")))
						{
							componentConfBean.setSecret(elt.getTextTrim());
						}
						
					}
					list.add(componentConfBean);
					
				}
				// With zero routers the shared list becomes empty rather than keeping the old
				// entries.
				compList = list;
			}
		}catch (Exception e) {
			// Failures reach the caller, and the shared list is left as it was.
			throw new ConfigurationException(e);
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
	public static List<ComponentConfBean> getCompList() {
		return compList;
	}

	/**
	 * Replaces the shared list for all instances until the next successful parse.
	 */
	public static void setCompList(List<ComponentConfBean> compList) {
		ComponentConfiguration.compList = compList;
	}

	public static boolean isMutilConn() {
		return mutilConn;
	}

	public static void setMutilConn(boolean mutilConn) {
		ComponentConfiguration.mutilConn = mutilConn;
	}

}
