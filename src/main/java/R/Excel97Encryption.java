/*
 * Decrypts and encrypts workbook streams with an RC4 keystream that is re-keyed every 1024 bytes.
 * The password constructor reads the salt, encrypted verifier and verifier hash from the header,
 * tries the given password and then a fixed fallback, and leaves the cipher positioned for the
 * data. reKey derives each block's key by hashing the password and salt with the block number.
 * cycle, encrypt and decrypt share m_nCycles, the byte count within the current block, and call
 * reKey whenever a block fills.
 */
package R;

import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.Registrant;

import crypto.BinaryIo;
import crypto.CryptoUtil;
import crypto.CryptoUtils;
import crypto.Md5Hasher;
import crypto.Rc4Cipher;
import crypto.StreamCipher;

import storage.StorageInputStream;

import com.mirafen.CellException;

import java.io.IOException;
import java.util.Arrays;

public class Excel97Encryption extends EncryptionBase {
	public byte m_baseKey[];
	public byte m_reKey[];
	public byte m_finalKey[];
	/**
	 * Number of the next block key; reKey uses it and then increments it.
	 */
	public int m_nReKeyCounter;
	/**
	 * Bytes of keystream used in the current 1024-byte block.
	 */
	public int m_nCycles;
	public byte m_fp[];
	public StreamCipher m_cipher;

	private byte[] m_salt;
	private byte[] m_encVerifier;
	private byte[] m_encVerifierHash;
	private String m_algName;
	private int m_keyLength;
	private String m_password;

	public Excel97Encryption() {
		m_baseKey = new byte[16];
		m_reKey = new byte[Md5Hasher.getArrayLen(9)];
		m_finalKey = new byte[16];
		m_keyLength = 16;
		m_password = null;
	}

	@Override
	public void copy(Registrant other, CopyContext context) {
		Excel97Encryption source = (Excel97Encryption) other;
		System.arraycopy(source.m_baseKey, 0, m_baseKey, 0, m_baseKey.length);
		System.arraycopy(source.m_reKey, 0, m_reKey, 0, m_reKey.length);
		System.arraycopy(source.m_finalKey, 0, m_finalKey, 0, m_finalKey.length);
		m_nReKeyCounter = source.m_nReKeyCounter;
		m_nCycles = source.m_nCycles;
		m_keyLength = source.m_keyLength;
		m_strPassword = source.m_strPassword;
		m_password = source.m_password;
		m_eCipher = source.m_eCipher;
		if (source.m_fp != null) {
			m_fp = new byte[source.m_fp.length];
			System.arraycopy(source.m_fp, 0, m_fp, 0, m_fp.length);
		}
		if (source.m_salt != null) {
			m_salt = new byte[source.m_salt.length];
			System.arraycopy(source.m_salt, 0, m_salt, 0, m_salt.length);
		}
		// The source must already hold a cipher, since its m_cipher is cloned without a null
		// check.
		m_cipher = (StreamCipher) source.m_cipher.clone();
	}

	@Override
	public int getFILEPASS(byte buffer[], int i) {
		System.arraycopy(m_fp, 0, buffer, i, m_fp.length);
		return m_fp.length;
	}

	@Override
	public void init(byte key[], int i) {
	}

	@Override
	public void seek(int i) {
	}

	@Override
	public Copyable newInstance(CopyContext context) {
		return new Excel97Encryption();
	}

	public Excel97Encryption(int i, byte data[], int j, int k, String password) throws Exception {
		m_baseKey = new byte[16];
		m_reKey = new byte[Md5Hasher.getArrayLen(9)];
		m_finalKey = new byte[16];
		m_keyLength = 16;
		m_password = null;
		// A length of 6 skips two leading bytes and drops the length to 4.
		if (k == 6)
			j += 2;
		if (k == 6)
			k -= 2;
		data = Arrays.copyOfRange(data, j, j + k); // tryPassword reads the header from 0
		m_fp = null;
		if (k <= 54)
			throw new Exception("unsupport excel97 encryption");
		m_eCipher = 3;
		if (!tryPassword(data, i, k, password)) {
			// If the given password fails, a fixed built-in password is tried before reporting an
			// invalid password.
			password = "VelvetSweatshop";
			if (!tryPassword(data, i, k, password))
				throw new CellException((short) 64, "Invalid password.");
		}
		m_strPassword = password;
	}

