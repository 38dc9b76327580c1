/*
 * Encrypts and decrypts a workbook stream with either a XOR key stream or RC4 keyed from MD5
 * hashes of the password, and builds or checks the FILEPASS record data that describes it. One
 * constructor reads an existing record and verifies a password against it; the other derives keys
 * from a given password and fills filePass for writing. For RC4 the key stream is split into
 * 1024-byte blocks: cycle counts bytes used in the current block, and reKey derives a fresh cipher
 * key from blockIndex whenever a block fills.
 */
package R;

import text.CorruptFileException;
import text.collation.CollationSpec;
import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.LocaleUtil;
import text.collation.CopyableObject;
import text.collation.TextBuffer;
import text.collation.TextConverter;
import text.collation.TextConverters;

import crypto.Md5Hasher;
import crypto.Rc4Cipher;
import crypto.StreamCipher;

import com.mirafen.CellException;

import java.util.Date;

public class EncryptionBase extends CopyableObject implements StreamCipher, Cloneable
{
	public EncryptionBase()
	{
	}

	/**
	 * Copies key material and counters into this instance; filePass is duplicated only when the
	 * source has one, and the inner cipher is cloned so the two objects advance their key streams
	 * separately.
	 */
	public void copy(text.collation.Registrant registrant, CopyContext context)
	{
		EncryptionBase that = (EncryptionBase)registrant;
		System.arraycopy(that.key, 0, key, 0, key.length);
		System.arraycopy(that.keyState, 0, keyState, 0, keyState.length);
		System.arraycopy(that.cipherKey, 0, cipherKey, 0, cipherKey.length);
		blockIndex = that.blockIndex;
		cycle = that.cycle;
		decrypt = that.decrypt;
		encrypt = that.encrypt;
		encryptPassword = that.encryptPassword;
		m_strPassword = that.m_strPassword;
		m_eCipher = that.m_eCipher;
		if (that.filePass != null)
		{
			this.filePass = new byte[that.filePass.length];
			System.arraycopy(that.filePass, 0, this.filePass, 0, filePass.length);
		}
		this.cipher = (StreamCipher)that.cipher.clone();
	}

