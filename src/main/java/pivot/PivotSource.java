package pivot;

import text.collation.EnumType;

/**
 * A source of a pivot table's data.
 */
public interface PivotSource
{
	/** The kinds of source: a list range, an external query, another pivot range. */
	final class EType extends EnumType
	{
		/**
		 * Each kind is its own instance, made once when the class loads.
		 */
		public static final EType eList = new EType(), eSXExternalData = new EType(), ePivotRange = new EType();
	}
}
