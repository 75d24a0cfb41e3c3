package com.belvinia.api.core.dom;

/**
 * Writes each character that XML 1.0 does not allow (a control character other than tab, line
 * feed and carriage return) as a decimal reference "&#N;". Markup and every other character pass
 * unchanged.
 */
public class XMLEncoder {

	public static String encode(String s) {
		StringBuilder buf = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
				buf.append("&#").append((int) c).append(';');
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}
}
