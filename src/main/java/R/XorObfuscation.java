package R;

/**
 * The XOR obfuscation of the binary file format: the 16-bit password verifier and the key
 * derived from a password.
 */
public final class XorObfuscation {
	private XorObfuscation() {
	}

	public static short encryptPassword(byte[] password, int length, boolean verifier) {
		throw new UnsupportedOperationException("not joined yet");
	}
}
