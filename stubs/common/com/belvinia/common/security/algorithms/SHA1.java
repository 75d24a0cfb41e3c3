// Stand-in for the maker's shared library (com.belvinia.common), which no registry serves.
package com.belvinia.common.security.algorithms;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

	/** The lowercase hex SHA-1 of the text's UTF-8 bytes, as the XEP-0114 handshake needs. */
	public static String hash(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%040x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
