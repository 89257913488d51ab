package com.pelvalor.android.activity;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Message numbers. A msg_no is an unsigned 64-bit decimal; on the wire it is the same 64 bits as
 * a signed long, which comes back through String.valueOf(long).
 */
public class QuaviViaKeyUtilis {

	private static final BigInteger TWO_64 = BigInteger.ONE.shiftLeft(64);

	/**
	 * 64 位签名：key 的 MD5 前 8 字节，按无符号十进制输出
	 */
	public static String get_sign64(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			byte[] sign = new byte[8];
			System.arraycopy(md5, 0, sign, 0, 8);
			return new BigInteger(1, sign).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 还原无符号编号：负数加 2^64，其余（含非数字）原样返回。For example "-1" gives
	 * "18446744073709551615".
	 */
	public static String getNoSignKey(String key) {
		if (key == null) {
			return null;
		}
		try {
			BigInteger value = new BigInteger(key);
			if (value.signum() < 0) {
				return value.add(TWO_64).toString();
			}
		} catch (NumberFormatException e) {
			// not a number: kept as is
		}
		return key;
	}
}
