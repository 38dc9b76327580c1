package crypto;

import io.RandomAccessOutput;
import storage.StorageInputStream;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One entry of the data space map (MS-OFFCRYPTO 2.1.6): its length, the components it covers and
 * the name of their data space.
 */
public class DataSpaceMapEntry {
	private ArrayList<DataSpaceReference> m_components = new ArrayList<>();
	private String m_dataSpaceName;

	public DataSpaceMapEntry() {
	}

	public DataSpaceMapEntry(StorageInputStream reader) throws IOException {
		byte[] buf = new byte[4];
		long start = reader.getPosition();
		int length = BinaryIo.ReadInt32(reader, buf);
		int count = BinaryIo.ReadInt32(reader, buf);
		for (int i = 0; i < count; i++) {
			m_components.add(new DataSpaceReference(reader));
		}
		m_dataSpaceName = BinaryIo.ReadUnicodeStringP4(reader);
		// Moves to the end of the entry by its length, skipping any bytes left after the name.
		reader.seek(start + length);
	}

	/**
	 * The length counts the whole entry, its own field included.
	 */
	public void Serialize(RandomAccessOutput writer) throws IOException {
		long start = writer.getPosition();
		// A placeholder, overwritten below once the entry's size is known.
		BinaryIo.WriteInt32(writer, 0);
		BinaryIo.WriteInt32(writer, m_components.size());
		for (DataSpaceReference component : m_components) {
			component.Serialize(writer);
		}
		BinaryIo.WriteUnicodeStringP4(writer, m_dataSpaceName);
		long end = writer.getPosition();
		writer.seek(start);
		// The length is written back at the start of the entry. Example: 60 bytes written from
		// position 100 gives 60 at offset 100, and the writer returns to 160.
		BinaryIo.WriteInt32(writer, (int) (end - start));
		writer.seek(end);
	}

	public ArrayList<DataSpaceReference> getComponents() {
		return m_components;
	}

	public String getDataSpaceName() {
		return m_dataSpaceName;
	}

	public void setDataSpaceName(String name) {
		m_dataSpaceName = name;
	}
}
