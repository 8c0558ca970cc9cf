/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters; null input or any
 * failure gives the empty string.
 */
package app.download.core;

import java.security.MessageDigest;

class HashUtils {
	
	public static String digest(String s) {
		if (s == null)
			return "";
		try {
			final StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
