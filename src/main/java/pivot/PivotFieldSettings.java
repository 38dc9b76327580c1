package pivot;

import text.collation.EnumType;

/**
 * The settings of a row, column or page field (subtotals, sorting, shown items), as edited by a
 * dialog and given back to PivotField.setFieldSettings. PivotFieldSettingsImpl is the implementation.
 */
public interface PivotFieldSettings
{
	/** How a field is subtotalled: the automatic function, chosen functions, or not at all. */
	final class ESubtotalType extends EnumType
	{
		/**
		 * eCustom takes its functions from the per-type flags. PivotFieldSettingsImpl.saveTo
		 * writes an eCustom with no flag set as eNone.
		 */
		public static final ESubtotalType eAutomatic = new ESubtotalType(), eCustom = new ESubtotalType(),
			eNone = new ESubtotalType();
	}

	/** How a field orders its items: as the user placed them, or sorted up or down. */
	final class EAutoSortOption extends EnumType
	{
		/**
		 * Only eAscending and eDescending turn auto sort on when the settings are saved.
		 */
		public static final EAutoSortOption eManual = new EAutoSortOption(), eAscending = new EAutoSortOption(),
			eDescending = new EAutoSortOption();
	}
}
