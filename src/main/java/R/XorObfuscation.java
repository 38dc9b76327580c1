package R;

/**
 * The XOR obfuscation of the binary file format: the 16-bit password verifier and the key
 * derived from a password. Passwords are the bytes of their code page; only the first 15 count.
 */
public final class XorObfuscation {
	private XorObfuscation() {
	}

	private static final int[] INITIAL_CODE = { 0xE1F0, 0x1D0F, 0xCC9C, 0x84C0, 0x110C, 0x0E10, 0xF1CE,
			0x313E, 0x1872, 0xE139, 0xD40F, 0x84F9, 0x280C, 0xA96A, 0x4EC3 };

	private static final int[] XOR_MATRIX = { 0xAEFC, 0x4DD9, 0x9BB2, 0x2745, 0x4E8A, 0x9D14, 0x2A09,
			0x7B61, 0xF6C2, 0xFDA5, 0xEB6B, 0xC6F7, 0x9DCF, 0x2BBF, 0x4563, 0x8AC6, 0x05AD, 0x0B5A,
			0x16B4, 0x2D68, 0x5AD0, 0x0375, 0x06EA, 0x0DD4, 0x1BA8, 0x3750, 0x6EA0, 0xDD40, 0xD849,
			0xA0B3, 0x5147, 0xA28E, 0x553D, 0xAA7A, 0x44D5, 0x6F45, 0xDE8A, 0xAD35, 0x4A4B, 0x9496,
			0x390D, 0x721A, 0xEB23, 0xC667, 0x9CEF, 0x29FF, 0x53FE, 0xA7FC, 0x5FD9, 0x47D3, 0x8FA6,
			0x0F6D, 0x1EDA, 0x3DB4, 0x7B68, 0xF6D0, 0xB861, 0x60E3, 0xC1C6, 0x93AD, 0x377B, 0x6EF6,
			0xDDEC, 0x45A0, 0x8B40, 0x06A1, 0x0D42, 0x1A84, 0x3508, 0x6A10, 0xAA51, 0x4483, 0x8906,
			0x022D, 0x045A, 0x08B4, 0x1168, 0x76B4, 0xED68, 0xCAF1, 0x85C3, 0x1BA7, 0x374E, 0x6E9C,
			0x3730, 0x6E60, 0xDCC0, 0xA9A1, 0x4363, 0x86C6, 0x1DAD, 0x3331, 0x6662, 0xCCC4, 0x89A9,
			0x0373, 0x06E6, 0x0DCC, 0x1021, 0x2042, 0x4084, 0x8108, 0x1231, 0x2462, 0x48C4 };

	// fills the key array after the password
	private static final byte[] PAD_ARRAY = { (byte) 0xBB, (byte) 0xFF, (byte) 0xFF, (byte) 0xBA, (byte) 0xFF,
			(byte) 0xFF, (byte) 0xB9, (byte) 0x80, 0x00, (byte) 0xBE, 0x0F, 0x00, (byte) 0xBF, 0x0F, 0x00 };

	/**
	 * The hash of the first length bytes of password: with verifier the password verifier as the
	 * file stores it (masked with 0xCE4B), else the bare 15-bit hash.
	 */
	public static short encryptPassword(byte[] password, int length, boolean verifier) {
		// A password longer than 15 bytes hashes like its first 15.
		length = Math.min(length, 15);
		int hash = 0;
		// the bytes from last to first, then the length
		for (int i = length; i >= 0; i--) {
			// Step 0 stands for the length, so it is XORed in last.
			int b = (i == 0) ? length : password[i - 1] & 0xff;
			// Rotate left by 1 within 15 bits (bit 14 wraps to bit 0), then XOR in the byte.
			hash = ((hash >> 14) & 1 | (hash << 1) & 0x7fff) ^ b;
		}
		return (short) (verifier ? hash ^ 0xCE4B : hash);
	}

	/** The obfuscation key of the password (0 for an empty one). */
	public static short getKey(byte[] password, int length) {
		length = Math.min(length, 15);
		if (length == 0)
			return 0;
		// The starting value depends on the length: one entry for each length from 1 to 15.
		int key = INITIAL_CODE[length - 1];
		// The last byte always starts at row 0x68, the matrix's last. Each bit steps one row down,
		// so 15 bytes of 7 bits use all 105 rows.
		int element = 0x68;
		for (int i = length - 1; i >= 0; i--) {
			// The byte's sign does not matter, since only bits 6 to 0 are tested.
			int c = password[i];
			// bits 6 to 0 of each byte pick rows of the matrix
			for (int bit = 0; bit < 7; bit++, c <<= 1, element--)
				if ((c & 0x40) != 0)
					key ^= XOR_MATRIX[element];
		}
		return (short) key;
	}

	/**
	 * The 16-byte key array of XorCipher: the password bytes, then the pad bytes, each XORed with
	 * the low (even index) or high (odd index) byte of key and rotated left by 2, as Excel does.
	 */
	public static byte[] getKeyStream(short key, byte[] password, int length) {
		length = Math.min(length, 15);
		byte[] array = new byte[16];
		System.arraycopy(password, 0, array, 0, length);
		// The pad fills the rest: a 15-byte password gets one pad byte. An empty one gets 15, so
		// slot 15 stays zero before the XOR.
		System.arraycopy(PAD_ARRAY, 0, array, length, Math.min(16 - length, PAD_ARRAY.length));
		for (int i = 0; i < 16; i++) {
			// key >> 8 gives the high byte, and & 0xff keeps one byte of the result.
			int b = (array[i] ^ ((i & 1) == 0 ? key : key >> 8)) & 0xff;
			array[i] = (byte) (b << 2 | b >>> 6);
		}
		return array;
	}
}
