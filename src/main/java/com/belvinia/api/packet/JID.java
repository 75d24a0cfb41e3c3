/*
 * Holds an address of the form node@domain/resource, built either from three parts or from one
 * string that is split lazily. The string constructor records where '@' and the first '/' after it
 * fall, and each getter fills its field from the string on first use. toString does the reverse
 * for part-built addresses and caches the joined string.
 */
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

	private int atIndex = -1;
	private int slashIndex = -1;

	public JID(String jNode, String jDomain, String jResource) {
		this.jNode = jNode;
		this.jDomain = jDomain;
		this.jResource = jResource;
	}

	public JID(String sJid) {
		this.sJid = sJid;
		this.atIndex = sJid.indexOf('@');
		if (atIndex > -1) {
			// Searching after '@' means a slash inside the node is not taken as the resource
			// separator; "user@host/res" gives 4 and 9.
			this.slashIndex = sJid.indexOf('/', atIndex);
		} else {
			this.slashIndex = sJid.indexOf('/');
		}
	}

	public String getDomainJID() {// 包含局部jid和域jid
		// Without a domain a fixed default domain is used; getFullJID likewise adds a fixed
		// resource.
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
			if (atIndex > -1) {
				jNode = sJid.substring(0, atIndex);
			} else {
				// With no '@' the whole string, resource included, is the node: "host/res" gives
				// node "host/res", no domain and resource "res".
				jNode = sJid;
			}
		}

		return jNode;
	}

	public String getDomain() {
		if (StringUtils.isEmpty(jDomain)) {
			if (sJid != null && sJid.indexOf("@") > -1) {
				int pStart = atIndex == -1 ? 0 : atIndex + 1;
				int pEnd = slashIndex == -1 ? sJid.length() : slashIndex;
				jDomain = sJid.substring(pStart, pEnd);
			}
		}
		return jDomain;
	}

	public String getResource() {
		if (StringUtils.isEmpty(jResource)) {
			if (slashIndex > -1) {
				jResource = sJid.substring(slashIndex + 1);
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
		// Returns this when the resource is unchanged or both old and new are empty; otherwise
		// returns a new part-built JID and leaves this one as it was.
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