	// Reads the encryption header and verifier, then checks the password against them.
	private boolean tryPassword(byte data[], int i, int j, String s) throws IOException {
		// A null or empty password fails without reading the header.
		if (s == null || s.length() == 0)
			return false;
		m_password = s;
		byte header[] = new byte[j];
		for (int k = 0; k < j; k++)
			header[k] = data[k];

		StorageInputStream inputstream = new StorageInputStream(header);
		byte buffer[] = new byte[4];
		int flags = BinaryIo.ReadInt32(inputstream, buffer);
		flags = BinaryIo.ReadInt16(inputstream, buffer);
		flags = BinaryIo.ReadInt32(inputstream, buffer);
		boolean lowFlag = (flags & 8) != 0;
		boolean otherFlag = (flags & 0x10) != 0;
		otherFlag = (flags & 0x20) != 0;
		otherFlag = (flags & 0x40) != 0;
		BinaryIo.ReadInt32(inputstream, buffer);
		BinaryIo.ReadInt32(inputstream, buffer);
		BinaryIo.ReadInt32(inputstream, buffer);
		BinaryIo.ReadInt32(inputstream, buffer);
		BinaryIo.ReadInt32(inputstream, buffer);
		int keyBits = BinaryIo.ReadInt32(inputstream, buffer);
		BinaryIo.ReadInt32(inputstream, buffer);
		BinaryIo.ReadInt32(inputstream, buffer);
		BinaryIo.ReadInt32(inputstream, buffer);
		flags = 0;
		m_algName = BinaryIo.ReadUnicodeStringZero(inputstream);
		int saltSize = BinaryIo.ReadInt32(inputstream, buffer);
		// The salt and verifier share one size, which must be at least 16 and no larger than the
		// header.
		if (saltSize < 16 || saltSize > header.length)
			throw new IOException("Invalid encryption header.");
		m_salt = new byte[saltSize];
		m_encVerifier = new byte[saltSize];
		BinaryIo.ReadArray(inputstream, m_salt);
		BinaryIo.ReadArray(inputstream, m_encVerifier);
		int hashSize = BinaryIo.ReadInt32(inputstream, buffer);
		// The hash must hold at least the 20 bytes that testPassword decrypts.
		if (hashSize < 20 || hashSize > header.length)
			throw new IOException("Invalid encryption header.");
		m_encVerifierHash = new byte[hashSize];
		BinaryIo.ReadArray(inputstream, m_encVerifierHash);
		// The key length in bytes is capped at 16, so 128 bits gives 16 and 40 bits gives 5.
		// A key size of zero means 40 bits.
		if (keyBits == 0)
			keyBits = 40;
		if (keyBits < 0 || keyBits / 8 > m_finalKey.length)
			throw new IOException("Invalid encryption header.");
		m_keyLength = keyBits / 8;
		if (!testPassword(m_salt, m_encVerifier, m_encVerifierHash, s))
			return false;
		// After testPassword the block holds 36 bytes (16 verifier plus 20 hash), so cycling i + j
		// - 36 more leaves i + j bytes of keystream consumed.
		cycle(i + j - 36);
		return true;
	}

	public boolean testPassword(byte salt[], byte verifier[], byte verifierHash[], String s) {
		m_password = s;
		byte counter[] = new byte[4];
		m_baseKey = deriveKey(passwordToBytes(s), salt, counter);
		byte decryptedVerifier[] = verifier;
		byte decryptedHash[] = verifierHash;
		System.arraycopy(m_baseKey, 0, m_reKey, 0, 5);
		for (int i = 5; i < 9; i++)
			m_reKey[i] = 0;

		m_cipher = new Rc4Cipher();
		m_nReKeyCounter = 0;
		// reKey builds the block-0 key from m_password and m_salt.
		reKey();
		// Verifier and hash are decrypted in place, one after the other on the same keystream: 16
		// bytes, then 20.
		decrypt(decryptedVerifier, 0, 16);
		decrypt(decryptedHash, 0, 20);
		byte hash[] = CryptoUtil.ComputeHash(decryptedVerifier);
		// Only the first 16 bytes of the computed hash are compared.
		return verifyMatches(hash, decryptedHash, 16);
	}