	public EncryptionBase(final CollationSpec collation, final int nFilePos,
		final byte[] filePassRecord, final int nStart, final int nLen, PasswordHandler handler)
		throws CellException, CorruptFileException
	{
		boolean bCompatibility = ((collation.getFormatLocale() & 0x3ff800) == 430080) ||
			((LocaleUtil.getDefault() & 0x3ff800) == 430080);

		int len;
		final int start;

		// Length selects the scheme: 6 means two leading bytes are skipped and the remaining 4 are
		// read as XOR data, 4 is XOR, 54 is RC4; any other length fails with code 45.
		if (nLen == 6)
		{
			start = nStart + 2;
			len = nLen - 2;
		}
		else if (nLen == 4 || nLen == 54)
		{
			start = nStart;
			len = nLen;
		}
		// other lengths are encryption we don't know how to decrypt
		else
			throw new CellException((short)45, "not support feature.");

		PasswordHandler.Password pw = null;

		filePass = null;
		switch (len)
		{
			case 4: // XOR obfuscation
			{
				m_eCipher = CIPHER_XOR;
				pw = new PasswordHandler.Password()
				{
					void verify(String strPassword) throws InvalidPassword
					{
						// Both stored values are little-endian 16-bit words, the key first and
						// then the password verifier; the typed password must reproduce both
						// before the key stream is built.
						short validationKey = (short)((filePassRecord[start + 0] & 0xff)
							| (filePassRecord[start + 1] & 0xff)<<8);
						short validationPassword = (short)((filePassRecord[start + 2] & 0xff)
							| (filePassRecord[start + 3] & 0xff)<<8);

						TextConverter converter = TextConverters.getTextConverter(collation);

						TextBuffer src = new TextBuffer(strPassword);
						byte[] passwordBytes = new byte[strPassword.length() * 2];
						int nCur = converter.fromUnicode(passwordBytes, src, 0, src.m_nLength);

						if (validationPassword != XorObfuscation.encryptPassword(passwordBytes, nCur, true) ||
							validationKey != XorObfuscation.getKey(passwordBytes, nCur)
						)
						{
							throw new InvalidPassword();
						}
						else
						{
							byte[] key = XorObfuscation.getKeyStream(validationKey, passwordBytes, nCur);
							cipher = new XorCipher(key, key.length);
							reKey();
						}
					}
				};

				break;
			}
			case 54: // RC4
			{
				if (bCompatibility)
					throw new CellException((short)70, "Encryption is unavailable.");

				m_eCipher = CIPHER_RC4;
				pw = new PasswordHandler.Password()
				{
					void verify(String strPassword) throws CellException
					{
						// RC4/MD5
						byte[] salt = new byte[16];
						byte[] encryptedVerifier = new byte[Md5Hasher.getArrayLen(16)];
						byte[] encryptedVerifierHash = new byte[16];

						// Record layout after the start: salt at offset 6, encrypted verifier at
						// 22, its encrypted MD5 at 38, 16 bytes each.
						System.arraycopy(filePassRecord, start + 6, salt, 0, 16);
						System.arraycopy(filePassRecord, start + 22, encryptedVerifier, 0, 16);
						System.arraycopy(filePassRecord, start + 38, encryptedVerifierHash, 0, 16);

						// hash the password
						byte[] passwordBytes = new byte[Md5Hasher.getArrayLen(strPassword.length() * 2)];
						// Each char is stored low byte first, so the MD5 input is the password as
						// UTF-16LE.
						for (int i = 0; i < strPassword.length(); i++)
						{
							char c = strPassword.charAt(i);

							passwordBytes[i * 2 + 0] = (byte)c;
							passwordBytes[i * 2 + 1] = (byte)(c>>8);
						}

						byte[] hash = hasher.getMD5(null, passwordBytes, strPassword.length() * 2);

						// repeat 5 bytes of the hash and the salt 16 times
						byte[] hashes = new byte[Md5Hasher.getArrayLen(336)];
						// Each pass writes 5 hash bytes and 16 salt bytes and advances 21 in all,
						// so 16 passes fill 336 bytes at offsets 0, 21, up to 315.
						for (int offset = 0; offset < 336; offset += 16)
						{
							System.arraycopy(hash, 0, hashes, offset, 5);
							offset += 5;
							System.arraycopy(salt, 0, hashes, offset, 16);
						}

						hasher.getMD5(key, hashes, 336);

						// set up the RC4 key
						System.arraycopy(key, 0, keyState, 0, 5);
						// clear the block number bytes
						for (int i = 5; i < 9; i++)
							keyState[i] = 0;

						// ok, now let's validate the password
						cipher = new Rc4Cipher();
						blockIndex = 0;
						reKey();
						// Decrypting the 16-byte verifier and its 16-byte hash uses up 32 bytes of
						// block 0; the password is right only when the MD5 of the decrypted
						// verifier equals the decrypted hash.
						decrypt(encryptedVerifier, 0, 16);
						decrypt(encryptedVerifierHash, 0, encryptedVerifierHash.length);

						byte[] decryptedVerifier = hasher.getMD5(null, encryptedVerifier, 16);

						boolean valid = true;
						for (int i = 0; i < encryptedVerifierHash.length; i++)
							valid &= encryptedVerifierHash[i] == decryptedVerifier[i];

						if (!valid)
							throw new CellException((short)1, "Access denied.");

						// Together with the 32 bytes already used, this brings the key stream to
						// position nFilePos + nLen.
						cycle(nFilePos + nLen - 32);
					}
				};
				break;
			}
			default:
				throw new CellException((short)45, "not support feature.");
		}

		try
		{
			// The fixed string is tried first; only if that fails with a CellException is the
			// handler asked, and a null password left after that aborts with code 64.
			pw.submitPassword("VelvetSweatshop");
		}
		catch (CellException ce)
		{
			handler.requestPassword("", pw);
			if (pw.getPassword() == null)
				throw new CellException((short)64, "Invalid password.");
		}
		m_strPassword = pw.getPassword();
	}

