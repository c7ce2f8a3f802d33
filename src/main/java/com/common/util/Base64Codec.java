/*
 * Builds static lookup tables for the Base64 alphabet when the class loads, and reads
 * little-endian ints from byte arrays.
 */
package com.common.util;

public class Base64Codec {
	static char[] encodeTable;
	static byte[] decodeTable;

	static {
		int i;
		encodeTable = new char[64];
		for (i = 'A'; i <= 'Z'; ++i)
			encodeTable[i - 'A'] = (char) i;
		for (i = 'a'; i <= 'z'; ++i)
			encodeTable[i - 'a' + 26] = (char) i;
		for (int k = '0'; k <= '9'; ++k)
			encodeTable[k - 48 + 52] = (char) k;
		encodeTable[62] = '+';
		encodeTable[63] = '/';

		decodeTable = new byte[128];
		for (int j = 0; j < decodeTable.length; j++) {
			// Every ASCII code starts at 0xFF, so only the 64 alphabet characters map to an index
			// from 0 to 63.
			decodeTable[j] = (byte) 0xFF;
		}
		for (int l = 0; l < 64; l++) {
			decodeTable[encodeTable[l]] = (byte) l;
		}

	}

	/**
	 * The lowest byte comes first, so bytes 01 02 00 00 give 0x0201 = 513; off+3 must lie inside
	 * the array.
	 */
	public static final int readLittleEndianInt(byte bytes[], int off) {
		return (bytes[off] & 0xff) | ((bytes[off + 1] & 0xff) << 8)
				| ((bytes[off + 2] & 0xff) << 16)
				| ((bytes[off + 3] & 0xff) << 24);
	}

}
