package pivot;

/**
 * The settings of a data field (function, shown-as), given back to PivotField.setDataFieldSettings.
 * PivotDataField is the implementation.
 */
public interface DataFieldSettings
{
	/** The functions by their index in the file formats (0 Sum .. 10 Varp). */
	PivotFunctions.EFunctionType[] s_functions = { PivotFunctions.EFunctionType.eSum,
		PivotFunctions.EFunctionType.eCount, PivotFunctions.EFunctionType.eAverage, PivotFunctions.EFunctionType.eMax,
		PivotFunctions.EFunctionType.eMin, PivotFunctions.EFunctionType.eProduct,
		PivotFunctions.EFunctionType.eCountNums, PivotFunctions.EFunctionType.eStdDev,
		PivotFunctions.EFunctionType.eStdDevp, PivotFunctions.EFunctionType.eVar, PivotFunctions.EFunctionType.eVarp };

	/** How a data field shows its values: as they are, or against a base field/item or a total. */
	final class ECalculationType
	{
		private final short m_value;

		private ECalculationType(int value)
		{
			m_value = (short) value;
		}

		public short getValue()
		{
			return m_value;
		}

		public static final ECalculationType eNormal = new ECalculationType(0), eDifferenceFrom = new ECalculationType(1),
			ePercentOf = new ECalculationType(2), ePercentDifferenceFrom = new ECalculationType(3),
			eRunningTotalIn = new ECalculationType(4), ePercentOfRow = new ECalculationType(5),
			ePercentOfColumn = new ECalculationType(6), ePercentOfTotal = new ECalculationType(7),
			eIndex = new ECalculationType(8);
	}
}
