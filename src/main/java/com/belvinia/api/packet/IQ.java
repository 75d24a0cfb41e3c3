/*
 * Base for IQ stanzas built as dom4j elements. createIQ makes the iq element, createQuery adds a
 * query under it, and createItem adds an item under that query; the add methods append text
 * children to the latest query or item. The steps must run in that order, since each later method
 * dereferences the element that an earlier one stored.
 */
package com.belvinia.api.packet;

import com.belvinia.api.config.ComponentConfiguration;
import com.belvinia.api.config.BelviniaConfiguration;

import org.dom4j.Element;

public abstract class IQ extends Packet {

	public enum Type {
		get, set, result, error, add, sync, remove, removeAll, restory, restoryAll, search, search_or, all, reset, publish, unpublish, count, not
	};

	private Element iq;
	private Element query;
	private Element queryNode;
	private Element item;
	private Element itemNode;
	private String type;
	/***
	 * 创建iq节
	 */
	public Element createIQ() {
		Element et = doc.createElement("iq");
		et.addAttribute("id", getPacketID());
		et.addAttribute("from", ComponentConfiguration.getCompList().get(0).getServiceHost());
		// The trace value splits the millisecond clock into seconds, a dot and three millisecond
		// digits, assuming a 13-digit count.
		if(BelviniaConfiguration.getBelviniaConfBean().isTrace()){
			String t = String.valueOf(System.currentTimeMillis());
			et.addAttribute("trace",BelviniaConfiguration.getBelviniaConfBean().getTraceName()+ ":" +t.substring(0, 10) +
					"." + t.substring(10, 13));
		}
		// This is checked after id and from are set; a throw here leaves the stored iq element
		// unchanged.
		if (null == getTo()) {
			throw new NullPointerException("to cannot be null");
		}
		else {
			et.addAttribute("to", getTo());
		}
		if (null == getType()) {
			throw new NullPointerException("type cannot be null");
		}
		else {
			et.addAttribute("type", getType());
		}
		iq = et;
		return iq;
	}

	public Element createQuery(String xmlns) {
		query = iq.addElement("query", xmlns);
		return query;
	}

	public Element addQueryNode(String name, String value) {
		// With a null name or value nothing is added, and the previous query node, possibly null,
		// is returned.
		if (null != name && null != value) {
			queryNode = query.addElement(name);
			queryNode.setText(value);
		}
		return queryNode;
	}

	public Element createItem() {
		item = query.addElement("item");
		return item;
	}

	public Element addItemNode(String name, String value) {
		if (null != name && null != value) {
			itemNode = item.addElement(name);
			itemNode.setText(value);
		}
		return itemNode;
	}

	public Element addNode(Element et, String name, String value) {
		if (null != et && null != name && null != value) {
			et.addElement(name).setText(value);
		}
		return et;
	}

	public abstract void setChildElementXML();

	public String getId() {
		// get the PacketID of IQ
		return getPacketID();
	}

	public Element getPack() {
		return iq;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
