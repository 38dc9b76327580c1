package crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hashing of the leading bytes of a buffer (the RC4 key derivation of the binary file
 * formats). One hasher is not safe for use by several threads at once.
 */
public class Md5Hasher {
	/**
	 * One digest is reused across calls, and getMD5 resets it first so no earlier input goes into
	 * a hash.
	 */
	private final MessageDigest m_digest;

	public Md5Hasher() {
		try {
			m_digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The length of the buffer to hold len bytes of input for getMD5. The digest pads the message
	 * itself, so the buffer needs no room beyond the input: len.
	 */
	public static int getArrayLen(int len) {
		return len;
	}

	/**
	 * The 16-byte MD5 hash of the first len bytes of src, written into dst (its first 16 bytes)
	 * when dst is given, else into a new array; returns the array written.
	 */
	public byte[] getMD5(byte[] dst, byte[] src, int len) {
		m_digest.reset();
		// len must not exceed src.length.
		m_digest.update(src, 0, len);
		byte[] hash = m_digest.digest();
		if (dst == null)
			return hash;
		// dst needs at least 16 bytes, and only those are overwritten.
		System.arraycopy(hash, 0, dst, 0, 16);
		return dst;
	}
}
