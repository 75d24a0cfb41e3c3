package com.belvinia.api;

import com.belvinia.api.provide.ConfigurationProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** Starts the stand-in router and memcached on free loopback ports, and builds settings for them. */
public class Servers {

	public static final String SECRET = "secret";
	public static final String COMPONENT = "comp.localhost";

	private static ByteArrayOutputStream stdout;

	/**
	 * Copies standard output from now on, for the debug log, which goes to the System.out that a
	 * component finds when it is made.
	 */
	public static synchronized ByteArrayOutputStream captureStdout() {
		if (stdout == null) {
			final PrintStream out = System.out;
			final ByteArrayOutputStream copy = new ByteArrayOutputStream();
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) {
					out.write(b);
					copy.write(b);
				}
			}, true));
			stdout = copy;
		}
		return stdout;
	}

	/** Waits up to five seconds for the captured output to hold the text. */
	public static boolean printed(String text) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			if (captureStdout().toString().contains(text)) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The stand-in router from stubs/, run by the JDK's own java; returns once it listens. */
	public static Process router(int port, String service) throws IOException {
		String java = System.getProperty("java.home") + "/bin/java";
		Process p = new ProcessBuilder(java, "stubs/router/XmppRouter.java", String.valueOf(port), SECRET, service)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		if (line == null || !line.startsWith("router listening")) {
			throw new IOException("router did not start: " + line);
		}
		return p;
	}

	/** Debian's memcached on a loopback port; returns once it accepts connections. */
	public static Process memcached(int port) throws Exception {
		Process p = new ProcessBuilder("memcached", "-u", "root", "-l", "127.0.0.1", "-p", String.valueOf(port))
				.inheritIO().start();
		for (int i = 0; i < 50; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return p;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IOException("memcached did not start");
	}

	public static ConfigurationProvider provider(int... routerPorts) {
		List<Map<String, String>> routers = new ArrayList<Map<String, String>>();
		for (int port : routerPorts) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("host", "127.0.0.1");
			m.put("port", String.valueOf(port));
			routers.add(m);
		}
		ConfigurationProvider cp = new ConfigurationProvider();
		cp.setRouterConfig(routers);
		cp.setCacheConfig(Collections.<Map<String, String>>emptyList());
		cp.setSecret(SECRET);
		cp.setServiceName("comp");
		cp.setServiceHost(COMPONENT);
		cp.setPacketTimeout("5000");
		cp.setCacheOperateTimeout("2000");
		cp.setIsDebug("false");
		return cp;
	}

	public static Element parse(String xml) throws Exception {
		return DocumentHelper.parseText(xml).getRootElement();
	}

	/** An iq from the component with one query item, as MultiRouterConnection.getJid expects. */
	public static Element iq(String id, String type, String to, String ns, String item) throws Exception {
		return parse("<iq id='" + id + "' type='" + type + "' from='" + COMPONENT + "' to='" + to + "'><query xmlns='" + ns
				+ "'><item>" + item + "</item></query></iq>");
	}
}
