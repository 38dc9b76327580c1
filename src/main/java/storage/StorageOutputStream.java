package storage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A caller's output stream as a storage sink: bytes written go straight to it, release flushes it.
 */
public class StorageOutputStream {
	private final OutputStream m_out;
	private long m_nWritten;

	public StorageOutputStream(OutputStream out) {
		m_out = out;
	}

	public void write(byte[] buffer, int off, int len) throws IOException {
		m_out.write(buffer, off, len);
		// The count grows only after the write succeeds.
		m_nWritten += len;
	}

	/** The count of bytes written so far. */
	public long getPosition() {
		return m_nWritten;
	}

	public void release() throws IOException {
		// The stream is flushed but not closed; the caller keeps it.
		m_out.flush();
	}
}
