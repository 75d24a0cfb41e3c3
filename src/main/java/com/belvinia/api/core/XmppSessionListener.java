package com.belvinia.api.core;

/**
 * Listeners are called synchronously on whichever thread fires the event, including the parser
 * thread. A slow listener delays parsing, and an exception thrown reaches the firing code.
 */
public interface XmppSessionListener {

	/** The session is opening a socket to the XMPP server. */
	public static final Type OPENING_SOCKET = new Type("Opening Socket");

	/**
	 * The session has successfully opened a socket to the XMPP server. This
	 * does not indicate that communication has started.
	 */
	public static final Type SOCKET_OPEN = new Type("Socket Open");
	/** The session is starting a new XMPP connection session */
	public static final Type STARTING_SESSION = new Type("Starting Session");
	/** The session is sending the starting stream */
	public static final Type SENDING_STREAM = new Type("Sending Stream");
	/**
	 * The session has created a new XMPP session. This will happen
	 * automatically after SOCKET_OPEN if everything proceeds normally.
	 */
	public static final Type SESSION_STARTED = new Type("Session Started");
	/** The session has authenticated to the server and is now operational */
	public static final Type SESSION_AUTHENTICATED = new Type(
			"Session Authenticated");
	/** The session was unsuccessful in logging into the XMPP server */
	public static final Type AUTHENTICATION_FAILED = new Type(
			"Authentication Failed");
	/** The session has been closed at the request of the server */
	public static final Type SESSION_ENDED = new Type("Session Ended");
	/** The session is ending the socket. */
	public static final Type CLOSING_SOCKET = new Type("Socket Closing");
	/** The socket has been closed*/
	public static final Type SOCKET_CLOSED = new Type("Stream Closed");
	/** There was a XML or protocol error on the stream */
	public static final Type PROTOCOL_ERROR = new Type("Protocol Error");
	/** There was a network connection error */
	public static final Type CONNECTION_ERROR = new Type("Connection Error");
	/** The XMPP parser was set */
	public static final Type PARSER_SELECTED = new Type("XMPP Parser Selected");

	/** Now waiting a defined number of seconds before reconnecting */
	public static final Type WAITING = new Type("Waiting...");
	/** Starting a new connection to the server */
	public static final Type RESTARTING_CONNECTION = new Type(
			"(Re)starting Connection");
	/** Sending a packet */
	public static final Type SENDING_PACKET = new Type("Sending Packet");
	/**
	 * There was an error attempting to create a connection to a
	 * server.
	 */
	public static final Type CANT_CONNECT = new Type("Unable to Connect");

	/** The component is being stopped */
	public static final Type STOPPING_COMPONENT = new Type("Stopping component");
	public static final Type INCOMING_PACKET = new Type("Incoming packet");
	
	public void xmppSessionEvent(Event event, XmppSession session);

	/**
	 * This class encapsulates any event that an XmppSessionEvent may fire. The
	 * <code>getType()</code> call will determine the type of event which has
	 * occurred.
	 */
	public static class Event {
		protected Object m_details;
		protected long m_time;
		protected Type m_type;

		public Event(Type type) {
			m_type = type;
			// The time is taken when the Event is built, just before listeners are called.
			m_time = System.currentTimeMillis();
		}

		public Event(Type type, Object details) {
			m_type = type;
			m_details = details;
			m_time = System.currentTimeMillis();
		}

		/** The type of event that fired */
		public Type getType() {
			return m_type;
		}

		/** The time that the event was fired */
		public long getTime() {
			return m_time;
		}

		/** Gets any additional information on the event, if available */
		public String getDetails() {
			// Details may be any object and are turned into text on each call. For OPENING_SOCKET
			// that is the stream factory's toString().
			return m_details == null ? null : m_details.toString();
		}
	}

	/**
	 * This is an simple ennumeration designed to carry the event information of
	 * what an XmppSessionListener fires.
	 */
	public static class Type {
		protected String m_sName;

		/**
		 * Protected constructor. Types are compared by identity, so only these constants or
		 * subclasses give matching instances.
		 */
		protected Type(String sName) {
			m_sName = sName;
		}

		/** Gets the descriptive name of this type of event */
		public String toString() {
			return m_sName;
		}
	}
}