	public EncryptionBase(CollationSpec collation, int nBiffcode,
		short eCipher, int nFilePos, String passwordString)
	{
		boolean bCompatibility = ((collation.getFormatLocale() & 0x3ff800) == 430080) ||
			((LocaleUtil.getDefault() & 0x3ff800) == 430080);

		// nBiffcode below 8 and the compatibility locales get XOR; an eCipher of 0 then picks RC4
		// for nBiffcode 8 or more and XOR otherwise.
		if (bCompatibility || nBiffcode < 8)
			m_eCipher = CIPHER_XOR;
		else
			m_eCipher = eCipher;
		if (m_eCipher == 0x0000)
			m_eCipher = nBiffcode >= 8 ? CIPHER_RC4 : CIPHER_XOR;

		switch (m_eCipher)
		{
			case CIPHER_XOR: // XOR obfuscation
				{
					TextConverter converter = TextConverters.getTextConverter(collation);

					TextBuffer src = new TextBuffer(passwordString);
					byte[] passwordBytes = new byte[passwordString.length() * 2];
					int nCur = converter.fromUnicode(passwordBytes, src, 0, src.m_nLength);

					short encryptedPassword = XorObfuscation.encryptPassword(passwordBytes, nCur, true);
					short key = XorObfuscation.getKey(passwordBytes, nCur);

					int i = 0;
					// filePass becomes 6 bytes (two zeros, key, verifier) for nBiffcode 8 or more,
					// else 4 bytes, each word written low byte first.
					if (nBiffcode >= 8)
					{
						// BIFF8 headers have 2 extra bytes (always zero)
						filePass = new byte[6];
						filePass[i++] = 0;
						filePass[i++] = 0;
					}
					else
						filePass = new byte[4];

					filePass[i++] = (byte)key;
					filePass[i++] = (byte)(key >>> 8);

					filePass[i++] = (byte)encryptedPassword;
					filePass[i++] = (byte)(encryptedPassword >>> 8);

					byte[] k = XorObfuscation.getKeyStream(key, passwordBytes, nCur);
					cipher = new XorCipher(k, k.length);
					reKey();
					break;
				}
			case CIPHER_RC4: // RC4/MD5
				{
					cipher = new Rc4Cipher();

					filePass = new byte[54];
					// header: three 16-bit values of 1
					filePass[0] = filePass[2] = filePass[4] = 1;
					filePass[1] = filePass[3] = filePass[5] = 0;

					// hash the password
					byte[] passwordBytes = new byte[Md5Hasher.getArrayLen(passwordString.length() * 2)];
					for (int i = 0; i < passwordString.length(); i++)
					{
						char c = passwordString.charAt(i);

						passwordBytes[i * 2 + 0] = (byte)c;
						passwordBytes[i * 2 + 1] = (byte)(c>>8);
					}

					// blankMD5 is a working buffer: it holds the password hash, then the verifier
					// (MD5 of that hash), then the verifier hash (MD5 of the verifier).
					byte[] blankMD5 = new byte[Md5Hasher.getArrayLen(16)];
					byte[] hash = hasher.getMD5(null, passwordBytes, passwordString.length() * 2);
					System.arraycopy(hash, 0, blankMD5, 0, 16);

					byte[] verifier = hasher.getMD5(null, blankMD5, 16);
					System.arraycopy(verifier, 0, blankMD5, 0, 16);

					byte[] verifierHash = hasher.getMD5(null, blankMD5, 16);
					System.arraycopy(verifierHash, 0, blankMD5, 0, 16);

					// mix in the current time
					{
						long t = new Date().getTime();

						// Overwriting bytes 12 to 15 with the low 32 bits of the current time in
						// milliseconds makes the salt, unhashed, differ between calls with the
						// same password.
						blankMD5[12] = (byte)t;
						blankMD5[13] = (byte)(t>>>8);
						blankMD5[14] = (byte)(t>>>16);
						blankMD5[15] = (byte)(t>>>24);
					}
					byte[] unhashed = hasher.getMD5(null, blankMD5, 16);

					// repeat 5 bytes of the password hash and the salt 16 times
					byte[] hashes = new byte[Md5Hasher.getArrayLen(336)];
					for (int offset = 0; offset < 336; offset += 16)
					{
						System.arraycopy(hash, 0, hashes, offset, 5);
						offset += 5;
						System.arraycopy(unhashed, 0, hashes, offset, 16);
					}

					hasher.getMD5(key, hashes, 336);

					// set up the RC4 key
					System.arraycopy(key, 0, keyState, 0, 5);
					// clear the block number bytes
					for (int i = 5; i < 9; i++)
						keyState[i] = 0;

					blockIndex = 0;
					reKey();
					// filePass ends up as header, salt at 6, verifier at 22 and verifier hash at
					// 38; only bytes 22 to 53 are encrypted, using the first 32 bytes of block 0,
					// the same bytes the reading constructor decrypts.
					System.arraycopy(unhashed, 0, filePass, 6, 16);
					System.arraycopy(verifier, 0, filePass, 22, 16);
					System.arraycopy(verifierHash, 0, filePass, 38, 16);
					encrypt(filePass, 22, filePass.length);
					cycle(nFilePos + filePass.length - 32);
					break;
				}
		}
		m_strPassword = passwordString;
	}

