package com.pelvalor.android.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Big-endian (network order) conversions, the order every frame field is written in. For
 * example, bytes 00 00 01 02 give 258.
 */
public class BigTypeUtils {

	private static ByteBuffer wrap(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);
	}

	/**
	 * Reads the first 4 bytes.
	 */
	public static int bytesToInt(byte[] bytes) {
		return wrap(bytes).getInt();
	}

	/**
	 * Reads the first 8 bytes.
	 */
	public static long bytesToLong(byte[] bytes) {
		return wrap(bytes).getLong();
	}

	/**
	 * Reads the first 2 bytes.
	 */
	public static short byteToShort(byte[] bytes) {
		return wrap(bytes).getShort();
	}
}
