package pivot;

import text.collation.CollationSpec;
import text.collation.TextBuffer;

/**
 * Writes the numbers of pivot dialogs (grouping bounds and steps) as General text.
 */
final class NumberFormatter
{
	private NumberFormatter()
	{
	}

	static void formatNumber(CollationSpec cc, TextBuffer out, double d)
	{
		// Uses the same text as NumberValue, so numbers in dialogs read like the item names.
		out.append(CacheItem.format(d));
	}
}