	//////////////////////////////////////////////////////////////
	// StreamCipher Implementation
	//////////////////////////////////////////////////////////////

	public int getFILEPASS(byte[] destination, int offset)
	{
		// Copies the whole record built by a constructor and returns its byte count.
		System.arraycopy(filePass, 0, destination, offset, filePass.length);

		return filePass.length;
	}

	public void init(byte[] key, int cipher)
	{
	}

	protected void reKey()
	{
		// For XOR only the block counter resets. For RC4 the block number is written little-endian
		// into keyState bytes 5 to 8 after the 5 key bytes, the MD5 of those 9 bytes becomes the
		// 16-byte cipher key, and blockIndex then names the next block.
		cycle =  0;
		switch (m_eCipher)
		{
			case CIPHER_RC4: // RC4/MD5
				keyState[5] = (byte)blockIndex;
				keyState[6] = (byte)(blockIndex>>>8);
				keyState[7] = (byte)(blockIndex>>>16);
				keyState[8] = (byte)(blockIndex>>>24);

				hasher.getMD5(cipherKey, keyState, 9);

				cipher.init(cipherKey, 16);

				blockIndex++;
		}
	}

	public void cycle(int amountToCycle)
	{
		// Example: with cycle at 1000, cycle(50) spends 24 bytes, rekeys, then spends 26, leaving
		// cycle at 26. An amount landing exactly on 1024 rekeys as well, so cycle stays below
		// 1024.
		while (cycle + amountToCycle >= 1024)
		{
			int c = 1024 - cycle;
			cipher.cycle(c);

			amountToCycle -= c;
			reKey();
		}
		cipher.cycle(amountToCycle);
		cycle +=amountToCycle;
	}

	public void seek(int filepos)
	{
	}

	public void nextRecord(int filepos, int nLength)
	{
		switch (m_eCipher)
		{
			case CIPHER_XOR:
				// XOR positions its key stream by file offset, at filepos + nLength + 4; RC4 only
				// skips 4 key stream bytes.
				cipher.seek(filepos + nLength + 4);
				break;
			case CIPHER_RC4:
				cycle(4);
				break;
		}
	}

	public void encrypt(byte[] buffer, int offset, int end)
	{
		// offset and end are array indexes, so c is the index where the current 1024-byte block
		// runs out. Example: cycle 1000, offset 0, end 100 encrypts 0 to 24, rekeys, then 24 to
		// 100, with cycle ending at 76.
		while (cycle + (end - offset) >= 1024)
		{
			int c = offset + (1024 - cycle);
			cipher.encrypt(buffer, offset, c);

			offset += (c - offset);
			reKey();
		}
		cipher.encrypt(buffer, offset, end);
		cycle += (end - offset);
	}

	public void decrypt(byte[] buffer, int offset, int end)
	{
		while (cycle + (end - offset) >= 1024)
		{
			int c = offset + (1024 - cycle);
			cipher.decrypt(buffer, offset, c);

			offset += (c - offset);
			reKey();
		}
		cipher.decrypt(buffer, offset, end);
		cycle += (end - offset);
	}

	public void reset()
	{
		blockIndex = 0;
		reKey();
	}

	public Copyable newInstance(CopyContext context)
	{
		return new EncryptionBase();
	}

	public Object clone()
	{
		return clone(new CopyContext());
	}

    protected static final short CIPHER_XOR = 1; // 0x0001
    protected static final short CIPHER_RC4 = 2; // 0x0002

	static byte[] scratch1 = new byte[16];
	static byte[] scratch2 = new byte[16];

	byte[] key = new byte[16];
	protected byte[] keyState = new byte[Md5Hasher.getArrayLen(9)];
	protected byte[] cipherKey = new byte[16];
	/**
	 * blockIndex is the number of the next RC4 block to key; cycle counts key stream bytes used in
	 * the current block, 0 to 1023.
	 */
	int blockIndex, cycle;
	boolean decrypt = false;
	boolean encrypt = false;
	boolean encryptPassword = false;

	public String m_strPassword;
	public short m_eCipher;
	byte[] filePass; // FILEPASS record data

	Md5Hasher hasher = new Md5Hasher();

	StreamCipher cipher;
}
