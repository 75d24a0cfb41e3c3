/*
 * Wraps a reply element and reads a status from it: a result iq gives code "200" and "success", an
 * error iq takes the error child's code attribute and trimmed text, and anything else leaves both
 * null.
 */
package com.belvinia.api.packet;

import org.dom4j.Element;

public class PacketResult {
	
	private String code;
	private String message;
	private Element resultPacket;

	public PacketResult(Element elt) {
		this.resultPacket = elt;
		if (Packet.isIQResult(elt)) {
			code = "200";
			message = "success";
		} else if (Packet.isIQError(elt)) {
			invokeErrorPacket(elt);
		}
	}

	public void invokeErrorPacket(Element elt){
		code = elt.element("error").attributeValue("code");
		message = elt.element("error").getTextTrim();
	}
	
	public Element getResultPacket() {
		return resultPacket;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	

}
