package text.collation;

import java.util.HashMap;

/**
 * A table of resources by type and id (strings, image and cursor data). The product's own
 * resources are not shipped, so a table holds only what is put into it.
 */
public class ResourceTable
{
	private final HashMap<Long, String> m_data = new HashMap<Long, String>();

	private static Long key(short type, int id)
	{
		// The type goes in the high 32 bits and the id in the low 32. The mask stops a negative id
		// from sign-extending over the type: type 6 with id -1 gives 0x6FFFFFFFF.
		return ((long)type << 32) | (id & 0xFFFFFFFFL);
	}

	/**
	 * The resource of that type and id, or null when the table has none.
	 */
	public synchronized String getResourceData(short type, int id)
	{
		return m_data.get(key(type, id));
	}

	public String getString(int id)
	{
		// Strings are stored under type 6.
		return getResourceData((short)6, id);
	}

	public byte[] getImageData(int id)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public static byte[] getImageData(String resource, int offset)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
