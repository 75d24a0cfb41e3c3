/*
 * Runs one XMPP stream over a connection from an XmlStreamFactory. open() closes any earlier
 * stream, opens a new one and starts a daemon ParserThread that feeds incoming XML to the shared
 * SaxEventManager. It then writes the opening stream header and polls until the server's stream
 * attributes have been parsed. A session counts as open only while the isOpen flag is set and the
 * current XmlStream exists and is not closed, and write() refuses to send otherwise. close() may
 * be called by users or by the parser thread, and waits for that thread to finish before resetting
 * the event manager; listeners get each lifecycle step as an event.
 */
package com.belvinia.api.core;

import com.belvinia.api.core.streams.SocketStreamFactory;
import com.belvinia.api.core.streams.XmlStream;
import com.belvinia.api.core.streams.XmlStreamFactory;
import com.belvinia.api.packet.Stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmppSession {
	/**
	 * Set only at the end of open(), after the server's stream tag attributes arrive, and cleared
	 * by close(); it is set under openMonitor so waitForOpen can rely on the notification.
	 */
	protected boolean isOpen = false;
	protected Object openMonitor = new Object();
	protected SaxEventManager saxEventManager = new SaxEventManager();
	/**
	 * Parser for the current stream; it stays set after close(), and close(ParserThread, ...)
	 * compares against it by identity so only the current parser can end the session.
	 */
	protected ParserThread currentParserThread;
	protected String m_sNamespace;
	protected String m_sServiceName;
	protected String m_sServiceHost;

	// The XmlStream which XmppSession currently has open
	protected XmlStream connection;
	// The factory which produces new XmlStreams as needed
	public XmlStreamFactory connectionFactory;

	/**
	 * Output of the current connection, cached by open(); write() uses it after checking isOpen().
	 */
	protected OutputStream out;

	public static final String COMPONENT_ACCEPT_NAMESPACE = "jabber:component:accept";
	public static final String JABBER_CLIENT_NAMESPACE = "jabber:client";
	public static final String JABBER_SERVER_NAMESPACE = "jabber:server";
	public static final String COMPONENT_CONNECT_NAMESPACE = "jabber:component:connect";

	/**
	 * Copy-on-write array: changes swap in a new array under sessionListenerMutex, so fireEvent
	 * can iterate whatever array it reads without locking.
	 */
	protected XmppSessionListener[] sessionListeners = new XmppSessionListener[0];
	protected Object sessionListenerMutex = new Object();
	protected List<ContentHandler> transformersList = new ArrayList<ContentHandler>();

	public static final long DEFAULT_OPEN_TIMEOUT = 30000l;

	protected static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

	/**
	 * Uses the given factory for every open(); the factory and the namespace are both required.
	 */
	public XmppSession(XmlStreamFactory streamFactory, String sNamespace) {
		if (streamFactory == null)
			throw new NullPointerException("StreamFactory cannot be null");
		if (sNamespace == null)
			throw new NullPointerException("Namespace cannot be null");
		connectionFactory = streamFactory;
		m_sNamespace = sNamespace;
		saxEventManager.setXmppSession(this);
	}

	/**
	 * Builds a socket factory for host and port, which must be 1 to 65535. Service name and host
	 * stay null, and they are read only when the namespace is COMPONENT_ACCEPT_NAMESPACE.
	 */
	public XmppSession(String sHost, int nPort, String sNamespace) {
		if (sHost == null)
			throw new NullPointerException("Host cannot be null");
		if (nPort < 1 || nPort > 65535)
			throw new IllegalArgumentException(
					"TCP port must be between 1 and 65535");
		if (sNamespace == null)
			throw new NullPointerException("Namespace cannot be null");
		connectionFactory = new SocketStreamFactory(sHost, nPort);
		m_sNamespace = sNamespace;
		saxEventManager.setXmppSession(this);
	}

	/**
	 * Same checks as the host and port form; service name and host are not checked and are used
	 * only to build the component stream header.
	 */
	public XmppSession(String sHost, int nPort, String sNamespace,
			String sServiceName, String sServiceHost) {
		if (sHost == null)
			throw new NullPointerException("Host cannot be null");
		if (nPort < 1 || nPort > 65535)
			throw new IllegalArgumentException(
					"TCP port must be between 1 and 65535");
		if (sNamespace == null)
			throw new NullPointerException("Namespace cannot be null");
		connectionFactory = new SocketStreamFactory(sHost, nPort);
		m_sNamespace = sNamespace;
		m_sServiceName = sServiceName;
		m_sServiceHost = sServiceHost;
		saxEventManager.setXmppSession(this);
	}

	/** Starts a new XMPP session over a port */
	public synchronized void open() throws IOException {
		// Any earlier stream and parser are torn down first, so calling open() again reconnects.
		close();
		boolean bSuccess = false;
		try {
			fireEvent(new XmppSessionListener.Event(
					XmppSessionListener.OPENING_SOCKET, connectionFactory));
			connection = connectionFactory.open();
			out = connection.getOutputStream();
			fireEvent(new XmppSessionListener.Event(
					XmppSessionListener.SOCKET_OPEN));

			// The thread starts in its own constructor, so parsing of the input begins before the
			// stream header is written.
			currentParserThread = new ParserThread(connection);
			fireEvent(new XmppSessionListener.Event(
					XmppSessionListener.STARTING_SESSION, m_sNamespace));
			String stream = "";
			// The component accept namespace gets a header built from service name and host; every
			// other namespace gets a client header built from the connection's name.
			if (m_sNamespace.equals(COMPONENT_ACCEPT_NAMESPACE)) {
				stream = Stream.getComponentStream(m_sServiceName,
						m_sServiceHost);
			} else {
				stream = Stream.getClientStream(connection.getName());
			}
			fireEvent(new XmppSessionListener.Event(
					XmppSessionListener.SENDING_STREAM, stream));
			// The header is encoded with the platform default charset, while write() encodes
			// packets as UTF-8.
			out.write(stream.getBytes());
			out.flush();
			bSuccess = true;
		} finally {
			// On any exception before the header is flushed, the half-open stream is closed and
			// the exception propagates.
			if (!bSuccess)
				close();
		}

		// Wait until the attributes of the server's initial stream tag
		// have been parsed
		long timeout = DEFAULT_OPEN_TIMEOUT + System.currentTimeMillis();
		// Polls every 100 ms; with the 30000 ms default, a server that never answers costs up to
		// 30 seconds before the PROTOCOL_ERROR event and the IOException.
		while (!saxEventManager.hasAttributes()) {
			try {
				Thread.sleep(100l);
			} catch (Exception ex) {
			}
			if (timeout < System.currentTimeMillis()) {
				close(currentParserThread, XmppSessionListener.PROTOCOL_ERROR,
						"Timed out waiting for start session packet");
				throw new IOException(
						"Timed out waiting for XMPP server to start session");
			}
		}

		// The flag is set and waiters are woken under the same monitor waitForOpen holds while it
		// checks, so a waiter either sees the flag or receives notifyAll.
		synchronized (openMonitor) {
			isOpen = true;
			fireEvent(new XmppSessionListener.Event(
					XmppSessionListener.SESSION_STARTED));
			openMonitor.notifyAll();
		}
	}

	/**
	 * Daemon thread bound to one XmlStream; it parses the whole input as one XML document and
	 * reports how it ended. isDone is volatile because close() polls it from another thread.
	 */
	protected class ParserThread extends Thread {
		protected XmlStream myConnection;
		protected volatile boolean isDone = false;

		protected ParserThread(XmlStream conn) {
			setName("XMPP Input Parser");
			setDaemon(true);
			myConnection = conn;
			start();
		}

		public void run() {
			try {

				XMLReader parser = XMLReaderFactory
						.createXMLReader(DEFAULT_PARSER_NAME);
				// A document type declaration is refused, and external entities and external DTDs
				// are disabled, so parsing never expands or fetches anything beyond the stream itself.
				parser.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
				parser.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				parser.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
				parser.setFeature(
						"http://apache.org/xml/features/nonvalidating/load-external-dtd",
						false);
				XmppSession.this.fireEvent(new XmppSessionListener.Event(
						XmppSessionListener.PARSER_SELECTED, parser.toString()));
				parser.setContentHandler(XmppSession.this.saxEventManager);
				parser.setErrorHandler(XmppSession.this.saxEventManager);

				InputSource in = new InputSource(
						myConnection.getInputStream());
				parser.parse(in);
				// isDone is set before close() is called, because close() waits until the current
				// parser is done and would otherwise wait on this very thread forever.
				isDone = true;
				XmppSession.this.close(this,
						XmppSessionListener.SESSION_ENDED, null);
			} catch (SAXException ex) {
				isDone = true;
				// An error from a stream that has since been replaced or closed is dropped, so a
				// stale parser cannot close a newer session.
				if (XmppSession.this.connection == myConnection)
					XmppSession.this.close(this,
							XmppSessionListener.PROTOCOL_ERROR, ex.toString());
			} catch (IOException ex) {
				isDone = true;
				if (XmppSession.this.connection == myConnection)
					XmppSession.this.close(this,
							XmppSessionListener.CONNECTION_ERROR,
							ex.toString());
			}
		}

		public boolean isDone() {
			return isDone;
		}
	}

	/**
	 * Always fires the event, but closes only when the caller is the current parser; an older
	 * thread that finishes late just reports.
	 */
	protected void close(ParserThread parser, XmppSessionListener.Type type,
			String sDetail) {
		fireEvent(new XmppSessionListener.Event(type, sDetail));
		if (currentParserThread == parser)
			close();
	}

	/** Closes the current XMPP session */
	public synchronized void close() {
		// The field is cleared before the stream is closed, so isOpen() turns false at once and
		// the parser thread's identity check fails when its read breaks off.
		XmlStream conn = connection;
		connection = null;
		isOpen = false;

		if (conn != null) {
			fireEvent(new XmppSessionListener.Event(
					XmppSessionListener.CLOSING_SOCKET));
			try {
				conn.close();
			} catch (IOException ex) {
			}
			fireEvent(new XmppSessionListener.Event(
					XmppSessionListener.SOCKET_CLOSED));
		}

		// Wait for the parser thread to close
		if (currentParserThread != null) {
			// Polls every 100 ms with no limit and returns only once the parser thread has set
			// isDone; a finished thread stays done, so later calls do not wait.
			while (!currentParserThread.isDone()) {
				try {
					Thread.sleep(100l);
				} catch (Exception ex) {
				}
			}
		}

		// Clears parsed state so the next open() waits for fresh stream attributes.
		saxEventManager.reset();
	}

	/** Returns the XMPP namespace for this session */
	public String getNamespace() {
		return m_sNamespace;
	}

	/** Retrieves the value of any attributes from the initial stream tag */
	public synchronized String getAttribute(String sQName) {
		return saxEventManager.getAttribute(sQName);
	}

	/** Sends an XMPP packet directly over the socket */
	public void write(String packet) throws IOException {
		if (!isOpen())
			throw new IOException("No XMPP connection to write to");
		fireEvent(new XmppSessionListener.Event(
				XmppSessionListener.SENDING_PACKET, packet));
		out.write(packet.getBytes("UTF-8"));
		out.flush();
	}

	/**
	 * Checks that the XMPP session is currently open. This does not check to
	 * see if anything has been transmitted of XmppStream's current connection.
	 */
	public boolean isOpen() {
		// The field is read once into a local because close() may null it from another thread
		// between the null check and isClosed().
		XmlStream conn = connection;
		return conn != null && !conn.isClosed() && isOpen;
	}

	/**
	 * Adds a XmppSessionListener to watch the activities of this XmppSession.
	 * Duplicate objects will not be added.
	 */
	public void addListener(XmppSessionListener listener) {
		synchronized (sessionListenerMutex) {
			// Duplicates are found by identity, not by equals().
			for (int i = 0; i < sessionListeners.length; i++)
				if (sessionListeners[i] == listener)
					return;
			XmppSessionListener[] newList = new XmppSessionListener[sessionListeners.length + 1];
			System.arraycopy(sessionListeners, 0, newList, 0,
					sessionListeners.length);
			newList[newList.length - 1] = listener;
			sessionListeners = newList;
		}
	}

	/**
	 * Removes a XmppSessionListener from the given XMPP session. Returns false
	 * if the listener was not registered.
	 */
	public boolean removeListener(XmppSessionListener listener) {
		synchronized (sessionListenerMutex) {
			if (sessionListeners.length == 0)
				return false;
			XmppSessionListener[] newList = new XmppSessionListener[sessionListeners.length - 1];
			// Copies every element except listener into an array one shorter. Example: removing B
			// from [A, B, C] copies A, skips B, copies C, giving [A, C]. When the last element is
			// reached and pNew still equals pOld, nothing was skipped, so listener is absent and
			// the old array is kept; this check also keeps pNew inside the shorter array.
			for (int pNew = 0, pOld = 0; pOld < sessionListeners.length; pOld++) {
				if (sessionListeners[pOld] != listener) {
					if (pOld == sessionListeners.length - 1
							&& pNew == pOld)
						return false;
					newList[pNew++] = sessionListeners[pOld];
				}
			}
			sessionListeners = newList;
			return true;
		}
	}

	public void fireEvent(XmppSessionListener.Event event) {
		// Reads the array reference once, so a listener added or removed during delivery affects
		// only later events. Listeners run on the calling thread, which may be the parser thread.
		XmppSessionListener[] listeners = sessionListeners;
		for (int i = 0; i < listeners.length; i++)
			listeners[i].xmppSessionEvent(event, this);
	}

	/**
	 * Adds a transformers to transformPacket incoming XMPP packets. Duplicate
	 * transformers will not be added.
	 */
	public void addTransformer(ContentHandler transformer) {
		// contains() and remove() use equals(); after each change the event manager gets a fresh
		// array rather than the list itself.
		synchronized (transformersList) {
			if (transformersList.contains(transformer))
				return;
			transformersList.add(transformer);
			saxEventManager.setTransformers(getTransformers());
		}
	}

	/** Removes a ContentHander from a given XmppSession's packet transformers */
	public boolean removeTransformer(ContentHandler transformer) {
		synchronized (transformersList) {
			if (!transformersList.remove(transformer))
				return false;
			saxEventManager.setTransformers(getTransformers());
			return true;
		}
	}

	protected ContentHandler[] getTransformers() {
		// Both callers hold the transformersList lock while this copies the list.
		ContentHandler[] transformers = new ContentHandler[transformersList
				.size()];
		transformersList.toArray(transformers);
		return transformers;
	}

	/** Blocks until the XMPP session is properly open */
	public void waitForOpen(long timeout) throws IOException {
		synchronized (openMonitor) {
			if (isOpen()) {
				return;
			}
			try {
				// A timeout of 0 waits with no limit, as Object.wait defines; an interrupt is
				// swallowed and the state is checked again.
				openMonitor.wait(timeout);
			} catch (InterruptedException ex) {
			}
			if (!isOpen()) {
				throw new IOException("Timed out waiting for XMPP session to open");
			}
		}
	}

}
