package com.belvinia.api.core.dom;

import com.belvinia.api.core.XmppSession;
import com.belvinia.api.core.XmppSessionListener;
import com.belvinia.api.core.streams.XmlStreamFactory;
import com.belvinia.api.packet.HandshakeRequest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Component that authenticates with the XMPP server through a handshake
 * built from the session id and a shared secret.
 */
public class DomAcceptComponent extends DomComponent {

	/**
	 * Shared secret for the component handshake. When it is null or empty, no handshake is
	 * awaited.
	 */
	protected String secret;
	protected String m_sUserName;
	protected String m_sPassword;
	protected String m_sKey;
	protected String m_sResource;
	protected String m_onlineType;

	/**
	 * Guards authenticated while it is set true and while waitForAuthentication checks or waits on
	 * it.
	 */
	protected Object authenticationMonitor = new Object();
	protected boolean authenticated = false;

	/**
	 * Monitors the state of the connection, and if necessary starts the XMPP handshake.
	 */
	public class AuthenticationManager implements XmppSessionListener {

		public void xmppSessionEvent(Event event, XmppSession xs) {
			Type type = event.getType();
			// A closing socket clears the flag, so the next start waits for a fresh handshake.
			if (CLOSING_SOCKET == type) {
				authenticated = false;
			}
			else if (SESSION_STARTED == type) {
				// The handshake is built from the stream id the server sent and the shared secret.
				String sSessionId = session.getAttribute("id");
				HandshakeRequest handshake = new HandshakeRequest();
				handshake.createHandshakeRequest(sSessionId, secret);

				/*
				 * Wait for the response. Since we haven't been authenticated yet, we need to send
				 * the packet manually.
				 */
				Object response = null;
				try {
					// An IOException is treated the same as no reply: authentication fails and the
					// component stops.
					response = new PacketSender(transformer).sendPacket(handshake);
				} catch (IOException ex) {
				}

				if (response == null) {
					getSession().fireEvent(new Event(AUTHENTICATION_FAILED));
					stop();

				} else {
					getSession().fireEvent(new Event(SESSION_AUTHENTICATED));
					synchronized (authenticationMonitor) {
						authenticated = true;
						authenticationMonitor.notifyAll();
					}
				}
			}
		}

	}

	public DomAcceptComponent(String sHost, int nPort, String sSecret) throws NoSuchAlgorithmException {
		super(sHost, nPort, XmppSession.COMPONENT_ACCEPT_NAMESPACE);
		init(sSecret);
	}

	/**
	 * The client namespace skips init, so no AuthenticationManager is added and secret stays null.
	 * waitForAuthentication then returns at once.
	 */
	public DomAcceptComponent(String sHost, int nPort) throws NoSuchAlgorithmException {
		super(sHost, nPort, XmppSession.JABBER_CLIENT_NAMESPACE);
	}

	public DomAcceptComponent(String sHost, int nPort, String sSecret, String sServiceName, String sServiceHost)
			throws NoSuchAlgorithmException {
		super(sHost, nPort, XmppSession.COMPONENT_ACCEPT_NAMESPACE, sServiceName, sServiceHost);
		init(sSecret);
	}

	public DomAcceptComponent(XmlStreamFactory streamFactory, String sSecret) throws NoSuchAlgorithmException {
		super(streamFactory, XmppSession.COMPONENT_ACCEPT_NAMESPACE);
		init(sSecret);
	}
	
	protected void init(String sSecret) throws NoSuchAlgorithmException {
		session.addListener(new AuthenticationManager());
		this.secret = sSecret;
	}

	@Override
	public void start() throws IOException {
		super.start();
		// Blocks for up to XMPP_REQUEST_TIMEOUT until the handshake completes.
		waitForAuthentication(XMPP_REQUEST_TIMEOUT);
	}

	/**
	 * Blocks the calling thread until this component has been authenticated 
	 * with the XMPP server. 
	 * @param timeout the maximum duration, in milliseconds, to wait. If zero, the calling thread will
	 * wait forever until this component has been authenticated.
	 * @throws IOException if the timeout time has elapsed without authentication.
	 */
	public void waitForAuthentication(long timeout) throws IOException {
		synchronized (authenticationMonitor) {
			// With no secret, no handshake is expected, so the component counts as authenticated
			// straight away.
			if (secret == null || secret.equals("")) {
				authenticated = true;
				return;
			} else if (authenticated) {
				return;
			} else {
				try {
					// A notify that came earlier is covered by the authenticated check above. An
					// interrupt ends the wait early and falls through to the check below.
					authenticationMonitor.wait(timeout);
				} catch (InterruptedException ex) {
				}
				if (!authenticated)
					throw new IOException("Timed out waiting for XMPP handshake");
			}
		}
	}

}
