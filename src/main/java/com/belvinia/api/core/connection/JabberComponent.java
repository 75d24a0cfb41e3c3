/*
 * Extends an accept-mode component with a dom4j packet listener that tracks which component
 * addresses are online, and sends elements through a component's DOM transformer. The constructor
 * registers this object on its own transformer and, when the configured debug flag is on, logs
 * session events to standard output. Incoming presence packets in the component namespace add or
 * remove the sender's address in compMap, and other packets are ignored.
 */
package com.belvinia.api.core.connection;

import com.belvinia.api.config.BelviniaConfiguration;
import com.belvinia.api.core.dom.DomAcceptComponent;
import com.belvinia.api.core.dom.PacketListener;
import com.belvinia.api.core.dom.PacketSender;
import com.belvinia.api.core.util.SessionEventLogger;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * jabber组件连接工具类
 * 
 */

public class JabberComponent extends DomAcceptComponent implements PacketListener {

	private static final String COMPONENT_XMLNS = "http://jabberd.jabberstudio.org/ns/component/1.0";

	 
	public JabberComponent(String sHost, int nPort,
			String sSecret, String sServiceName, String sServiceHost ) throws NoSuchAlgorithmException {
		super(sHost, nPort, sSecret, sServiceName, sServiceHost);
		// The log writer uses the platform default charset.
		if (BelviniaConfiguration.getBelviniaConfBean().isDebug()) {
			Writer out = new OutputStreamWriter( System.out );
			getSession().addListener( new SessionEventLogger( out ) );
		}

		// Listen for XMPP packets
		getDomTransformer().addListener( this );
	}

	// Map of component address to JabberComponent, written by the listener thread and read by senders
	private Map<String, JabberComponent> compMap = Collections.synchronizedMap(new HashMap<String, JabberComponent>());
	
	/**
	 * Set only through setJcList and null until then; sendPacket passes it on to PacketSender.
	 */
	private List<JabberComponent> jcList;

	/**
	 * Works on a clone of the request. A presence with type unavailable removes its from address;
	 * any other type maps that address to this component. Presence outside COMPONENT_XMLNS is
	 * ignored.
	 */
	public void incomingPacket(Element request) {
		Element response = (Element) request.clone();

		if (response.getName().equals( "presence" )) {
			// 组件上线
			if (!"unavailable".equals( response.attributeValue( "type" ) ) && COMPONENT_XMLNS.equals( response.getNamespaceURI() )) {
				compMap.put( response.attributeValue( "from" ), this );
			}
			// 组件下线
			if ("unavailable".equals( response.attributeValue( "type" ) ) && COMPONENT_XMLNS.equals( response.getNamespaceURI() )) {
				compMap.remove( response.attributeValue( "from" ) );
			}
		}

	}

	/**
	 * Sends through the given component's transformer and returns nothing.
	 */
	public void send(JabberComponent jc, Element et) throws Exception {
		new PacketSender( jc.getDomTransformer() ).send( et );
	}

	/**
	 * Also passes this component's jcList to PacketSender and returns the element
	 * PacketSender.sendPacket gives back.
	 */
	public Element sendPacket(JabberComponent jc, Element et) throws Exception {
		return new PacketSender( jc.getDomTransformer() ,this.getJcList()).sendPacket( et );
	}

	public Map<String, JabberComponent> getCompMap() {
		return compMap;
	}

	public void setCompMap(Map<String, JabberComponent> compMap) {
		this.compMap = compMap;
	}

	
	public List<JabberComponent> getJcList() {
		return jcList;
	}



	public void setJcList(List<JabberComponent> jcList) {
		this.jcList = jcList;
	}

	
}
