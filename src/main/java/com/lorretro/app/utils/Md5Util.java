/*
 * Hashes a string's bytes in a given charset with MD5 and returns the digest as uppercase hex.
 */
package com.lorretro.app.utils;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * 以 charsetName 编码 text 后取 MD5, 返回 32 位大写十六进制串
	 */
	public static String md5(String text, String charsetName) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charsetName));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives 0 to 255, so byte -1 formats as "FF"; %02X keeps leading
				// zeros, so 10 becomes "0A".
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, such as an unknown charset name, is rethrown as an unchecked exception.
			throw new IllegalArgumentException(e);
		}
	}
}
