package storage;

import io.RandomAccessOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * One storage (directory) of a compound file, over a POIFS directory. The mode arguments are the
 * COM access flags of the callers (16 read, 18 read/write); POIFS keeps no access modes, so they
 * are not checked. Releasing the root storage of a new file writes the file to its target.
 */
public class Storage {
	private final DirectoryEntry m_dir;
	private final POIFSFileSystem m_fs;
	private final RandomAccessOutput m_target;

	public Storage(DirectoryEntry dir, POIFSFileSystem fs, RandomAccessOutput target) {
		m_dir = dir;
		m_fs = fs;
		m_target = target;
	}

	public String[] getElementNames() {
		return m_dir.getEntryNames().toArray(new String[0]);
	}

	public StorageInputStream openStream(String name, int mode) throws IOException {
		// The document is read whole into memory and its POIFS stream closed; the name must be a
		// document, else the cast fails.
		try (DocumentInputStream in = new DocumentInputStream((DocumentEntry) m_dir.getEntry(name))) {
			return new StorageInputStream(in.readAllBytes());
		}
	}

	public Storage openStorage(String name, int mode) throws IOException {
		// A sub-storage has no file system or target, so releasing it does nothing; only the root
		// writes the file.
		return new Storage((DirectoryEntry) m_dir.getEntry(name), null, null);
	}

	public Storage createStorage(String name, int mode) throws IOException {
		return new Storage(m_dir.createDirectory(name), null, null);
	}

	/**
	 * The stream is kept in memory and becomes a document of this storage when it is released.
	 */
	public RandomAccessOutput createStream(String name, int mode) {
		return new RandomAccessOutput() {
			// The stream starts with 256 bytes and doubles as it grows.
			private byte[] m_data = new byte[256];
			private int m_size;
			private int m_pos;

			public void write(byte[] buffer, int off, int len) {
				if (m_pos + len > m_data.length) {
					m_data = Arrays.copyOf(m_data, Math.max(m_data.length * 2, m_pos + len));
				}
				System.arraycopy(buffer, off, m_data, m_pos, len);
				m_pos += len;
				// The size is the furthest position written; seeking back and writing again never
				// shrinks it.
				m_size = Math.max(m_size, m_pos);
			}

			public long getPosition() {
				return m_pos;
			}

			public void seek(long pos) {
				m_pos = (int) pos;
			}

			public void release() throws IOException {
				// The document exists only after release, and holds the first m_size bytes, not
				// the spare capacity.
				m_dir.createDocument(name, new ByteArrayInputStream(m_data, 0, m_size));
			}
		};
	}

	public void release() throws IOException {
		// Sub-storages return here.
		if (m_fs == null) {
			return;
		}
		if (m_target != null) {
			// The whole file is built in memory and handed to the target in one write.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			m_fs.writeFilesystem(out);
			m_target.write(out.toByteArray(), 0, out.size());
		}
		// The file system is closed even when there is no target to write to.
		m_fs.close();
	}
}
