package android.common;

import java.io.Serializable;
import java.util.Random;

/**
 * A class that represents a globally unique identifier.
 *
 * To convert hexadecimals to the Guid objects, use "Guid.parse" static method.
 *
 * To convert the Guid objects to String, use "toStringD" or "toStringN" method.
 */
public final class Guid implements Serializable{

	/**
	 * The Guid that represents a null guid
	 */
	public static final Guid empty = new Guid(0, 0);

	/*
	 * for java.io.Serializable
	 */
	private static final long serialVersionUID = 7024922366012372986L;

	/**
	 * Check if the guid is null or empty.
	 *
	 * @param guid
	 * @return
	 * 		null or empty: true, otherwise false.
	 */
	public static final boolean isNullOrEmpty(Guid guid) {
		return guid == null || guid.isEmpty();
	}

	/**
	 * Expects at least 16 bytes and reorders the caller's array in place. Bytes 0-3 are reversed,
	 * and bytes 4-5 and 6-7 are swapped. Example: 00 01 02 03 04 05 06 07 becomes 03 02 01 00 05
	 * 04 07 06. Bytes 8-15 keep their order.
	 */
	public Guid(byte[] data) {
		/*
		 * The data passed to this method is the exact data of the guid string
		 * which is in 16-byte array. To pad the guid into exact one, a guid
		 * should be shifted as bellow.
		 *
		 *  _________________________________________
		 * |___0___|___1___|___2___|___3___|___4___|___5___|___6___|___7___|___8___|
		 * |_______1_______|_______2_______|_______3_______|_______4_______|
		 * |_______5_______|_______6_______|_______7_______|_______8_______|
		 *
		 * becomes as
		 *
		 *  _________________________________________
		 * |___3___|___2___|___1___|___0___|___5___|___4___|___7___|___6___|___8___|
		 * |_______4_______|_______3_______|_______2_______|_______1_______|
		 * |_______5_______|_______6_______|_______7_______|_______8_______|
		 *
		 */
		swap(data, 0, 3);
		swap(data, 1, 2);
		swap(data, 4, 5);
		swap(data, 6, 7);
		// getLong reads big-endian, so byte 0 after the swap becomes the top byte of _firstLong.
		_firstLong = getLong(data, 0);
		_secondLong = getLong(data, 8);
	}

	/**
	 * To set first long value and second long value
	 * @param firstLong
	 * @param secondLong
	 */
	private Guid(long firstLong, long secondLong) {
		_firstLong = firstLong;
		_secondLong = secondLong;
	}

	/**
	 * Check if the guid is empty.
	 * @return true if it's empty, otherwise false.
	 */
	public final boolean isEmpty() {
		return _firstLong == 0 && _secondLong == 0;
	}


	@Override
	public int hashCode() {
		// XOR folds the high and low halves of both longs into 32 bits. Equal guids always hash
		// equal, as equals requires.
		return (int) (_firstLong >> 32 ^ _firstLong ^ _secondLong >> 32 ^ _secondLong);
	}

	/**
	 * Compare two guids.
	 */
	@Override
	public boolean equals(Object o) {
		return this == o ? true : (o instanceof Guid) ? equals((Guid) o) : false;
	}

	private boolean equals(Guid rhs) {
		return _firstLong == rhs._firstLong && _secondLong == rhs._secondLong;
	}


	/**
	 * Create a new guid.
	 * @return the new guid
	 */
	public static final Guid newGuid() {
		Random random = new Random();
		// Every bit comes from java.util.Random, so the result is any 128-bit value. No version or
		// variant bits are set.
		return new Guid(random.nextLong(), random.nextLong());
	}

