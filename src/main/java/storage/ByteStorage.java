package storage;

import io.RandomAccessOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * Bytes held in memory that can be read and written at a position. A storage made over a sink
 * hands its bytes to the sink when it is released.
 */
public class ByteStorage extends StorageInputStream implements RandomAccessOutput {
	private int m_length;
	private final StorageOutputStream m_sink;

	public ByteStorage(byte[] data) {
		super(data);
		m_length = data.length;
		m_sink = null;
	}

	public ByteStorage(InputStream in) throws IOException {
		this(in.readAllBytes());
	}

	public ByteStorage(StorageOutputStream sink) {
		// A storage over a sink starts empty with length 0 and grows as it is written.
		super(new byte[0]);
		m_sink = sink;
	}

	@Override
	public int read(byte[] buffer, int off, int len) {
		if (len > 0 && m_pos >= m_length)
			return -1;
		// Reads stop at m_length, not at the end of the array, which can be larger after growth.
		return super.read(buffer, off, Math.min(len, Math.max(0, m_length - m_pos)));
	}

	@Override
	public long length() {
		return m_length;
	}

	@Override
	public void seek(long pos) {
		// The position may go past the length; a write there fills the gap with zeros and extends
		// the length.
		m_pos = (int) pos;
	}

	public void write(byte[] buffer, int off, int len) {
		if (m_pos + len > m_data.length)
			m_data = Arrays.copyOf(m_data, Math.max(m_pos + len, m_data.length * 2));
		System.arraycopy(buffer, off, m_data, m_pos, len);
		m_pos += len;
		m_length = Math.max(m_length, m_pos);
	}

	// The bytes held so far.
	public byte[] toByteArray() {
		return Arrays.copyOf(m_data, m_length);
	}

	@Override
	public void release() {
		if (m_sink != null) {
			try {
				// Only the held bytes go to the sink, before the base lets go of them.
				m_sink.write(m_data, 0, m_length);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		super.release();
		// This comes after the base has dropped the bytes, so later reads see an empty storage.
		m_length = 0;
	}
}
