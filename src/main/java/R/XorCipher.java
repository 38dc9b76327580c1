package R;

import crypto.StreamCipher;

import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.CopyableBase;
import text.collation.Registrant;

/**
 * The XOR obfuscation of BIFF record data: each byte is XORed with the byte of the key array at
 * the current index and rotated, and the index moves on by one per byte. seek sets the index from
 * a stream position (the position modulo the key length).
 */
public class XorCipher extends CopyableBase implements StreamCipher, Cloneable {
	private byte[] m_key;
	private int m_nKeyLen;
	private int m_nIndex;

	public XorCipher(byte[] key, int len) {
		init(key, len);
	}

	/**
	 * Only for newInstance; copy fills in the fields afterwards.
	 */
	private XorCipher() {
	}

	public void init(byte[] key, int len) {
		m_key = key;
		m_nKeyLen = len;
		m_nIndex = 0;
	}

	public void cycle(int count) {
		// len must be above zero, or every modulo here throws.
		m_nIndex = (m_nIndex + count) % m_nKeyLen;
	}

	/** XORs each byte from start to end with the key, then rotates it left by 5. */
	public void encrypt(byte[] data, int start, int end) {
		for (int i = start; i < end; i++) {
			int b = (data[i] ^ m_key[m_nIndex]) & 0xff;
			// Rotating left by 5 and, in decrypt, left by 3 adds up to 8, so each undoes the
			// other.
			data[i] = (byte) (b << 5 | b >>> 3);
			m_nIndex = (m_nIndex + 1) % m_nKeyLen;
		}
	}

	/** Rotates each byte from start to end left by 3, then XORs it with the key. */
	public void decrypt(byte[] data, int start, int end) {
		for (int i = start; i < end; i++) {
			int b = data[i] & 0xff;
			// The rotation is undone first and then the XOR, the reverse of encrypt's order.
			data[i] = (byte) ((b << 3 | b >>> 5) ^ m_key[m_nIndex]);
			m_nIndex = (m_nIndex + 1) % m_nKeyLen;
		}
	}

	public void seek(int position) {
		m_nIndex = position % m_nKeyLen;
	}

	public void reset() {
		m_nIndex = 0;
	}

	@Override
	public void copy(Registrant other, CopyContext context) {
		XorCipher source = (XorCipher) other;
		// The copy gets its own key array, so changing one cipher's key bytes leaves the other's
		// alone.
		m_key = source.m_key.clone();
		m_nKeyLen = source.m_nKeyLen;
		m_nIndex = source.m_nIndex;
	}

	@Override
	public Copyable newInstance(CopyContext context) {
		return new XorCipher();
	}
}