	/**
	 * Create a guid from a string.
	 * @param s - A string which represents a guid
	 * @return The guid that represents the string
	 */
	public static final Guid parse(String s) throws IllegalArgumentException {

		char[] c = s.toCharArray();
		byte[] b = new byte[16];
		boolean upperByte = true;
		// index of the byte currently being filled; non-hex characters are skipped
		int byteIndex = 0;

		// Characters that are not hex digits are skipped, so hyphens and braces are accepted.
		// Parsing stops at the 32nd digit and ignores the rest. With fewer than 32 digits the loop
		// ends and the exception is thrown.
		for(int i = 0; i < c.length; i++) {
			if('0' <= c[i] && c[i] <= '9') {
				if(upperByte) {
					b[byteIndex] = (byte) ((c[i] - '0') << 4);
					upperByte = false;
				} else {
					b[byteIndex] |= (byte) (c[i] - '0');
					byteIndex++;
					upperByte = true;
				}
			} else if('A' <= c[i] && c[i] <= 'F') {
				if(upperByte) {
					b[byteIndex] = (byte) ((c[i] - 'A' + 10) << 4);
					upperByte = false;
				} else {
					b[byteIndex] |= (byte) (c[i] - 'A' + 10);
					byteIndex++;
					upperByte = true;
				}
			} else if('a' <= c[i] && c[i] <= 'f') {
				if(upperByte) {
					b[byteIndex] = (byte) ((c[i] - 'a' + 10) << 4);
					upperByte = false;
				} else {
					b[byteIndex] |= (byte) (c[i] - 'a' + 10);
					byteIndex++;
					upperByte = true;
				}
			}
			if(byteIndex == 16) {
				/*
				 * refer to "Guid(byte[])" for shift.
				 */
				swap(b, 0, 3);
				swap(b, 1, 2);
				swap(b, 4, 5);
				swap(b, 6, 7);
				return new Guid(b);
			}
		}
		throw new IllegalArgumentException("The string is an illegal Guid string");
	}

	/**
	 * extract guid to bytes
	 * @return the bytes that represents guid
	 */
	public final byte[] getBytes() {
		byte[] data = new byte[16];
		putLong(data, _firstLong, 0);
		putLong(data, _secondLong, 8);
		// This applies the constructor's reordering once more, so new Guid(g.getBytes()) equals g.
		// The constructor reorders that array in place.
		swap(data, 0, 3);
		swap(data, 1, 2);
		swap(data, 4, 5);
		swap(data, 6, 7);
		return data;
	}

	/**
	 * Extract the guid to a string
	 * @return Return the string which represents the guid. The string looks like c76e69fefcd043c486e2e7c4508ca3a9.
	 */
	@Override
	public String toString() {
		return toStringN();
	}

	/**
	 * Return guid string without hyphen.
	 * @return the string which represents guid, which looks like bellow.
	 * c76e69fefcd043c486e2e7c4508ca3a9
	 */
	public final String toStringN() {
		// %016x zero-pads each long, so the result is always 32 lowercase hex digits. toStringD
		// relies on this length.
		return String.format("%016x%016x", _firstLong, _secondLong);
	}

	/**
	 * Return a guid string with the hyphen.
	 * @return the string which represents guid, which looks like bellow.
	 * 1ceacb6f-fbf6-4496-af29-3ed119803bff
	 */
	public final String toStringD() {
		char[] c = toString().toCharArray();
		StringBuilder sb = new StringBuilder(36);
		// The 32-digit N form is split into groups of 8-4-4-4-12, giving 36 characters with the
		// hyphens.
		sb.append(c, 0, 8);
		sb.append('-');
		sb.append(c, 8, 4);
		sb.append('-');
		sb.append(c, 12, 4);
		sb.append('-');
		sb.append(c, 16, 4);
		sb.append('-');
		sb.append(c, 20, 12);
		return sb.toString();
	}

	private static final long getLong(byte[] bb, int start) {
		long ret = 0;
		for (int i = 0; i < 8; ++i) {
			// & 0xFF stops a negative byte from sign-extending into the higher bits of the long.
			ret |= ((long) (bb[start + i] & 0xFF)) << (8 * (7 - i));
		}
		return ret;
	}

	private static final void putLong(byte[] bb, long x, int index) {

		// This is the big-endian inverse of getLong: byte index + 0 gets the top 8 bits.
		bb[index + 0] = (byte) (x >> 56);
		bb[index + 1] = (byte) (x >> 48);
		bb[index + 2] = (byte) (x >> 40);
		bb[index + 3] = (byte) (x >> 32);
		bb[index + 4] = (byte) (x >> 24);
		bb[index + 5] = (byte) (x >> 16);
		bb[index + 6] = (byte) (x >> 8);
		bb[index + 7] = (byte) (x >> 0);
	}

	private static final void swap(byte[] bb, int a, int b) {
		byte temp = bb[a];
		bb[a] = bb[b];
		bb[b] = temp;
	}

	private long _firstLong;
	private long _secondLong;
}
