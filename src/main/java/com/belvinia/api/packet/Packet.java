package com.belvinia.api.packet;

import com.belvinia.api.util.StringUtils;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public abstract class Packet {

	private String from;
	private String to;
	private String xmlns;
	private String rfrom;
	
	public enum PacketType{
		IQ, MESSAGE, PRESENCE
	}
	public enum PacketResultType{
		RESULT,ERROR
	}
	
	public static final DocumentFactory doc = DocumentFactory.getInstance();
	public static final String ID_NOT_AVAILABLE = "ID_NOT_AVAILABLE";

	private String packetID;
	
	/**
	 * get nextID
	 * 
	 * @return nextID
	 */
	public static String nextID() {
		return StringUtils.nextID();
	}

	public String getPacketID() {
		if (ID_NOT_AVAILABLE.equals(packetID)){
			return null;
		}
		// An id is made only once, so the id written into the packet and later calls agree.
		if (packetID == null) {
			packetID = nextID();
		}
		return packetID;
	}
	
	/**
	 * Check if IQ packet is result or not
	 * 
	 * @return true when IQ packet's type is result and false is other result
	 */
	public static boolean isIQResult(Element et) {
		if (null != et 
				&& PacketType.IQ.toString().equalsIgnoreCase(et.getName())
				&& PacketResultType.RESULT.toString().equalsIgnoreCase(et.attributeValue("type"))) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Check if IQ packet is error or not
	 * 
	 * @return true when IQ packet's type is error and false is other error
	 */
	public static boolean isIQError(Element et) {
		if (null != et 
				&& PacketType.IQ.toString().equalsIgnoreCase(et.getName())
				&& PacketResultType.ERROR.toString().equalsIgnoreCase(et.attributeValue("type"))) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	
	
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
	
	public void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getXmlns() {
		return xmlns;
	}

	public void setXmlns(String xmlns) {
		this.xmlns = xmlns;
	}

	public String getRfrom() {
		return rfrom;
	}

	public void setRfrom(String rfrom) {
		this.rfrom = rfrom;
	}

}
