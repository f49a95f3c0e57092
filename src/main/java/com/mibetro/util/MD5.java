/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex digits, high nibble first. A
 * missing algorithm or charset becomes IllegalStateException.
 */
package com.mibetro.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 计算字符串的 MD5 摘要，结果为 32 位十六进制字符串（登录时以它代替明文密码）.
 */
public class MD5 {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public String getMD5ofStr(String inbuf) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inbuf.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Bytes are signed, so the mask after the shift is needed. 0xAB is -85, >> 4 gives
				// -6, and & 0x0f turns that into 10, which writes 'a'; the low nibble then gives
				// 'b'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
