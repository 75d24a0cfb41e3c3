/*
 * Reads one XML file into the static settings bean: it takes the root element built from the file
 * at getFilePath(), walks its property children, and copies each value whose name attribute
 * matches a known key into the bean. The overloads set the path and/or the auto-reload flag first
 * and then run the same parse, so the path must be set before the no-argument form is called.
 */
package com.belvinia.api.config;

import com.belvinia.common.config.AbstractConfiguration;
import com.belvinia.common.config.ConfigurationException;

import java.util.Iterator;

import org.dom4j.Element;

/**
 * Fills one static BelviniaConfBean, so every instance reads and changes the same settings.
 */
public class BelviniaConfiguration extends AbstractConfiguration {
	private static BelviniaConfBean belviniaConfBean = new BelviniaConfBean();
	
	public void parserConfiguration() throws ConfigurationException {
		try {
			Element et = fu.parseXML(fu.loadFile(this.getFilePath()));
			// A null root leaves every setting unchanged.
			if (null != et) {
				// Only direct property children of the root are read; nested ones are not.
				for(Iterator<?> it = et.elementIterator("property");it.hasNext();)
				{
					Element ent = (Element)it.next();
					// Elements without a name attribute are skipped, matching is case-sensitive,
					// and if a name appears twice the later element wins.
					if(null != ent.attribute("name") && "domain".equals(ent.attributeValue("name")))
					{
						// A property with no value attribute sets the field to null, since dom4j
						// returns null for a missing attribute.
						belviniaConfBean.setDomain(ent.attributeValue("value"));
					}
					if(null != ent.attribute("name") && "belviniaKey".equals(ent.attributeValue("name")))
					{
						belviniaConfBean.setBelviniaKey(ent.attributeValue("value"));;
					}
					if(null != ent.attribute("name") && "isCache".equals(ent.attributeValue("name")))
					{
						// Boolean.valueOf gives true only for "true" in any letter case; "yes",
						// "1" or a missing value all give false.
						belviniaConfBean.setCache(Boolean.valueOf(ent.attributeValue("value")));
					}
					if(null != ent.attribute("name") && "isDebug".equals(ent.attributeValue("name")))
					{
						belviniaConfBean.setDebug(Boolean.valueOf(ent.attributeValue("value")));
					}
					if(null != ent.attribute("name") && "isTrace".equals(ent.attributeValue("name")))
					{
						belviniaConfBean.setTrace(Boolean.valueOf(ent.attributeValue("value")));
					}
					if(null != ent.attribute("name") && "prefixNS".equals(ent.attributeValue("name")))
					{
						belviniaConfBean.setPrefixNS(ent.attributeValue("value"));
					}
				}
			}
			
		}catch (Exception e) {
			// Failures are printed and swallowed, so this method never throws
			// ConfigurationException, and fields already set before the failure keep their new
			// values.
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

	public static BelviniaConfBean getBelviniaConfBean() {
		return belviniaConfBean;
	}

	/**
	 * Replacing the bean changes what every instance and every later parse sees, because parses
	 * write into whatever bean is current.
	 */
	public static void setBelviniaConfBean(BelviniaConfBean belviniaConfBean) {
		BelviniaConfiguration.belviniaConfBean = belviniaConfBean;
	}
}
