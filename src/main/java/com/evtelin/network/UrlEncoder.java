/*
 * Percent-encodes strings. ASCII letters and digits, plus any characters added through markSafe,
 * are copied unchanged. Every other character is converted to UTF-8 bytes, or to the platform
 * charset if UTF8 is unavailable. Each byte is then written as % followed by two uppercase hex
 * digits.
 */
package com.evtelin.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.BitSet;

public class UrlEncoder {
	/**
	 * A set bit marks a character code that encode copies as is.
	 */
	protected BitSet safeChars = new BitSet(256);
	protected static final char[] HEX_DIGITS = {
		    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
		    'C', 'D', 'E', 'F'
		  };
	
	public UrlEncoder() {
		for (char c = 'a'; c <= 'z'; c++) {
			markSafe(c);
		}
		for (char c = 'A'; c <= 'Z'; c++) {
			markSafe(c);
		}
		for (char c = '0'; c <= '9'; c++) {
			markSafe(c);
		}
	}

	public void markSafe(char c) {
		safeChars.set(c);
	}

	public String encode(String str) {
		int estimatedLength = 10;
		StringBuffer encoded = new StringBuffer(str.length());

		ByteArrayOutputStream buf = new ByteArrayOutputStream(estimatedLength);

		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(buf, "UTF8");
		} catch(Exception e) {
			e.printStackTrace();

			writer = new OutputStreamWriter(buf);
		}

		for (int i = 0; i < str.length(); i += 1) {
			int c = str.charAt(i);
			if (safeChars.get(c)) {
				encoded.append((char) c);
			}
			else {
				// convert to external encoding before hex conversion
				try {
					writer.write((char) c);
					writer.flush();
				}
				catch (IOException e) {
					// A character the writer cannot encode is dropped from the output, and its
					// partial bytes are discarded.
					buf.reset();
					continue;
				}
				byte[] ba = buf.toByteArray();
				for (int j = 0; j < ba.length; j++) {
					byte theByte = ba[j];
					encoded.append('%');
					// For example, é gives the bytes C3 A9: 0xC3 has high nibble 12 ('C') and low
					// nibble 3, which produces %C3%A9.
					int ch = (theByte & 0xF0) >> 4;
					encoded.append(HEX_DIGITS[ch]);
					ch = (theByte & 0x0F);
					encoded.append(HEX_DIGITS[ch]);
				}
				// Emptied so that the next unsafe character's bytes start alone in the buffer.
				buf.reset();
			}
		}
		return encoded.toString();
	}

}