	/**
	 * Each char becomes two bytes, low byte first: 'A' (0x41) gives 0x41, 0x00.
	 */
	private byte[] passwordToBytes(String s) {
		byte bytes[] = new byte[s.length() * 2];
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			bytes[i * 2] = (byte) c;
			bytes[i * 2 + 1] = (byte) (c >> 8);
		}

		return bytes;
	}

	private byte[] deriveKey(byte password[], byte data[], byte counter[]) {
		// Combines data with the password and hashes, then combines that hash with the counter and
		// hashes again.
		data = CryptoUtils.CombineArray(data, password);
		data = CryptoUtil.ComputeHash(data);
		data = CryptoUtils.CombineArray(data, counter);
		return CryptoUtil.ComputeHash(data);
	}

	private boolean verifyMatches(byte hash[], byte expected[], int i) {
		for (int j = 0; j < i; j++)
			if (hash[j] != expected[j])
				return false;

		return true;
	}

	@Override
	public void reKey() {
		m_nCycles = 0;
		switch (m_eCipher) {
		case 3:
			byte counter[] = new byte[4];
			// The block number is written little-endian: counter 258 gives bytes 2, 1, 0, 0.
			counter[0] = (byte) (m_nReKeyCounter & 0xff);
			counter[1] = (byte) (m_nReKeyCounter >> 8 & 0xff);
			counter[2] = (byte) (m_nReKeyCounter >> 16 & 0xff);
			counter[3] = (byte) (m_nReKeyCounter >> 24 & 0xff);
			// Only m_keyLength bytes of the derived hash are kept and the rest of the 16-byte key
			// is zeroed, so a 40-bit key is 5 hash bytes and 11 zeros.
			System.arraycopy(deriveKey(passwordToBytes(m_password), m_salt, counter), 0, m_finalKey, 0, m_keyLength);

			for (int i = m_keyLength; i < m_finalKey.length; i++)
				m_finalKey[i] = 0;

			m_cipher.init(m_finalKey, 16);
			m_nReKeyCounter++;
			break;
		}
	}

	@Override
	public void nextRecord(int i, int j) {
		switch (m_eCipher) {
		default:
			break;

		case 1:
			// Kind 1 seeks to offset plus length plus 4; kind 3 skips 4 bytes of keystream; other
			// kinds do nothing.
			m_cipher.seek(i + j + 4);
			break;

		case 3:
			cycle(4);
			break;
		}
	}

	@Override
	public void cycle(int i) {
		int step;
		// Whenever the request reaches the block end, the rest of the block is consumed and the
		// next key loaded. With m_nCycles 1000 and i 50: 24 bytes, reKey, then 26, leaving
		// m_nCycles 26.
		for (; m_nCycles + i >= 1024; i -= step) {
			step = 1024 - m_nCycles;
			m_cipher.cycle(step);
			reKey();
		}

		m_cipher.cycle(i);
		m_nCycles += i;
	}

	@Override
	public void encrypt(byte data[], int i, int j) {
		int end;
		// j is the end index, exclusive. From 0 to 100 with m_nCycles 1000, bytes 0 to 24 are
		// processed, the key is renewed, then bytes 24 to 100, leaving m_nCycles 76.
		for (; m_nCycles + (j - i) >= 1024; i = end) {
			end = i + (1024 - m_nCycles);
			m_cipher.encrypt(data, i, end);
			reKey();
		}

		m_cipher.encrypt(data, i, j);
		m_nCycles += j - i;
	}

	@Override
	public void decrypt(byte data[], int i, int j) {
		int end;
		for (; m_nCycles + (j - i) >= 1024; i = end) {
			end = i + (1024 - m_nCycles);
			m_cipher.decrypt(data, i, end);
			reKey();
		}

		m_cipher.decrypt(data, i, j);
		m_nCycles += j - i;
	}

	@Override
	public void reset() {
		m_nReKeyCounter = 0;
		reKey();
	}
}
