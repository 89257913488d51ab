package com.pelvalor.android.utilities;

import com.pelvalor.android.file.Logger;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) with the bytes of the 16-digit account key. Text is encrypted from
 * its UTF-8 bytes and the result written as upper-case hex, so it survives getBytes and travels
 * as ASCII; decrypt accepts either case. The server uses the same scheme. Failures are logged and
 * give "" (text) or null (bytes), never an exception.
 */
public class SimpleCrypto {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String encrypt(String key, String cleartext) {
		try {
			byte[] result = cipher(Cipher.ENCRYPT_MODE, key).doFinal(cleartext.getBytes(UTF8));
			return toHex(result);
		} catch (Exception e) {
			Logger.e("SimpleCrypto encrypt:" + e);
			return "";
		}
	}

	public static String decrypt(String key, String encrypted) {
		byte[] result = decrypt(key, toByte(encrypted));
		return result == null ? "" : new String(result, UTF8);
	}

	/**
	 * 解密字节数据（如下载的加密文件）
	 */
	public static byte[] decrypt(String key, byte[] encrypted) {
		try {
			return cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted);
		} catch (Exception e) {
			Logger.e("SimpleCrypto decrypt:" + e);
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"));
		return cipher;
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			result.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return result.toString();
	}

	/**
	 * Hex text to bytes; null for text that is not hex.
	 */
	private static byte[] toByte(String hexString) {
		if (hexString == null || hexString.length() % 2 != 0) {
			return null;
		}
		byte[] result = new byte[hexString.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int hi = Character.digit(hexString.charAt(2 * i), 16);
			int lo = Character.digit(hexString.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			result[i] = (byte) ((hi << 4) | lo);
		}
		return result;
	}
}
