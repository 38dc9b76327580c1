/*
 * Decrypts a password-protected package using the key-encryptor and data-encryption records in
 * m_info. CheckPassword picks a SHA-1 or SHA-512 variant and turns the password into UTF-16 bytes.
 * It then derives keys from those bytes, fixed block keys and the spin count, checks them against
 * the stored verifier, and keeps the unwrapped key in m_arrKey. Decrypt uses that key to check an
 * HMAC over the whole EncryptedPackage stream, then decrypts it in 4096-byte segments.
 * CheckPassword must run first, because the useSha512 flag it sets steers every later helper.
 */
package crypto;

import storage.StorageInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Overrides CheckPassword and Decrypt of StandardDecryptor while reusing its m_info, m_storage,
 * m_arrKey and CompareArrays.
 */
public class AgileDecryptor extends StandardDecryptor {
	public enum ExcelVersion {

		Excel97to2003,

		Excel2007, 

		Excel2010
	}

	/**
	 * Set only by CheckPassword, and every key, IV and HMAC helper below branches on it, so
	 * calling them earlier takes the SHA-1 path.
	 */
	private boolean useSha512 = false;

	
	public boolean CheckPassword(String password) {
		KeyEncryptorInfo keyEncryptor = m_info.m_keyInfo;
		// For example, m_keyBits 256 gives 32 key bytes, and with a 64-byte hash size the SHA-512
		// variant is chosen; any other combination, such as 128 bits with a 20-byte hash, uses the
		// SHA-1 variant.
		useSha512 = keyEncryptor.m_keyBits / 8 == 32 && keyEncryptor.m_hasSize == 64;
		m_arrKey = getSecretKey(password, keyEncryptor);
		// getSecretKey returns null when the verifier does not match, so a wrong password leaves
		// m_arrKey null.
		return (m_arrKey != null);
	}

	public ByteArrayOutputStream Decrypt() throws IOException {
		int blockSize = m_info.m_keyInfo.m_blockSize;

		StorageInputStream stream = m_storage.openStream("EncryptedPackage", 16);

		// The integrity check reads the freshly opened stream to its end, size prefix included,
		// and throws before any decryption if the HMAC differs.
		if (!CheckDataIntegrity(
				stream, m_arrKey, m_info.m_dataEncryption.m_saltValue, 
				m_info.m_dataIntegrity.m_HMacKey, m_info.m_dataIntegrity.m_HmacValue)) {
			throw new IOException("Not a valid encrypted file.");
		}

		// Rewinds because CheckDataIntegrity left the position at the end of the stream.
		stream.seek(0);
		byte[] sizeBytes = new byte[8];
		stream.read(sizeBytes, 0, 8);
		int size = ByteUtil.ToInt32(sizeBytes, 0);
		// The declared plaintext size may not be negative or exceed the bytes after the prefix; it
		// is later used to cut off the segment padding.
		if (size < 0 || size > stream.length() - 8) {
			throw new IOException("Not a valid encrypted file.");
		}

		int blockMaxSizeShort = 0x1000;
		byte[] encryptedData = new byte[(int)(stream.length() - 8)];
		stream.read(encryptedData, 0, encryptedData.length);

		// Example: 10000 encrypted bytes give 2 full segments and 1808 left over, so blocks
		// becomes 3 and the data is zero-extended to 12288 bytes.
		int blocks = encryptedData.length / blockMaxSizeShort;
		int padding = encryptedData.length % blockMaxSizeShort;
		if (padding > 0) {
			blocks++;
			byte[] paddedData = new byte[encryptedData.length + blockMaxSizeShort - padding];
			System.arraycopy(encryptedData, 0, paddedData, 0, encryptedData.length);
			CryptoUtil.TryPadOrTruncate(paddedData, paddedData.length, (byte)0);
			encryptedData = paddedData;
		}

		byte[] fullDecryptedData = new byte[encryptedData.length];
		byte[] decryptedBlockRegion = null;
		byte[] encryptedBlockRegion = new byte[blockMaxSizeShort];
		int encPos = 0;
		int decPos = 0;
		for (int i = 0; i < blocks; i++) {
			// Each segment is decrypted on its own with an IV derived from the data-encryption
			// salt and the segment index i, so segments must keep their order.
			System.arraycopy(encryptedData, encPos, encryptedBlockRegion, 0, encryptedBlockRegion.length);

			if (useSha512) {
				byte[] iv = CryptoUtil.GenerateVector512(m_info.m_dataEncryption.m_saltValue, i);
				decryptedBlockRegion = CryptoUtil.Decrypt512(encryptedBlockRegion, m_arrKey, iv, 16, blockMaxSizeShort);
			} else {
				byte[] iv = CryptoUtil.GenerateVector(m_info.m_dataEncryption.m_saltValue, i);
				decryptedBlockRegion = CryptoUtil.Decrypt(encryptedBlockRegion, m_arrKey, iv, 16, blockMaxSizeShort);
			}
			System.arraycopy(decryptedBlockRegion, 0, fullDecryptedData, decPos, decryptedBlockRegion.length);
			encPos += blockMaxSizeShort;
			decPos += blockMaxSizeShort;
		}

		ByteArrayOutputStream rval = new ByteArrayOutputStream();
		// Drops the zero fill and any cipher padding, keeping exactly size bytes.
		rval.write(CryptoUtil.TryPadOrTruncate(fullDecryptedData, size, (byte)0));
		return rval;
	}

