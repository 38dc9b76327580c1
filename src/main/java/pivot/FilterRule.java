package pivot;

import text.collation.TextBuffer;

/**
 * A rule of a pivot range's formats and filters: it picks fields and items (hitItems sets their
 * hit flags) and tells whether records meet it.
 */
abstract class FilterRule
{
	/** The field the rule is about, null for a rule over an area. */
	abstract AbstractField getAbstractField();

	/** Sets the hit flags of the fields and items the rule picks; true when it picked any. */
	abstract boolean hitItems(PivotRange pr);

	/** Whether the rule names nothing that is still in the range. */
	abstract boolean isUnused();

	abstract boolean appliesToLineItems(PivotRange pr, int userColor, int visibility);

	/** Whether tag is the same rule. */
	abstract boolean matches(FilterRule tag);

	abstract boolean anyMatch(AbstractField srp, FieldFilter ff);

	/** Marks the items the rule names as used. */
	abstract void setItemsUsed();

	abstract TextBuffer getName(PivotRange pr);

	/** Whether the record meets the rule. */
	abstract boolean meetsCriteria(PivotFilterContext pfc, PivotRecords.Record r, int findRows);

	/** Resolves what the rule read from a file. */
	abstract void finishRead();

	/**
	 * False unless a subclass overrides it, so a new rule is not an item hit rule by default.
	 */
	protected boolean isItemHitRule()
	{
		return false;
	}
}
