/*
 * Adapts one long SAX event stream to per-packet handlers. The outermost element's attributes are
 * stored rather than forwarded, each depth-2 element is presented to the handlers as a document of
 * its own (startDocument before its start tag, endDocument after its end tag), and deeper events
 * pass straight through. Handlers given to setTransformers take effect only at the next depth-2
 * start, so a swap never splits a packet. Text that is exactly one or two spaces is echoed as one
 * space to the session's out stream before it is forwarded.
 */
package com.belvinia.api.core;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class SaxEventManager implements ContentHandler, ErrorHandler {
	//存储stream级别的属性信息,xmpp协议支持stream级别的部分属性信息
	protected Map<String, String> streamAttributes;
	/**
	 * Pending handlers, applied and cleared by startXmppPacket.
	 */
	protected ContentHandler[] newTransformers;
	
	/**
	 * Empty at first, so events before the first packet start reach no handler.
	 */
	protected ContentHandler[] contentHandlers = new ContentHandler[0];
	//xmpp节点深度
	protected int elementDepth = 0;
	
	protected XmppSession xmppSession;
	
	//清空属性信息和节点深度信息
	public void reset() {
		// The active and pending handlers are kept, so after a reset the next stream reuses them.
		streamAttributes = null;
		elementDepth = 0;
	}
	
	public void setTransformers(ContentHandler[] transformers)
	{
		newTransformers = transformers;
	}
	
	//启用新设置的transformer
	protected void startXmppPacket() {
		if (newTransformers != null) {
			contentHandlers = newTransformers;
			newTransformers  = null;
		}
	}
	//设置xml文档定位器,用于标识xml元素的位置
	public void setDocumentLocator(Locator locator) {
		for (int i=0; i<contentHandlers.length; i++) { contentHandlers[i].setDocumentLocator(locator); }
	}

	public void startDocument() throws SAXException { }
	public void endDocument() throws SAXException { }
	
	//xml文档开始命名空间作用域辨认
	public void startPrefixMapping(String sPrefix,String sUri) throws SAXException {
		for (int i=0; i<contentHandlers.length; i++) { contentHandlers[i].startPrefixMapping(sPrefix, sUri); }
	}
	
	//xml文档结束命名空间作用域辨认
	public void endPrefixMapping(String sPrefix) throws SAXException {
		for (int i=0; i<contentHandlers.length; i++) { contentHandlers[i].endPrefixMapping(sPrefix); }
	}
	
	//xml文档开始节点分析
	public void startElement(String sUri,String sLocalName,String sQName,Attributes attributes) throws SAXException {
		// Incremented before the checks, so the stream element is depth 1 and each packet element
		// is depth 2.
		elementDepth++;
		
		//实例化streamAttributes信息
		if (elementDepth == 1) {
			Map<String,String> hash = new HashMap<String,String>();
			for (int i=0; i<attributes.getLength(); i++) {
				String sKey = attributes.getQName(i);
				String sValue = attributes.getValue(i);
				hash.put(sKey,sValue);
			}
			//生成stream级别的属性信息
			streamAttributes = hash;
			// The stream element itself is not forwarded to any handler.
			return;
		}

		//新的xmpp消息开始时切换transformer
		if (elementDepth == 2) {
			startXmppPacket();
		}

		for (int i=0; i<contentHandlers.length; i++) {
			//开启document分析(接收xmpp消息xml消息)
			if (elementDepth == 2) { contentHandlers[i].startDocument(); }
			//开启element分析(接收xml下的节点消息)
			contentHandlers[i].startElement(sUri, sLocalName, sQName, attributes);
		}
	}
	//xml文档结束节点分析
	public void endElement(String sUri,String sLocalName,String sQName) throws SAXException {
		// The closing stream tag is not forwarded, and depth is not decremented, so it stays at 1.
		if (elementDepth == 1) {
			return; 
		}

		for (int i=0; i<contentHandlers.length; i++) {
			//结束element节点分析
			contentHandlers[i].endElement(sUri, sLocalName, sQName);
			//结束document分析(接收xmpp消息xml消息)
			if (elementDepth == 2) { 
				// After the packet's end tag, so a handler sees a complete document before the
				// next one starts.
				contentHandlers[i].endDocument(); 
			}
		}
		
		elementDepth--;
	}
	//处理element中的内容信息
	public void characters(char[] ch,int start,int length) throws SAXException {
		String chs = new String(ch, start, length);
		// The String constructor never returns null, so only the exact match on one or two spaces
		// matters; longer runs are only forwarded.
		if(chs != null && (chs.equals(" ") || chs.equals("  "))){
			try {
				// Needs setXmppSession first; a null session throws NullPointerException, which is
				// caught and rethrown as SAXException.
				xmppSession.out.write(' ');
			} catch (Exception e) {
				throw new SAXException(e.getMessage());
			}
		}
		// Text at depth 1, between packets, is forwarded as well, although no startDocument has
		// been sent for it.
		for (int i=0; i<contentHandlers.length; i++) { contentHandlers[i].characters(ch, start, length); }
	}
	//处理element中多余的空白信息
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		for (int i=0; i<contentHandlers.length; i++) { contentHandlers[i].ignorableWhitespace(ch, start, length); }
	}
	//处理processing instruction节点
	public void processingInstruction(String sTarget,String sData) { }
	//处理skipped entity节点
	public void skippedEntity(String name) throws SAXException { }
	
	
	/**
	 * Warnings and recoverable errors are dropped; only fatal errors stop the parse.
	 */
	public void warning(SAXParseException exception) throws SAXException {
	}
	public void error(SAXParseException exception) throws SAXException {
	}
	
	public void fatalError(SAXParseException exception) throws SAXException {
    	throw exception;
	}
	
	//根据stream级别的属性名返回相应的属性
	public String getAttribute(String sQName) {
		//处理streamAttributes为空的情况
		if (streamAttributes == null) { return null; } 
		//返回stream级别的属性
		return streamAttributes.get(sQName);
	}

	public boolean hasAttributes() {
		//返回streamAttributes是否不为空
		return (streamAttributes != null);
	}
	public XmppSession getXmppSession() {
		return xmppSession;
	}
	public void setXmppSession(XmppSession xmppSession) {
		this.xmppSession = xmppSession;
	}

}