	/**
	 * The first argument is the MAC key and the second is the message; on any of the caught
	 * exceptions the trace is printed and null is returned.
	 */
	private static byte[] hmacSha512(byte[] data, byte[] hmacKey) {
		try {
			SecretKeySpec secGetKey = new SecretKeySpec(data, "HmacSHA512");
			Mac hmacSha512 = Mac.getInstance("HmacSHA512");
			hmacSha512.init(secGetKey);
			return hmacSha512.doFinal(hmacKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] hmacSha1(byte[] data, byte[] hmacKey) {
		try {
			SecretKeySpec secGetKey = new SecretKeySpec(data, "HmacSHA1");
			Mac hmacSha1 = Mac.getInstance("HmacSHA1");
			hmacSha1.init(secGetKey);
			return hmacSha1.doFinal(hmacKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads every remaining byte of cfsData into memory, computes HMAC-SHA1 with the unwrapped
	 * HMAC key, and compares it with the decrypted stored value; the SHA-512 case is delegated
	 * whole.
	 */
	public boolean CheckDataIntegrity(StorageInputStream cfsData, byte[] key, byte[] transformIV, byte[] hmacKeyEncryptedRaw, byte[] hmacValueEncryptedRaw) throws IOException {
		if (useSha512) {
			return CheckDataIntegrity512(cfsData, key, transformIV, hmacKeyEncryptedRaw, hmacValueEncryptedRaw);
		}

		int keySize = m_info.m_keyInfo.m_hasSize;

		byte[] hmacKey = GetHMacKey(hmacKeyEncryptedRaw, key, transformIV, keySize);

		byte[] stringEncrypted = new byte[(int)cfsData.length()];
		cfsData.read(stringEncrypted, 0, stringEncrypted.length);
		
		byte[] computedMac = hmacSha1(hmacKey, stringEncrypted);

		byte[] decryptedMac = GetHmacValue(hmacValueEncryptedRaw, key, transformIV);

		// The decrypted value carries cipher padding, so it is cut or zero-filled to the computed
		// MAC length, which also lets the two-array comparison pass its length check.
		decryptedMac = CryptoUtil.TryPadOrTruncate(decryptedMac, computedMac.length, (byte)0);

		return (CompareArrays(decryptedMac, computedMac));
	}

	public boolean CheckDataIntegrity512(StorageInputStream cfsData, byte[] key, byte[] transformIV, byte[] hmacKeyEncryptedRaw, byte[] hmacValueEncryptedRaw) throws IOException {
		int keySize = m_info.m_keyInfo.m_hasSize;

		byte[] hmacKey = GetHMacKey(hmacKeyEncryptedRaw, key, transformIV, keySize);

		byte[] stringEncrypted = new byte[(int)cfsData.length()];
		cfsData.read(stringEncrypted, 0, stringEncrypted.length);


		byte[] computedMac = hmacSha512(hmacKey, stringEncrypted);

		byte[] decryptedMac = GetHmacValue(hmacValueEncryptedRaw, key, transformIV);

		decryptedMac = CryptoUtil.TryPadOrTruncate(decryptedMac, computedMac.length, (byte)0);

		return (CompareArrays(decryptedMac, computedMac));
	}

	/**
	 * The IV comes from keyIV combined with a fixed block key; the decrypted result is cut or
	 * zero-filled to keySize, the hash size from the key encryptor.
	 */
	public byte[] GetHMacKey(byte[] encryptedKey, byte[] secretKey, byte[] keyIV, int keySize) {

		byte[] blockkey = new byte[] { 0x5f, (byte) 0xb2, (byte) 0xad, 0x01, 0x0c, (byte) 0xb9, (byte) 0xe1, (byte) 0xf6 };


		byte[] iv = CryptoUtil.GenerateVector(keyIV, blockkey);

		int blocksize = secretKey.length;
		if (useSha512) {
			iv = CryptoUtil.GenerateVector512(keyIV, blockkey);
			// In the SHA-512 variant, both the block size and the decrypt length are fixed at 16
			// instead of the key length.
			blocksize = 16;
			byte[] result = CryptoUtil.Decrypt512(encryptedKey, secretKey, iv, blocksize, blocksize);
			return CryptoUtil.TryPadOrTruncate(result,keySize, (byte)0);
		}

		byte[] result = CryptoUtil.Decrypt(encryptedKey, secretKey, iv, blocksize, blocksize);
		return CryptoUtil.TryPadOrTruncate(result,keySize, (byte)0);

	}

	
	/**
	 * Uses its own fixed block key for the IV and returns the full decrypted buffer; callers trim
	 * it.
	 */
	public byte[] GetHmacValue(byte[] encryptedValue, byte[] secretKey, byte[] valueIV) {
		
		byte[] blockkey = new byte[] { (byte) 0xa0, 0x67, 0x7f, 0x02, (byte) 0xb2, 0x2c, (byte) 0x84, 0x33 };
		
		byte[] iv = CryptoUtil.GenerateVector(valueIV, blockkey);
		int blocksize = secretKey.length;
		if (useSha512) {
			iv = CryptoUtil.GenerateVector512(valueIV, blockkey);
			blocksize = 16;
			return CryptoUtil.Decrypt512(encryptedValue, secretKey, iv, blocksize, blocksize);
		}
		
		return CryptoUtil.Decrypt(encryptedValue, secretKey, iv, blocksize, blocksize);
	}

	
	/**
	 * Derives a key from the password bytes, salt, spin count and a fixed block key, then decrypts
	 * the stored encrypted key value with it, using the salt as IV; the result becomes m_arrKey.
	 */
	public byte[] GetIntermediateKey(byte[] secretKey, byte[] encPass, byte[] passwordEncSaltValue, int spinCount, int keyBytes) {
		byte[] blockKey = new byte[] { 0x14, 0x6e, 0x0b, (byte) 0xe7, (byte) 0xab, (byte) 0xac, (byte) 0xd0, (byte) 0xd6 };

		byte[] resultSha = CryptoUtil.CreateKey(encPass, passwordEncSaltValue, blockKey, spinCount, keyBytes);
		if (useSha512) {
			byte[] resultSha512 = CryptoUtil.CreateKey512(encPass, passwordEncSaltValue, blockKey, spinCount, keyBytes);
			return CryptoUtil.Decrypt512(secretKey, resultSha512, passwordEncSaltValue, 16, 16);
		}
		
		return CryptoUtil.Decrypt(secretKey, resultSha, passwordEncSaltValue, keyBytes, keyBytes);
	}

	private byte[] getVerifierHashInput(byte[] secretKey, byte[] encPass, byte[] passwordEnc, int spinCount, int keyBytes) {
		byte[] blockKey = new byte[] { (byte) 0xfe, (byte) 0xa7, (byte) 0xd2, 0x76, 0x3b, 0x4b, (byte) 0x9e, 0x79 };

		byte[] resultSha = CryptoUtil.CreateKey(encPass, passwordEnc, blockKey, spinCount, keyBytes);
		if (useSha512) {
			byte[] resultSha512 = CryptoUtil.CreateKey512(encPass, passwordEnc, blockKey, spinCount, keyBytes);
			return CryptoUtil.Decrypt512(secretKey, resultSha512, passwordEnc, keyBytes, keyBytes);
		}
		return CryptoUtil.Decrypt(secretKey, resultSha, passwordEnc, keyBytes, keyBytes);
	}


	public byte[] GetVerifierHashValue(byte[] secretKey, byte[] encPass, byte[] passwordEnc, int spinCount, int keyBytes) {
		byte[] blockKey = new byte[] { (byte) 0xd7, (byte) 0xaa, 0x0f, 0x6d, 0x30, 0x61, 0x34, 0x4e };

		byte[] resultSha = CryptoUtil.CreateKey(encPass, passwordEnc, blockKey, spinCount, keyBytes);
		if (useSha512) {
			byte[] resultSha512 = CryptoUtil.CreateKey512(encPass, passwordEnc, blockKey, spinCount, keyBytes);
			return CryptoUtil.Decrypt512(secretKey, resultSha512, passwordEnc, 16, 16);
		}
		
		return CryptoUtil.Decrypt(secretKey, resultSha, passwordEnc, keyBytes, keyBytes);
	}

	private byte[] getSecretKey(String pass, KeyEncryptorInfo keyEncryptor) {
		byte[] secretKey = null;
		byte[] salt1 = keyEncryptor.m_saltValue;
		// Encodes the password as UTF-16 little-endian, low byte first; for example, 'A' (0x0041)
		// becomes 0x41, 0x00.
		byte[] secretKeyA = new byte[pass.length() * 2];
		for (int i = 0; i < pass.length(); i++) {
			char tempChar = pass.charAt(i);
			secretKeyA[i * 2] = (byte) tempChar;
			secretKeyA[i * 2 + 1] = (byte) (tempChar >> 8);
		}

		// k1 and k2 are the stored verifier input and verifier hash, each decrypted with a key
		// derived from the password; the two derivations differ only in their block key.
		byte[] k1 = getVerifierHashInput(keyEncryptor.m_verifierHashInput, secretKeyA, salt1, keyEncryptor.m_spintCount, keyEncryptor.m_keyBits / 8);
		byte[] k2 = GetVerifierHashValue(keyEncryptor.m_verifierHashValue, secretKeyA, salt1, keyEncryptor.m_spintCount, keyEncryptor.m_keyBits / 8);
		byte[] hash1 = CryptoUtil.Hash(k1);
		if (useSha512) {
			hash1 = CryptoUtil.Compute512Hash(k1); 
		}
		// Compares only the first hash1.length bytes because the decrypted k2 can be longer after
		// block padding; an empty hash1 also counts as a mismatch.
		boolean comparison = CompareArrays(hash1, 0, k2, 0, hash1.length);
		if (comparison) {
			// The encrypted key is unwrapped only after the verifier matches; otherwise null is
			// returned.
			secretKey = GetIntermediateKey(keyEncryptor.m_encryptedKeyValue, secretKeyA, salt1, keyEncryptor.m_spintCount, keyEncryptor.m_keyBits / 8);
		}
		return secretKey;
	}
}
