package com.norrilor.lib.base.system;

/**
 * Base64 text of bytes, on one line.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String str) {
		return java.util.Base64.getDecoder().decode(str);
	}
}
