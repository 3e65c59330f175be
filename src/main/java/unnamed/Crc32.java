/*
 * Computes the CRC-32 of data[offset, offset + length), building the 256-entry lookup table on the
 * first call and reusing it on every later call.
 */
package unnamed;

final class Crc32 {
	private static int[] crcTable;

	static int compute(byte[] data, int offset, int length) {
		int crc = -1;
		if (crcTable == null) {
			crcTable = new int[256];
			for (int k = 0; k < 256; k++) {
				int value = k;
				for (int bit = 0; bit < 8; bit++)
					if ((value & 0x1) == 1)
						value = -306674912 ^ value >>> 1;
					else
						value >>>= 1;
				crcTable[k] = value;
			}
		}
		for (int i = offset; i < length + offset; i++)
			crc = crcTable[((crc ^ data[i]) & 0xFF)] ^ crc >>> 8;
		return crc ^ 0xFFFFFFFF;
	}
}
