package app.graphics;

import text.collation.CopyContext;
import text.collation.Copyable;

/**
 * Base of the copyable formats (line and the like): made empty, then filled by copy.
 */
public abstract class FormatBase implements Copyable
{
	protected FormatBase()
	{
	}

	/**
	 * Takes nothing from src or context here.
	 */
	protected FormatBase(FormatBase src, CopyContext context)
	{
	}
}
