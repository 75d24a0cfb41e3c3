/*
 * Reverses CreateKey.getKey: it parses the hex into bytes, cuts them into 16-byte blocks and XORs
 * each block with the same chained key, then turns the bytes back into text.
 */
package com.belvinia.api.model.password;

public class UnKey {
	public static String getKey(String password, String randKey, String key) {
		// Two hex digits make one byte; an odd trailing digit is dropped.
		byte[] pwd = new byte[password.length() / 2];
		for (int i = 0; i < pwd.length; i++) {
			pwd[i] = HEXbyte(password.substring(i * 2, i * 2 + 2));
		}
		int size = pwd.length / 16;
		if (0 != pwd.length % 16) {
			size++;
		}
		byte[][] b = new byte[size][];
		int tmp;
		for (int i = 0; i < size; i++) {
			tmp = (i * 16 + 16);
			if (0 <= pwd.length - tmp) {
				b[i] = new byte[16];
			} else {
				b[i] = new byte[pwd.length + 16 - tmp];
			}
			for (int j = 0; j < b[i].length; j++) {
				b[i][j] = pwd[i * 16 + j];
			}
		}

		// Runs from the last block down, because block i's key needs block i - 1 still in its
		// scrambled form.
		for (int i = size - 1; i >= 0; i--) {
			if (i == 0) {
				b[i] = CreateKey.getXOR(b[i], CreateKey.getXORKey(CreateKey.byteArrayCopy(key
						.getBytes(), randKey.getBytes())));
			} else {
				b[i] = CreateKey.getXOR(b[i], CreateKey.getXORKey(CreateKey.byteArrayCopy(key
						.getBytes(), b[i - 1])));
			}
		}

		String retStr = "";
		for (int i = 0; i < size; i++) {
			retStr += new String(b[i]);
		}
		return retStr;
	}

	public static byte HEXbyte(String hex) {
		return (byte) ((Integer.parseInt(hex.charAt(0) + "", 16) << 4) | Integer.parseInt(hex
				.charAt(1)
				+ "", 16));
	}
}
