/*
 * Wraps a little-endian ByteBuffer that starts at 256 bytes and forwards position, limit, mark and
 * writes to it; only limit can swap in a larger buffer.
 */
package buffer;

import java.nio.ByteBuffer;

/**
 * A little-endian output buffer whose limit may be raised past its capacity: it then grows.
 */
public class OutputBuffer
{
	private ByteBuffer m_buf = BufferFactory.allocate(256);

	public int position()
	{
		return m_buf.position();
	}

	public void position(int pos)
	{
		m_buf.position(pos);
	}

	public int limit()
	{
		return m_buf.limit();
	}

	public void limit(int limit)
	{
		if (limit > m_buf.capacity())
		{
			// Capacity at least doubles: from 256, limit(300) allocates max(300, 512) = 512 bytes.
			ByteBuffer grown = BufferFactory.allocate(Math.max(limit, m_buf.capacity() * 2));
			int pos = m_buf.position();
			// clear sets the position to 0 and the limit to capacity, so put copies every old
			// byte, written or not; the old position is restored afterwards.
			m_buf.clear();
			grown.put(m_buf);
			grown.position(pos);
			m_buf = grown;
		}
		m_buf.limit(limit);
	}

	public void putShort(short value)
	{
		m_buf.putShort(value);
	}

	public void putInt(int value)
	{
		m_buf.putInt(value);
	}

	public void put(ByteBuffer src)
	{
		m_buf.put(src);
	}

	public void mark()
	{
		m_buf.mark();
	}

	public void reset()
	{
		m_buf.reset();
	}
}
