package crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One AES block at a time: Cipher encrypts and InvCipher decrypts the 16 bytes of input into
 * output. The key size is Bits128 or Bits256; only that many leading key bytes are used.
 */
public class AesCipher {
	public static final int Bits128 = 128;
	public static final int Bits256 = 256;

	private final Cipher m_encrypt;
	private final Cipher m_decrypt;

	public AesCipher(int keySize, byte[] key) {
		try {
			// Only the first keySize / 8 bytes are used: 16 for Bits128 and 32 for Bits256. A
			// shorter key array throws IllegalArgumentException.
			SecretKeySpec spec = new SecretKeySpec(key, 0, keySize / 8, "AES");
			m_encrypt = Cipher.getInstance("AES/ECB/NoPadding");
			m_encrypt.init(Cipher.ENCRYPT_MODE, spec);
			m_decrypt = Cipher.getInstance("AES/ECB/NoPadding");
			m_decrypt.init(Cipher.DECRYPT_MODE, spec);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public void Cipher(byte[] input, byte[] output) {
		run(m_encrypt, input, output);
	}

	public void InvCipher(byte[] input, byte[] output) {
		run(m_decrypt, input, output);
	}

	private static void run(Cipher cipher, byte[] input, byte[] output) {
		try {
			// Exactly 16 bytes, one block, from offset 0 of each array. There is no padding, so
			// input must hold a full block.
			cipher.doFinal(input, 0, 16, output, 0);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
