package pivot;

import text.collation.CellValue;
import text.collation.CollationSpec;
import text.collation.CopyContext;
import text.collation.Registrant;
import text.collation.SharedObject;
import text.collation.TextBuffer;

/**
 * A value of a pivot cache item: a number, a text or a logical. Values of different kinds sort by
 * their priority (numbers, texts, logicals); values of one kind by compare.
 */
public abstract class ValueBase extends SharedObject
{
	/**
	 * Makes a new object holding the same value, for a copy.
	 */
	public abstract SharedObject sharedNewInstance(CopyContext context);

	/** The value as a hash key, or null when it has none. */
	protected abstract Object getKey();

	/** Orders this value against another of any kind. */
	public abstract int compare(Registrant other);

	/** The value as text, in the group's settings. */
	protected abstract TextBuffer getValueAsCharBuffer(CollationSpec group);

	/** Puts the value into a cell value. */
	protected abstract void getValueInValue(CellValue item);

	/**
	 * Orders values of different kinds; texts give 2.
	 */
	protected abstract int getSortingPriority();

	/** Orders this value against one of its own kind. */
	protected abstract int compare(CollationSpec group, ValueBase value, boolean toRegistrant, boolean hashQueryKey);

}
