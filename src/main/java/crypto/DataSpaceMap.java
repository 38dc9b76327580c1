/*
 * Reads and writes the data space map stream: a length-and-count header, then that many entries,
 * each of which reads or writes itself, its own length included.
 */
package crypto;

import io.RandomAccessOutput;
import storage.StorageInputStream;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The DataSpaceMap stream (MS-OFFCRYPTO 2.1.5): an 8-byte header (length, entry count), then the
 * entries.
 */
public class DataSpaceMap {
	private ArrayList<DataSpaceMapEntry> m_entries = new ArrayList<>();

	public DataSpaceMap() {
	}

	public DataSpaceMap(StorageInputStream reader) throws IOException {
		byte[] buf = new byte[4];
		int headerLength = BinaryIo.ReadInt32(reader, buf);
		int count = BinaryIo.ReadInt32(reader, buf);
		// Skips any header bytes beyond the two fields read, landing on the first entry.
		reader.seek(headerLength);
		for (int i = 0; i < count; i++) {
			m_entries.add(new DataSpaceMapEntry(reader));
		}
	}

	public void Serialize(RandomAccessOutput writer) throws IOException {
		// The header is always written as 8 bytes, whatever length was read.
		BinaryIo.WriteInt32(writer, 8);
		BinaryIo.WriteInt32(writer, m_entries.size());
		for (DataSpaceMapEntry entry : m_entries) {
			entry.Serialize(writer);
		}
	}

	public ArrayList<DataSpaceMapEntry> getMapEntries() {
		return m_entries;
	}
}
