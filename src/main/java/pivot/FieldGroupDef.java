package pivot;

import text.collation.EnumType;

/**
 * A grouping of a field's items (by date parts or number ranges), given to
 * PivotField.applyFieldGroupDef. PivotGrouping is the implementation.
 */
public interface FieldGroupDef
{
	/** Grouping by parts of dates or by ranges of numbers. */
	final class EType extends EnumType
	{
		public static final EType eDate = new EType(), eNumeric = new EType();
	}

	/** The parts of a date a grouping can keep, finest first. */
	final class EDateType
	{
		private final short m_value;

		private EDateType(int value)
		{
			// Kept as a short; every value defined below fits, from 0 to 6.
			m_value = (short) value;
		}

		public short getValue()
		{
			return m_value;
		}

		/**
		 * Values rise with coarseness, seconds 0 to years 6, so a larger value is always a coarser
		 * date part.
		 */
		public static final EDateType eSeconds = new EDateType(0), eMinutes = new EDateType(1),
			eHours = new EDateType(2), eDays = new EDateType(3), eMonths = new EDateType(4),
			eQuarters = new EDateType(5), eYears = new EDateType(6);
	}
}
