// Stand-in for an XMPP router that accepts XEP-0114 components, and for one backend service bound
// inside it. For the tests and the example only; it listens on 127.0.0.1 alone.
// Run with no build step: java stubs/router/XmppRouter.java PORT SECRET [SERVICE]
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XmppRouter {
	static final String COMPONENT_NS = "http://jabberd.jabberstudio.org/ns/component/1.0";
	static final Map<String, Conn> bound = new ConcurrentHashMap<>();
	static String secret;
	static String service;

	public static void main(String[] args) throws Exception {
		secret = args[1];
		service = args.length > 2 ? args[2] : null;
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])));
		System.out.println("router listening on 127.0.0.1:" + args[0]);
		System.out.flush();
		while (true) {
			Socket s = ss.accept();
			new Thread(new Conn(s)).start();
		}
	}

	/** A parsed element, kept as it came: names and xmlns attributes untouched. */
	static class Node {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<Object> children = new ArrayList<>();

		Node(String name) {
			this.name = name;
		}

		String xml() {
			StringBuilder b = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> a : attrs.entrySet()) {
				b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue()).replace("\"", "&quot;")).append('"');
			}
			if (children.isEmpty()) {
				return b.append("/>").toString();
			}
			b.append('>');
			for (Object c : children) {
				b.append(c instanceof Node ? ((Node) c).xml() : escape(c.toString()));
			}
			return b.append("</").append(name).append('>').toString();
		}

		String text() {
			StringBuilder b = new StringBuilder();
			for (Object c : children) {
				if (!(c instanceof Node)) {
					b.append(c);
				}
			}
			return b.toString().trim();
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The part of an address after @ and before /. */
	static String domain(String jid) {
		if (jid == null) {
			return "";
		}
		String d = jid.substring(jid.indexOf('@') + 1);
		return d.indexOf('/') < 0 ? d : d.substring(0, d.indexOf('/'));
	}

	static String presence(String from, boolean available) {
		return "<presence xmlns='" + COMPONENT_NS + "' from='" + from + "'" + (available ? "" : " type='unavailable'") + "/>";
	}

	static String sha1(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%040x", new BigInteger(1, d));
	}

	/** Sends a stanza to the component bound to the domain of its to; false when none is. */
	static boolean deliver(Node n) {
		Conn c = bound.get(domain(n.attrs.get("to")));
		if (c == null) {
			return false;
		}
		c.write(n.xml());
		return true;
	}

	/** The backend service: echoes each iq get or set as a result and each message back. */
	static void serve(Node n) {
		String type = n.attrs.get("type");
		Node reply = new Node(n.name);
		if (n.name.equals("iq") && ("get".equals(type) || "set".equals(type))) {
			reply.attrs.put("type", "result");
		} else if (n.name.equals("message")) {
			reply.attrs.putAll(n.attrs);
		} else {
			return;
		}
		reply.attrs.put("id", n.attrs.get("id"));
		reply.attrs.put("from", n.attrs.get("to"));
		reply.attrs.put("to", n.attrs.get("from"));
		reply.attrs.values().removeIf(v -> v == null);
		reply.children.addAll(n.children);
		deliver(reply);
	}

	static class Conn extends DefaultHandler implements Runnable {
		final Socket socket;
		final String id = new BigInteger(64, new SecureRandom()).toString(16);
		final Deque<Node> stack = new ArrayDeque<>();
		OutputStream out;
		String name;
		boolean authenticated;

		Conn(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				out = socket.getOutputStream();
				SAXParserFactory.newInstance().newSAXParser().parse(socket.getInputStream(), this);
			} catch (Exception e) {
				// the component went away or sent what is not XML
			} finally {
				close();
			}
		}

		synchronized void write(String s) {
			try {
				out.write(s.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (Exception e) {
			}
			if (name != null && bound.remove(name, this)) {
				for (Conn c : bound.values()) {
					c.write(presence(name, false));
				}
			}
		}

		@Override
		public void startElement(String uri, String local, String qName, Attributes atts) {
			if (name == null && stack.isEmpty() && qName.equals("stream:stream")) {
				// Any to name is bound once the shared secret matches; an XEP-0114 server checks
				// the name against its configured components and refuses an unknown one.
				name = atts.getValue("to");
				write("<stream:stream xmlns:stream='http://etherx.jabber.org/streams' xmlns='jabber:component:accept' from='"
						+ name + "' id='" + id + "'>");
				return;
			}
			Node n = new Node(qName);
			for (int i = 0; i < atts.getLength(); i++) {
				n.attrs.put(atts.getQName(i), atts.getValue(i));
			}
			if (!stack.isEmpty()) {
				stack.peek().children.add(n);
			}
			stack.push(n);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (!stack.isEmpty()) {
				stack.peek().children.add(new String(ch, start, length));
			}
		}

		@Override
		public void endElement(String uri, String local, String qName) throws org.xml.sax.SAXException {
			if (stack.isEmpty()) {
				close();
				return;
			}
			Node n = stack.pop();
			if (stack.isEmpty()) {
				try {
					stanza(n);
				} catch (Exception e) {
					throw new org.xml.sax.SAXException(e);
				}
			}
		}

		void stanza(Node n) throws Exception {
			if (!authenticated) {
				if (n.name.equals("handshake") && n.text().equals(sha1(id + secret))) {
					authenticated = true;
					bind();
				} else {
					write("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
					close();
				}
				return;
			}
			if (service != null && service.equals(domain(n.attrs.get("to")))) {
				serve(n);
			} else if (!deliver(n) && !"error".equals(n.attrs.get("type"))) {
				String to = n.attrs.remove("to");
				String from = n.attrs.remove("from");
				if (to != null) {
					n.attrs.put("from", to);
				}
				if (from != null) {
					n.attrs.put("to", from);
				}
				n.attrs.put("type", "error");
				// The error carries only a code attribute and text; an RFC 6120 server puts a
				// defined condition element, such as item-not-found, inside the stanza error.
				Node error = new Node("error");
				error.attrs.put("code", "404");
				error.children.add("Not Found");
				n.children.add(error);
				write(n.xml());
			}
		}

		/**
		 * Binds the component under its stream's to name. It hears of every other name before its
		 * handshake is answered, so it can route as soon as it is authenticated.
		 */
		void bind() {
			Conn old = bound.put(name, this);
			if (old != null) {
				old.name = null;
				old.close();
			}
			if (service != null) {
				write(presence(service, true));
			}
			for (Conn c : bound.values()) {
				if (c != this) {
					write(presence(c.name, true));
				}
			}
			write("<handshake/>");
			for (Conn c : bound.values()) {
				if (c != this) {
					c.write(presence(name, true));
				}
			}
		}
	}
}
