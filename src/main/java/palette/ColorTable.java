package palette;

import java.util.Arrays;

/**
 * A table of ARGB colors, in the order they were added or sorted by value for quick finding,
 * with how often each was added when frequencies are counted.
 */
public class ColorTable
{
	private int[] m_colors = new int[16];
	private int[] m_freq = new int[16];
	private int m_nSize;
	private boolean m_bSorted;
	private final boolean m_bDuplicates, m_bCount;

	/**
	 * A table of the given colors (may be null); sorted tables find by binary search, bDuplicates
	 * lets add append a color that is there already, bCount counts how often each is added.
	 */
	public ColorTable(int[] colors, boolean bSorted, boolean bDuplicates, boolean bCount)
	{
		m_bDuplicates = bDuplicates;
		m_bCount = bCount;
		if (colors != null)
			for (int c : colors)
				add(c);
		setSorted(bSorted);
	}

	/** Adds the color, or counts it again when it is there; returns its index. */
	public int add(int color)
	{
		int i = m_bDuplicates ? -1 : find(color);
		if (i >= 0)
		{
			if (m_bCount)
				m_freq[i]++;
			return i;
		}
		if (m_nSize == m_colors.length)
		{
			m_colors = Arrays.copyOf(m_colors, m_nSize * 2);
			m_freq = Arrays.copyOf(m_freq, m_nSize * 2);
		}
		i = m_nSize;
		if (m_bSorted)
		{
			i = -Arrays.binarySearch(m_colors, 0, m_nSize, color) - 1;
			if (i < 0)
				i = -i - 1;
			System.arraycopy(m_colors, i, m_colors, i + 1, m_nSize - i);
			System.arraycopy(m_freq, i, m_freq, i + 1, m_nSize - i);
		}
		m_colors[i] = color;
		m_freq[i] = 1;
		m_nSize++;
		return i;
	}

	/** The index of the color, -1 when it is not there. */
	public int find(int color)
	{
		if (m_bSorted)
		{
			int i = Arrays.binarySearch(m_colors, 0, m_nSize, color);
			return i >= 0 ? i : -1;
		}
		for (int i = 0; i < m_nSize; i++)
			if (m_colors[i] == color)
				return i;
		return -1;
	}

	public int get(int index)
	{
		return m_colors[index];
	}

	/** Replaces the color at index; the table must not be sorted. */
	public void put(int index, int color)
	{
		m_colors[index] = color;
	}

	public int getSize()
	{
		return m_nSize;
	}

	public int[] getArray()
	{
		return Arrays.copyOf(m_colors, m_nSize);
	}

	public void shrink()
	{
		m_colors = Arrays.copyOf(m_colors, Math.max(m_nSize, 1));
		m_freq = Arrays.copyOf(m_freq, Math.max(m_nSize, 1));
	}

	/** Turning sorting on sorts the colors (with their counts) by value. */
	public void setSorted(boolean bSorted)
	{
		if (bSorted && !m_bSorted)
		{
			long[] pairs = new long[m_nSize];
			for (int i = 0; i < m_nSize; i++)
				pairs[i] = (long)m_colors[i] << 32 | (m_freq[i] & 0xffffffffL);
			Arrays.sort(pairs);
			for (int i = 0; i < m_nSize; i++)
			{
				m_colors[i] = (int)(pairs[i] >> 32);
				m_freq[i] = (int)pairs[i];
			}
		}
		m_bSorted = bSorted;
	}

	public void removePos(int index)
	{
		System.arraycopy(m_colors, index + 1, m_colors, index, m_nSize - index - 1);
		System.arraycopy(m_freq, index + 1, m_freq, index, m_nSize - index - 1);
		m_nSize--;
	}

	public int getFrequency(int index)
	{
		return m_freq[index];
	}

	public void setFrequency(int index, int freq)
	{
		m_freq[index] = freq;
	}

	public void increaseFrequency(int index)
	{
		m_freq[index]++;
	}
}
