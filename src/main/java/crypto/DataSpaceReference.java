package crypto;

import io.RandomAccessOutput;
import storage.StorageInputStream;

import java.io.IOException;

/**
 * One reference component of a data space map entry (MS-OFFCRYPTO 2.1.6.1): the type (0 stream,
 * 1 storage) and the name of the stream or storage.
 */
public class DataSpaceReference {
	private int m_type;
	private String m_name;

	public DataSpaceReference(int type, String name) {
		m_type = type;
		m_name = name;
	}

	public DataSpaceReference(StorageInputStream reader) throws IOException {
		// Read in the same order Serialize writes them: type, then name.
		m_type = BinaryIo.ReadInt32(reader, new byte[4]);
		m_name = BinaryIo.ReadUnicodeStringP4(reader);
	}

	public void Serialize(RandomAccessOutput writer) throws IOException {
		BinaryIo.WriteInt32(writer, m_type);
		BinaryIo.WriteUnicodeStringP4(writer, m_name);
	}
}
