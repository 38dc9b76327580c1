package pivot;

/**
 * The records of a pivot cache as filter rules test them.
 */
final class PivotRecords
{
	private PivotRecords()
	{
	}

	/** One record: its index in the cache. */
	static final class Record
	{
		/**
		 * The record's position in the cache. It is fixed once the record is made.
		 */
		private final int m_index;

		Record(int index)
		{
			m_index = index;
		}

		int getIndex()
		{
			return m_index;
		}
	}
}
