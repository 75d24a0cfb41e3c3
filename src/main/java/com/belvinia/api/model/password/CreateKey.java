/*
 * Reversibly scrambles a password into an uppercase hex string. The text is cut into 16-character
 * chunks, and each chunk's bytes are XORed with a 16-byte key folded from the secret key plus
 * either the random key (first chunk) or the previous scrambled chunk. UnKey reverses this with
 * the same helpers.
 */
package com.belvinia.api.model.password;

public class CreateKey {

	static final String key = "YOUR_KEY_HERE";
	
	
	public static String getKey(String password, String randKey, String key) {
		// No chunk may exceed 16 bytes, since getXOR indexes the 16-byte key by position; an empty
		// password gives no chunks and returns an empty string.
		String[] p = getArrayString(password, 16);
		int size = p.length;
		String retStr = "";
		byte[][] b = new byte[size][];
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				b[i] = getXOR(p[i].getBytes(), getXORKey(byteArrayCopy(key.getBytes(), randKey
						.getBytes())));
			} else {
				// Chaining on the scrambled bytes of b[i - 1] lets UnKey rebuild this key from its
				// own input.
				b[i] = getXOR(p[i].getBytes(), getXORKey(byteArrayCopy(key.getBytes(), b[i - 1])));
			}
		}
		for (int i = 0; i < size; i++) {
			retStr += toHexString(b[i]);
		}
		return retStr.toUpperCase();
	}

	public static byte[] byteArrayCopy(byte[] b1, byte[] b2) {
		byte[] b = new byte[b1.length + b2.length];
		int j = 0;
		for (int i = 0; i < b1.length; i++, j++) {
			b[j] = b1[i];
		}
		for (int i = 0; i < b2.length; i++, j++) {
			b[j] = b2[i];
		}
		return b;
	}

	public static String[] getArrayString(String str, int len) {
		// Rounds up: length 35 with len 16 gives 3 pieces of 16, 16 and 3 characters.
		int size = str.length() / len;
		if (0 != str.length() % len) {
			size += 1;
		}
		String[] p = new String[size];
		for (int i = 0; i < size; i++) {
			if (i == size - 1) {
				p[i] = str.substring(i * len);
			} else {
				p[i] = str.substring(i * len, i * len + len);
			}
		}
		return p;
	}

	public static byte[] formatByte(byte[] str) {
		if (16 > str.length) {
			byte[] b = new byte[16];
			int i = 0;
			for (i = 0; i < str.length; i++) {
				b[i] = str[i];
			}
			for (; i < b.length; i++) {
				b[i] = 0;
			}
			return b;
		} else {
			return str;
		}
	}

	/**
	 * Folds b into len bytes by XORing each len-byte block onto a in turn; with 40 bytes and len
	 * 16, a ends as block one XOR block two XOR the first eight bytes of block three.
	 */
	public static byte[] byteXOR(byte[] a, byte[] b, int star, int len) {
		if (null == a) {
			a = new byte[len];
			for (int i = 0; i < len; i++) {
				a[i] = b[i];
			}
			star = len;
		}
		int i = star;
		int j = 0;
		for (; i < b.length; i++) {
			a[j] ^= b[i];
			if (++j == len)
				break;
		}
		if (i >= b.length) {
			return a;
		} else {
			return byteXOR(a, b, star + len, len);
		}
	}

	public static byte[] getXORKey(byte[] p) {
		if (p.length <= 16) {
			return formatByte(p);
		} else {
			return byteXOR(null, p, 0, 16);
		}
	}

	public static byte[] getXOR(byte[] aByte, byte[] bByte) {
		byte[] c = new byte[aByte.length];
		for (int i = 0; i < aByte.length; i++) {
			c[i] = (byte) (aByte[i] ^ bByte[i]);
		}
		return c;
	}

	public static String toHexString(byte[] str) {
		StringBuffer buf = new StringBuffer(str.length * 2);
		for (int i = 0; i < str.length; i++) {
			buf.append(byteHEX(str[i]));
		}
		return buf.toString();
	}

	/**
	 * Gives two uppercase digits per byte; the mask after >>> drops sign extension, so byte -1
	 * gives "FF".
	 */
	public static String byteHEX(byte ib) {
		char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
				'E', 'F' };
		char[] ob = new char[2];
		ob[0] = Digit[(ib >>> 4) & 0X0F];
		ob[1] = Digit[ib & 0X0F];
		String s = new String(ob);
		return s;
	}
}
