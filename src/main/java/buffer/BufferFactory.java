package buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Makes the byte buffers of drawing records, in their little-endian order.
 */
public final class BufferFactory
{
	private BufferFactory()
	{
	}

	public static ByteBuffer allocate(int size)
	{
		// ByteBuffer is big-endian by default. Without this order, the multi-byte values of the
		// records would be byte-reversed.
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}
}
