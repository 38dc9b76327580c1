package pivot;

/**
 * Where a field of a pivot table stands.
 */
public final class Orientation
{
	private Orientation()
	{
	}

	/** The areas of a field; the values are the PivotArea types, hidden is -1. */
	public enum EArea
	{
		/**
		 * Hidden has no PivotArea, so it takes -1; the others take PivotArea's type constants.
		 */
		eHidden(-1), ePage(PivotArea.ePage), eRow(PivotArea.eRow), eColumn(PivotArea.eColumn), eData(PivotArea.eData);

		private final int m_value;

		EArea(int value)
		{
			m_value = value;
		}

		public int getValue()
		{
			return m_value;
		}

		/** The area of a PivotArea type (-1 for hidden). */
		public static EArea fromValue(int value)
		{
			for (EArea a : values())
				if (a.m_value == value)
					return a;
			// Only -1 to 3 map to an area; any other value is refused.
			throw new IllegalArgumentException("area " + value);
		}
	}
}
