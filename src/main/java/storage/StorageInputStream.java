package storage;

/**
 * Byte input with a position that can be moved: reads take bytes from the position on, and
 * release lets go of the bytes.
 */
public class StorageInputStream {
	protected byte[] m_data;
	protected int m_pos;

	public StorageInputStream(byte[] data) {
		m_data = data;
	}

	/**
	 * Copies up to len bytes into buffer at off and returns how many, or -1 at the end.
	 */
	public int read(byte[] buffer, int off, int len) {
		int n = Math.min(len, m_data.length - m_pos);
		if (n <= 0) {
			// A read of zero bytes gives 0 even at the end, as with InputStream.
			return len == 0 ? 0 : -1;
		}
		System.arraycopy(m_data, m_pos, buffer, off, n);
		m_pos += n;
		return n;
	}

	public void seek(long pos) {
		// The position never passes the end, e.g. seek(50) on 10 bytes gives 10.
		m_pos = (int) Math.min(pos, m_data.length);
	}

	public long getPosition() {
		return m_pos;
	}

	public long length() {
		return m_data.length;
	}

	public void release() {
		// After release, reads give -1 and the length is 0.
		m_data = new byte[0];
		m_pos = 0;
	}
}
