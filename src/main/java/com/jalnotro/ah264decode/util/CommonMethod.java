/*
 * Builds 16-bit and unsigned 32-bit values from bytes at a given position, in either byte order.
 */
package com.jalnotro.ah264decode.util;

/** Byte-order helpers; littleEndian true reads the low byte first. */
public class CommonMethod {

	public static short bytesToShort(byte[] b, int pos, boolean littleEndian) {
		int b0 = b[pos] & 0xff;
		int b1 = b[pos + 1] & 0xff;
		return (short) (littleEndian ? (b1 << 8) | b0 : (b0 << 8) | b1);
	}

	public static long bytesToUnsignedInt(byte[] b, int pos, boolean littleEndian) {
		long v = 0;
		for (int i = 0; i < 4; i++) {
			// Little-endian walks the bytes 3, 2, 1, 0 so the top byte comes first; for example,
			// 01 00 00 00 gives 1.
			int k = littleEndian ? 3 - i : i;
			v = (v << 8) | (b[pos + k] & 0xff);
		}
		return v;
	}
}
