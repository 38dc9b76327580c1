package crypto;

import storage.StorageInputStream;
import storage.Storage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandardDecryptor {

	public byte[] m_arrKey;
	public EncryptionInfo m_info;
	public Storage m_storage;
	private int blockSize = 16;
	private DataSpaceMap dataSpaceMap;

	public boolean CheckPassword(String password) {
		m_arrKey = verifyPassword(password, m_info.m_verifier);
		return (m_arrKey != null);
	}

	private static byte[] decryptWithKey(byte[] data, byte[] key) {
		AesCipher cipher = new AesCipher(AesCipher.Bits128, key);
		return CryptoUtils.EncryptDecrypt(data, false, key.length, cipher);
	}

	public void Initialize(Storage cfs) throws IOException {
		m_storage = cfs;

		List<String> lEntryNames = Arrays.asList(m_storage.getElementNames());

		StorageInputStream stream = m_storage.openStream("EncryptionInfo", 16);
		if (stream != null) {
			m_info = new EncryptionInfo(stream);
			stream.release();
		}
		
		
		if (lEntryNames.contains("\u0006DataSpaces")) {
			Storage dataspaces = m_storage.openStorage("\u0006DataSpaces", 16);
			if (dataspaces != null) {
				readDataSpaceMap(dataspaces);
				readTransformInfo(dataspaces);
				dataspaces.release();
			}
		}
	}


	private void readDataSpaceMap(Storage dataspaces) throws IOException {
		StorageInputStream stream = dataspaces.openStream("DataSpaceMap", 16);
		if (stream != null) {
			dataSpaceMap = new DataSpaceMap(stream);
			stream.release();
		}
	}

	private void readTransformInfo(Storage dataspaces) throws IOException {
		ArrayList<DataSpaceMapEntry> lMapEntries = dataSpaceMap.getMapEntries();
	
		if (lMapEntries.size() != 1) {
			throw new IOException();
		}
		String dataSpaceName = lMapEntries.get(0).getDataSpaceName();
		DataSpaceDefinition dataSpaceDefinition = null;

		Storage oDS = dataspaces.openStorage("DataSpaceInfo", 16);
		StorageInputStream stream = oDS.openStream(dataSpaceName, 16);
		dataSpaceDefinition = new DataSpaceDefinition(stream);
		stream.release();
		oDS.release();

		ArrayList<String> refs = dataSpaceDefinition.getTransformRefs();
		if (refs.size() != 1) {
			throw new IOException();
		}

		String transformRef = refs.get(0);
		Storage oTS = dataspaces.openStorage("TransformInfo", 16);
		Storage oT = oTS.openStorage(transformRef, 16);
		readPrimary(oT);
		oT.release();
		oTS.release();
	}


	private void readPrimary(Storage oT) throws IOException {
		StorageInputStream stream = oT.openStream("\u0006Primary", 16);
		
		// the stream is parsed, but the transform and provider data are not kept
		new TransformInfo(stream);
		new ProviderInfo(stream);
		stream.release();
	}

//-----------------------------------------------------------------------------------------------
	private byte[] verifyPassword(String pwd, EncryptionVerifier verifier) {
		byte[] secret = CryptoUtils.CreateKey(pwd, verifier.getSalt(), 16);

		byte[] verifierData = decryptWithKey(verifier.getEncryptedVerifier(), secret);
		byte[] verifierHash = decryptWithKey(verifier.getEncryptedVerifierHash(), secret);
		try {
			MessageDigest m = MessageDigest.getInstance("SHA");
			verifierData = m.digest(verifierData);
			if (!CompareArrays(verifierData, 0, verifierHash, 0, verifierData.length)) {
				secret = null;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return secret;
	}


	public static boolean CompareArrays(byte[] array1, int offset1, byte[] array2, int offset2, int length) {
		boolean equal = true;
		int index = 0;
		for (; equal && index < length && offset1 < array1.length && offset2 < array2.length; offset1++, offset2++, index++) {
			equal = array1[offset1] == array2[offset2];
		}
		return equal && index == length && index != 0;
	}
	public static boolean CompareArrays(byte[] value, byte[] other) {
		if (value == null && other == null) {
			return true;
		}

		if (value == null || other == null) {
			return false;
		}

		int ll1 = value.length;
		int ll2 = other.length;
		if (ll1 != ll2) {
			return false;
		}

		if (ll1 == 0 && ll2 == 0) {
			return true;
		} else {
			return CompareArrays(value, 0, other, 0, value.length);
		}
	}



	public ByteArrayOutputStream Decrypt() throws IOException {
		if (m_arrKey == null) {
			throw new IOException("Incorrect password.");
		}
		ByteArrayOutputStream mem = new ByteArrayOutputStream();
		Storage cfs = m_storage;
		
		StorageInputStream s = cfs.openStream("EncryptedPackage", 16);
		byte[] size = new byte[8];
		s.read(size, 0, 8);

		
		int total = ByteUtil.ToInt32(size, 0);
		if (total < 0 || total > s.length() - 8) {
			s.release();
			throw new IOException("Not a valid encrypted file.");
		}
		int padded = total;
		int pad = total % blockSize;
		if (pad > 0) {
			padded += blockSize - pad;
		}
		byte[] encData = new byte[padded];

		s.read(encData, 0, encData.length);

	
		AesCipher engine = new AesCipher(AesCipher.Bits128, m_arrKey);

		byte[] decData = CryptoUtils.EncryptDecrypt(encData, false, m_arrKey.length, engine);
		mem.write(decData, 0, total);

		s.release();
		return mem;
	}
}
