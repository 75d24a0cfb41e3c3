/*
 * Implements Connection with no behavior: send, start and stop do nothing, and every sendPacket
 * overload returns null without sending.
 */
package com.belvinia.api.core.connection;

import com.belvinia.api.exception.ConnectionException;
import com.belvinia.api.packet.IQ;

import org.dom4j.Element;

public class ClientConnection extends AbstractConnection {

	public void send(Element et) throws ConnectionException {

	}

	/**
	 * Callers get a null reply from each sendPacket overload, whatever the element or cache flag.
	 */
	public Element sendPacket(Element et) throws ConnectionException {
		return null;
	}

	public Element sendPacket(Element et, boolean isUseCache)
			throws ConnectionException {
		return null;
	}

	public void start() throws Exception {
		
	}

	public void stop() throws Exception {
		
	}

	public Element sendPacket(IQ iq) throws ConnectionException {
		return null;
	}

	public Element sendPacket(IQ iq, boolean isUseCache)
			throws ConnectionException {
		return null;
	}

}
