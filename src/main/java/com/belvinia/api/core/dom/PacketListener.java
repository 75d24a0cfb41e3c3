/*
 * Callback that Xmpp2DomTransformer calls with each parsed packet's root element.
 */
package com.belvinia.api.core.dom;

import org.dom4j.Element;

public interface PacketListener {

	public void incomingPacket(Element el);

}
