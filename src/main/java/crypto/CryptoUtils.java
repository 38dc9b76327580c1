package crypto;

import java.security.MessageDigest;

public class CryptoUtils {
	private static String dataSpaceInfoName = "DataSpaceInfo";
	private static String dataSpaceMapName = "DataSpaceMap";
	private static String dataSpacesName = "\u0006DataSpaces";
	private static String encryptedPackageName = "EncryptedPackage";
	private static String encryptionInfoName = "EncryptionInfo";
	private static String strongEncryptionDataSpaceName = "StrongEncryptionDataSpace";
	private static String strongEncryptionTransformName = "StrongEncryptionTransform";
	private static String transformInfoName = "TransformInfo";
	private static String primaryName = "\u0006Primary";
	private static String versionName = "Version";

	public static byte[] CombineArray(byte[] b1, byte[] b2) {
		int l1 = b1.length;
		int l2 = b2.length;
		byte[] out = new byte[l1 + l2];

		System.arraycopy(b1, 0, out, 0, l1);
		System.arraycopy(b2, 0, out, l1, l2);
		return out;
	}

	public static byte[] CreateKey(String password, byte[] salt, int keySizeBytes) {
		try {
			byte[] utf16pass = new byte[password.length() * 2];
			for (int i = 0; i < password.length(); i++) {
				char tempChar = password.charAt(i);
				utf16pass[i * 2] = (byte)tempChar;
				utf16pass[i * 2 + 1] = (byte)(tempChar >> 8);
			}

			byte[] saltAndPass = new byte[salt.length + utf16pass.length];
			System.arraycopy(salt, 0, saltAndPass, 0, salt.length);
			System.arraycopy(utf16pass, 0, saltAndPass, salt.length, utf16pass.length);


			MessageDigest m = MessageDigest.getInstance("SHA");
			byte[] hash = m.digest(saltAndPass);
			byte[] itr = new byte[4];
			byte[] loop = new byte[hash.length + itr.length];
			int spinCount = 50000;
			for (int i = 0; i < spinCount; i++) {
				itr = ByteUtil.GetBytes(i);
				System.arraycopy(itr, 0, loop, 0, itr.length);
				System.arraycopy(hash, 0, loop, itr.length, hash.length);
				hash = m.digest(loop);
			}


			itr = ByteUtil.GetBytes(0);
			System.arraycopy(hash, 0, loop, 0, hash.length);
			System.arraycopy(itr, 0, loop, hash.length, itr.length);
			hash = m.digest(loop);

			byte[] buffer = new byte[64];
			for (int i = 0; i < 64; i++) {
				buffer[i] = 0x36;
			}

			int hLength = hash.length;
			for (int i = 0; i < hLength; i++) {
				buffer[i] = (byte)(buffer[i] ^ hash[i]);
			}

			byte[] x1 = m.digest(buffer);
			for (int i = 0; i < 64; i++) {
				buffer[i] = 0x5C;
			}
			hLength = hash.length;
			for (int i = 0; i < hLength; i++) {
				buffer[i] = (byte)(buffer[i] ^ hash[i]);
			}

			// the first and second derivations are combined
			byte[] x2 = m.digest(buffer);
			byte[] x3 = CombineArray(x1, x2);
			byte[] retVal = new byte[keySizeBytes];
			System.arraycopy(x3, 0, retVal, 0, keySizeBytes);

			return retVal;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] EncryptDecrypt(byte[] data, boolean encrypt, int blocksize, AesCipher engine) {
		int length = data.length;
		byte[] iv = new byte[length];

		byte[] oBytes = new byte[blocksize];
		byte[] oBufferBytes = new byte[blocksize];
		int limit = length;
		for (int i = 0; i < limit; i += blocksize) {
			int arraySize = blocksize;
			if (limit - i < blocksize)
				arraySize = limit - i;

			System.arraycopy(data, i, oBytes, 0, arraySize);

			if (encrypt)
				engine.Cipher(oBytes, oBufferBytes);
			else
				engine.InvCipher(oBytes, oBufferBytes);

			System.arraycopy(oBufferBytes, 0, iv, i, arraySize);
		}
		return iv;
	}
}
