package com.belvinia.api.packet;

import com.belvinia.api.util.StringUtils;

public class JID {

	// user@domain/resource
	// jid node domain resource
	// user(node) name of the user: Localpart,User@service
	// domain like the server host name

	private String jNode;
	private String jDomain;
	private String jResource;

	private String sJid;

	private int jpt = -1;// @ index
	private int jet = -1;// / index

	public JID(String jNode, String jDomain, String jResource) {
		this.jNode = jNode;
		this.jDomain = jDomain;
		this.jResource = jResource;
	}

	public JID(String sJid) {
		this.sJid = sJid;
		this.jpt = sJid.indexOf('@');
		if (jpt > -1) {
			this.jet = sJid.indexOf('/', jpt);
		} else {
			this.jet = sJid.indexOf('/');
		}
	}

	public String getDomainJID() {// 包含局部jid和域jid
		if (!isIncludeDomain()) {
			return getNode() + "@" + "examplecorp.example";
		}
		return getNode() + "@" + getDomain();
	}

	public String getFullJID() {// 包含域jid和资源
		if (!isIncludeResource()) {
			return getDomainJID() + "/" + "examplecorp";
		}
		return getDomainJID() + "/" + getResource();
	}

	public boolean isIncludeDomain() {
		if (!StringUtils.isEmpty(getDomain())) {
			return true;
		}
		return false;
	}

	public boolean isIncludeResource() {
		if (!StringUtils.isEmpty(getResource())) {
			return true;
		}
		return false;
	}

	public String getNode() {
		if (StringUtils.isEmpty(jNode)) {
			if (jpt > -1) {
				jNode = sJid.substring(0, jpt);
			} else {
				jNode = sJid;
			}
		}

		return jNode;
	}

	public String getDomain() {
		if (StringUtils.isEmpty(jDomain)) {
			if (sJid != null && sJid.indexOf("@") > -1) {
				int pStart = jpt == -1 ? 0 : jpt + 1;
				int pEnd = jet == -1 ? sJid.length() : jet;
				jDomain = sJid.substring(pStart, pEnd);
			}
		}
		return jDomain;
	}

	public String getResource() {
		if (StringUtils.isEmpty(jResource)) {
			if (jet > -1) {
				jResource = sJid.substring(jet + 1);
			}
		}
		return jResource;
	}

	public JID setResource(String sResource) {
		if (sResource == null) {
			if (StringUtils.isEmpty(getResource())) {
				return this;
			}
		} else if (sResource.equals(getResource())) {
			return this;
		}
		return new JID(getNode(), getDomain(), sResource);
	}

	public String toString() {
		if (StringUtils.isEmpty(sJid)) {
			StringBuffer buf = new StringBuffer();
			if (!StringUtils.isEmpty(getNode())) {
				buf.append(jNode);
			}
			if (!StringUtils.isEmpty(getDomain())) {
				buf.append('@');
				buf.append(jDomain);
			}
			if (!StringUtils.isEmpty(getResource())) {
				buf.append('/');
				buf.append(jResource);
			}
			sJid = buf.toString();
		}
		return sJid;
	}

}
