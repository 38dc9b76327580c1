package crypto;

import storage.StorageInputStream;
import storage.Storage;
import io.RandomAccessOutput;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class StandardEncryptor {
	private static int ALG_ID = 0x660e;
	private static int algorithmIdHash = 0x8004;
	private static String CSP_NAME = "Microsoft Enhanced RSA and AES Cryptographic Provider (Prototype)";
	private static int FLAGS = 0x24;
	private static int KEY_BYTES = 16;
	private static int PROVIDER_TYPE = 24;
	private static int VERSION_INFO = 0x20003;

	private byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		int sampleCount = 256;
		SecureRandom rand = new SecureRandom();
		for (int j = 0; j < length; j++)
			bytes[j] = (byte)rand.nextInt(sampleCount);
		return bytes;
	}

	private byte[] encryptWithKey(byte[] data, byte[] key) {
		AesCipher cipher = new AesCipher(AesCipher.Bits128, key);
		return CryptoUtils.EncryptDecrypt(data, true, key.length, cipher);
	}

	public void Encrypt(StorageInputStream plainData, String pwd, Storage cfs) throws IOException {
		byte[] secretKey = writeEncryptionInfo(cfs, pwd);
		writeDataSpaces(cfs);

		RandomAccessOutput s = cfs.createStream("EncryptedPackage", 18);

		s.write(ByteUtil.GetBytes(plainData.length()), 0, 8);

		writeEncrypted(plainData, secretKey, s);
		s.release();
	}

	private void writeEncrypted(StorageInputStream plainData, byte[] secretKey, RandomAccessOutput s) throws IOException {
	
		AesCipher aesCipher = new AesCipher(AesCipher.Bits128, secretKey);

		byte[] plainBytes = new byte[16];
		byte[] ivBytes = new byte[16];
		while (plainData.read(plainBytes, 0, 16) > 0) {
			aesCipher.Cipher(plainBytes, ivBytes);
			s.write(ivBytes, 0, 16);
		}
	}

	private void writeDataSpaces(Storage root) throws IOException {

		if (root == null) {
			throw new IOException("root");
		}

		Storage dataspaces = root.createStorage("\u0006DataSpaces", 18);
		writeDataSpaceInfo(dataspaces);
		writeTransformInfo(dataspaces);
		writeVersion(dataspaces);
		writeDataSpaceMap(dataspaces);
		dataspaces.release();
	}

	private byte[] writeEncryptionInfo(Storage root, String pwd) throws IOException {
		byte[] salt = randomBytes(16);
		byte[] passwordHash = CryptoUtils.CreateKey(pwd, salt, 16);

		byte[] verifierBytes = randomBytes(16);

		RandomAccessOutput s = root.createStream("EncryptionInfo", 18);
		try {
			EncryptionInfo info = new EncryptionInfo();
			info.m_iVersionInfo = (0x20003);
			info.m_iFlags = (FLAGS);

			EncryptionHeader head = info.m_header;
			head.setFlags(FLAGS);
			head.setAlgorithmId(ALG_ID);
			head.setAlgorithmIdHash(algorithmIdHash);
			head.setKeySize(KEY_BYTES * 8);
			head.setProviderType(PROVIDER_TYPE);
			head.setReserved1(0);
			head.setReserved2(0);
			head.setCSPName(CSP_NAME);

			EncryptionVerifier verifier = info.m_verifier;
			verifier.setSalt(salt);

			verifier.setEncryptedVerifier(encryptWithKey(verifierBytes, passwordHash));

			MessageDigest m = MessageDigest.getInstance("SHA");
			byte[] verifierHash = m.digest(verifierBytes);
			int overflow = verifierHash.length % 16;
			verifier.setVerifierHashSize(verifierHash.length);

			if (overflow != 0) {
				verifierHash = CryptoUtils.CombineArray(verifierHash, new byte[16 - overflow]);
			}

			verifier.setEncryptedVerifierHash(encryptWithKey(verifierHash, passwordHash));
			info.Serialize(s);
		} catch (Exception e) {
			s.release();
			throw new IOException(e);
		}
		s.release();

		return passwordHash;
	}



	private void writeDataSpaceInfo(Storage dataspaces) throws IOException {
		Storage m = dataspaces.createStorage("DataSpaceInfo", 18);
		RandomAccessOutput s = m.createStream("StrongEncryptionDataSpace", 18);
		DataSpaceDefinition def = new DataSpaceDefinition();
		def.getTransformRefs().add("StrongEncryptionTransform");
		def.Serialize(s);
		s.release();
		m.release();
	}


	private void writeDataSpaceMap(Storage dataSpaces) throws IOException {
		if (dataSpaces == null) {
			throw new IOException("dataSpaces");
		}
		DataSpaceMap map = new DataSpaceMap();

		DataSpaceMapEntry entry = new DataSpaceMapEntry();
		DataSpaceReference reference = new DataSpaceReference(0, "EncryptedPackage");
		map.getMapEntries().add(entry);
		entry.getComponents().add(reference);

		entry.setDataSpaceName("StrongEncryptionDataSpace");
		RandomAccessOutput s = dataSpaces.createStream("DataSpaceMap", 18);
		map.Serialize(s);
		s.release();
	}


	private void writeTransformInfo(Storage dataSpaces) throws IOException {
		Storage transformStorage = dataSpaces.createStorage("TransformInfo", 18);
		Storage m = transformStorage.createStorage("StrongEncryptionTransform", 18);

		RandomAccessOutput s = m.createStream("\u0006Primary", 18);
		TransformInfo transformInfo = new TransformInfo();
		transformInfo.setTransformType(1);
		transformInfo.setTransformId("{FF9A3F03-56EF-4613-BDD5-5A41C1D07246}");
		transformInfo.setTransformName("Microsoft.Container.EncryptionTransform");
		transformInfo.setReaderVersion(1);
		transformInfo.setUpdaterVersion(1);
		transformInfo.setWriterVersion(1);

		transformInfo.Serialize(s);
		ProviderInfo provider = new ProviderInfo();
		provider.setName("AES128");
		provider.Serialize(s);
		s.release();
		m.release();
		transformStorage.release();
	}

	private void writeVersion(Storage dataSpaces) throws IOException {
		if (dataSpaces == null) {
			throw new IOException("dataSpaces");
		}

		RandomAccessOutput s = dataSpaces.createStream("Version", 18);
		new VersionInfo().Serialize(s);
		s.release();
	}
}
