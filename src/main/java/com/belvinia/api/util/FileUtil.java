/*
 * Loads files from the classpath, parses them as XML with dom4j with external entities and
 * external DTD loading turned off, and detects file changes by modification time. Failures are
 * printed and reported as null or false rather than thrown. The change check keeps one remembered
 * timestamp per instance, shared by every file checked through it.
 */
package com.belvinia.api.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FileUtil {

	//记录文件的最近更新时间
	private long lastModifiedTime = 0;

	public FileUtil() {
		
	}
	
	public File loadFile(String filePath) throws IOException {
		try{
			
			if(null == filePath) {
				throw new NullPointerException("filePath cannot be null");
			}
			
			// Resolves filePath against the context class loader's root resource. The null-path
			// exception above is caught below, so callers get null.
			String path = Thread.currentThread().getContextClassLoader().getResource("").getPath();
			
			return new File(path+filePath);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public InputStream loadFile(String filePath,String className) throws IOException {
		try{

			String cn;
			
			if(!StringUtils.isEmpty(className)){
				cn = className;
			}else{
				cn = getClass().getName();
			}

			Class<?> c = Class.forName(cn);
		    // Class.getResourceAsStream resolves a path relative to that class's package unless
		    // the path starts with "/". With no className, the lookup uses this class.
		    return c.getResourceAsStream(filePath);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	public Element parseXML(File file) throws Exception{
		
		try{
			
			SAXReader saxReader = new SAXReader();
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			if(!file.exists()){
				return null;
			}
			
			
			Document doc = saxReader.read(file);
			
			return doc.getRootElement();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	public Element parseXML(InputStream is) throws Exception{
		
		try{
			
			SAXReader saxReader = new SAXReader();
			// 禁止解析外部实体
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			if(null == is){
				return null;
			}
			
			Document doc = saxReader.read(is);
			
			return doc.getRootElement();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	public boolean isChangeFile(String filePath) throws Exception{
		
		try{
			
			// If loadFile returned null, the overload catches the resulting exception and returns
			// false.
			return isChangeFile(loadFile(filePath));
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
		
	}
	
	public boolean isChangeFile(File file) throws Exception{
		
		try{
			
			if(file.exists()){
				
				//获取当前文件的最近更新时间
				long lastUpdateTime = file.lastModified();
				
				// The first check of an existing file returns true because the stored time starts
				// at 0. After that, true comes only when the file's time moves past the stored
				// one.
				if(lastUpdateTime > lastModifiedTime){
					lastModifiedTime =  lastUpdateTime;
					return true;
				}
				
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
		
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
	
	
	
}
