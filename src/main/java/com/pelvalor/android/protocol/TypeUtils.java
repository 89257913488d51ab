package com.pelvalor.android.protocol;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Conversions in the device's native byte order (little-endian on every current Android device).
 * MessageConversionHandler reverses the check word before byteToInt on a little-endian device, so
 * the check code goes out in the byte order it was computed in. Strings travel as UTF-8.
 */
public class TypeUtils {

	private static ByteBuffer wrap(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
	}

	/**
	 * Reads the first 4 bytes.
	 */
	public static int byteToInt(byte[] bytes) {
		return wrap(bytes).getInt();
	}

	/**
	 * Reads the first 8 bytes.
	 */
	public static long byteToLong(byte[] bytes) {
		return wrap(bytes).getLong();
	}

	/**
	 * Reads the first 2 bytes.
	 */
	public static short byteToShort(byte[] bytes) {
		return wrap(bytes).getShort();
	}

	public static byte[] stringToByte(String str) throws UnsupportedEncodingException {
		return str.getBytes("UTF-8");
	}

	public static String bytesToString(byte[] bytes) {
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}
