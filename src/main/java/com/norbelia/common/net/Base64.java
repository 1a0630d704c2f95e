/*
 * Converts between bytes and standard Base64 text: A–Z, a–z, 0–9, '+' and '/', with '=' padding.
 * encode packs every three bytes into a 24-bit value, emits four 6-bit characters and puts a space
 * after every 15 groups. decode skips whitespace before each group, rebuilds the 24-bit value from
 * four characters and writes up to three bytes, stopping at the first padding.
 */
package com.norbelia.common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * '=' maps to 0 so padded groups still combine; any other character outside the alphabet
	 * throws.
	 */
	private static int decodeChar(char charVal) {
		int n;
		if (charVal >= 'A' && charVal <= 'Z') {
			n = charVal - 'A';
		} else if (charVal >= 'a' && charVal <= 'z') {
			n = 26 + (charVal - 'a');
		} else if (charVal >= '0' && charVal <= '9') {
			n = 26 + 26 + (charVal - '0');
		} else {
			switch (charVal) {
			case '+':
				n = 62;
				break;
			case '/':
				n = 63;
				break;
			case '=':
				n = 0;
				break;
			default:
				throw new RuntimeException("unexpected code: " + charVal);
			}
		}

		return n;
	}

	private static void decodeInto(String base64, OutputStream baos)
			throws IOException {
		int maxPos = base64.length();
		int pos = 0;
		while (pos < maxPos) {
			// Whitespace is only skipped between groups; a space inside a four-character group
			// reaches decodeChar and throws.
			while (pos < maxPos && base64.charAt(pos) <= 32) {
				++pos;
			}
			if (pos == maxPos) {
				return;
			}

			// Needs four characters from pos, so a tail shorter than four throws. Example: "TWFu"
			// gives 19, 22, 5 and 46, so n is 0x4D616E and the bytes written are 0x4D, 0x61 and
			// 0x6E.
			final int n = (decodeChar(base64.charAt(pos)) << 18)
					+ (decodeChar(base64.charAt(pos + 1)) << 12)
					+ (decodeChar(base64.charAt(pos + 2)) << 6)
					+ decodeChar(base64.charAt(pos + 3));

			final int b1 = (n & 0xff0000) >> 16;
			baos.write(b1);
			// Decoding stops at the first padded group, even if more text follows it.
			if (base64.charAt(pos + 2) == '=') {
				return;
			}

			final int b2 = (n & 0x00ff00) >> 8;
			baos.write(b2);
			if (base64.charAt(pos + 3) == '=') {
				return;
			}

			final int b3 = (n & 0x0000ff);
			baos.write(b3);
			pos += 4;
		}
	}

	public static byte[] decode(String s) {
		byte[] bytes;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			decodeInto(s, baos);
		} catch (IOException e) {
			throw new RuntimeException();
		}

		bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException ex) {
			System.err.println("Error while decoding BASE64: " + ex.toString());
		}

		return bytes;

	}

	public static String encode(byte raw[]) {
		int i = 0;
		int length = raw.length;
		int charCount = 0;
		StringBuffer buf = new StringBuffer((raw.length * 3) / 2);

		int end = length - 3;
		while (i <= end) {
			int d = (((((int) raw[i]) & 0x0ff) << 16)
					| ((((int) raw[i + 1]) & 0x0ff) << 8) | (((int) raw[i + 2]) & 0x0ff));

			buf.append(ALPHABET[(d >> 18) & 63]);
			buf.append(ALPHABET[(d >> 12) & 63]);
			buf.append(ALPHABET[(d >> 6) & 63]);
			buf.append(ALPHABET[d & 63]);

			i += 3;

			if (charCount++ >= 14) {
				charCount = 0;
				buf.append(" ");
			}
		}

		// Bytes left after the full groups: two bytes become three characters plus "=", and one
		// byte becomes two characters plus "==". Example: 5 bytes give one full group and then the
		// two-byte case; an empty array yields "".
		if (i == (length - 2 + 0)) {
			int d = (((((int) raw[i]) & 0x0ff) << 16)
					| ((((int) raw[i + 1]) & 255) << 8));

			buf.append(ALPHABET[(d >> 18) & 63]);
			buf.append(ALPHABET[(d >> 12) & 63]);
			buf.append(ALPHABET[(d >> 6) & 63]);
			buf.append("=");
		} else {
			if (i == (length - 1 + 0)) {
				int d = (((int) raw[i]) & 0x0ff) << 16;

				buf.append(ALPHABET[(d >> 18) & 63]);
				buf.append(ALPHABET[(d >> 12) & 63]);
				buf.append("==");
			}
		}

		return buf.toString();
	}
}
