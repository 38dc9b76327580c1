package crypto;

import io.RandomAccessOutput;
import storage.StorageInputStream;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A stream of the DataSpaceInfo storage (MS-OFFCRYPTO 2.1.7): an 8-byte header (length, count),
 * then the names of the transforms that make up the data space.
 */
public class DataSpaceDefinition {
	private ArrayList<String> m_transformRefs = new ArrayList<>();

	public DataSpaceDefinition() {
	}

	public DataSpaceDefinition(StorageInputStream reader) throws IOException {
		byte[] buf = new byte[4];
		int headerLength = BinaryIo.ReadInt32(reader, buf);
		int count = BinaryIo.ReadInt32(reader, buf);
		// Seeks to the offset the header gives, so any header bytes past the 8 read here are
		// skipped.
		reader.seek(headerLength);
		for (int i = 0; i < count; i++) {
			m_transformRefs.add(BinaryIo.ReadUnicodeStringP4(reader));
		}
	}

	public void Serialize(RandomAccessOutput writer) throws IOException {
		// The header written is always 8 bytes: just the length and count fields.
		BinaryIo.WriteInt32(writer, 8);
		BinaryIo.WriteInt32(writer, m_transformRefs.size());
		for (String ref : m_transformRefs) {
			BinaryIo.WriteUnicodeStringP4(writer, ref);
		}
	}

	public ArrayList<String> getTransformRefs() {
		return m_transformRefs;
	}
}
